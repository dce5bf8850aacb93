/*
 * Drives the treasure-hunt screen end to end under Robolectric. A local HTTP server supplies the
 * image, a launcher WebActivity turns a bomul link into the start intent, and shadow sensors feed
 * orientation readings. The tests cover the image arriving after the screen is up, the camera
 * preview's surface lifecycle, both intro answers, the orientation window that shows the image,
 * sensor teardown, and the tap that plays a sound and opens the quiz page.
 */
package fcm.squid.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import fcm.squid.com.Const;
import fcm.squid.com.R;

@RunWith(RobolectricTestRunner.class)
public class ARBomulActivityTest {

    /**
     * Bound to the port of Const.IMG_URL so the activity's image request reaches it.
     */
    private HttpServer server;
    /** The image server answers once this opens; a test closes it to stand for a slow network. */
    private volatile CountDownLatch network = new CountDownLatch(0);
    /**
     * Kept so a test can drive the hunt through pause, stop and destroy.
     */
    private ActivityController<ARBomulActivity> controller;
    private SensorManager sensorManager;
    /**
     * Shadow of sensorManager; it adds sensors, lists registered listeners and sends fake
     * readings.
     */
    private ShadowSensorManager sensors;

    /** Serves a 7 x 5 PNG as the treasure image at Const.IMG_URL, the squid.host setting. */
    @Before
    public void serveImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank image; only its width, 7 pixels, is checked after decoding.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        URI img = URI.create(Const.IMG_URL);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", img.getPort()), 0);
        // The path ends in gold.png, the id3 value startHunt passes, so the activity's request is
        // expected to join IMG_URL's path with id3.
        server.createContext(img.getPath() + "gold.png", exchange -> {
            try {
                // The wait is capped at five seconds, so a latch that never opens cannot hold the
                // server thread forever.
                network.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();

        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(sensorManager);
        // Without registered sensors getDefaultSensor would return null, and the activity would
        // have nothing to listen to.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD}) {
            sensors.addSensor(SensorBuilder.newBuilder().setType(type).build());
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Opens the hunt the way the site does: a bomul://ar link on the launcher's page. */
    private ARBomulActivity startHunt(String heading, String width, String pitch) {
        // A real launcher screen, so the hunt starts from whatever intent WebActivity builds from
        // the link, extras included.
        WebActivity root = WebActivityTest.launch();
        WebView web = WebActivityTest.webView(root);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "bomul://ar?mode=q&id1=a&id2=b&id3=gold.png&id4=" + heading + "&id5=" + width + "&id6=" + pitch);
        Intent intent = shadowOf(root).getNextStartedActivity();
        // setup runs create, start and resume, after which the intro dialog is the latest
        // AlertDialog.
        controller = Robolectric.buildActivity(ARBomulActivity.class, intent).setup();
        return controller.get();
    }

    private void answerIntro(int button) {
        AlertDialog intro = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        intro.getButton(button).performClick();
        // Idling runs whatever the click posted to the main thread before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SensorEventListener listener() {
        // The tests expect one listener object for all three sensors, so the first listener is the
        // only one.
        return sensors.getListeners().get(0);
    }

    private void orient(float heading, float pitch) {
        Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The event's values are heading, then pitch, then zero, so orient(100, 14) sends {100,
        // 14, 0}.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{heading, pitch, 0}).build());
    }

    @Test
    public void showsServerImageOverCameraPreview() throws Exception {
        // A closed latch holds back the server's answer so the screen can be checked before the
        // image arrives.
        network = new CountDownLatch(1);
        ARBomulActivity hunt = startHunt("90", "20", "0");
        ImageView image = hunt.findViewById(R.id.view11);
        assertNull("the screen is up before the image arrives", image.getDrawable());
        network.countDown();
        // Polls up to 100 times at 50 ms each, about five seconds, idling the main looper each
        // time so the posted image can be set.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The image is loaded but stays hidden until the orientation enters the window.
        assertEquals(View.INVISIBLE, image.getVisibility());

        CameraPreview preview = hunt.findViewById(R.id.main11);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The activity must have added the preview as its holder's only callback; the test then
        // plays the surface lifecycle by hand.
        assertEquals(1, holder.getCallbacks().size());
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, 0, 640, 480);
        // camera is private with no getter, so reflection reads it.
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        preview.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void introCancelClosesScreen() {
        ARBomulActivity hunt = startHunt("90", "20", "0");
        answerIntro(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(hunt.isFinishing());
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void orientationInsideWindowShowsImageAndVibrates() {
        ARBomulActivity hunt = startHunt("90", "20", "5");
        answerIntro(DialogInterface.BUTTON_POSITIVE);
        // Accepting the intro registers the one listener on all three sensor types.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD}) {
            assertTrue(sensors.hasListener(listener(), sensorManager.getDefaultSensor(type)));
        }
        ImageView image = hunt.findViewById(R.id.view11);
        Vibrator vibrator = (Vibrator) hunt.getSystemService(Context.VIBRATOR_SERVICE);

        // Heading 100 and pitch 14 lie inside the window built from heading 90, width 20 and pitch
        // 5, so the image shows and the phone vibrates. Pitch 16 lies outside, and the image hides
        // again.
        orient(100, 14);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(shadowOf(vibrator).isVibrating());

        orient(100, 16);
        assertEquals(View.INVISIBLE, image.getVisibility());
    }

    @Test
    public void windowAcrossNorthWraps() {
        ARBomulActivity hunt = startHunt("350", "20", "0");
        answerIntro(DialogInterface.BUTTON_POSITIVE);
        ImageView image = hunt.findViewById(R.id.view11);

        // A window at heading 350, next to north, contains 355; 180, on the opposite side, stays
        // hidden.
        orient(355, 0);
        assertEquals(View.VISIBLE, image.getVisibility());
        orient(180, 0);
        assertEquals(View.INVISIBLE, image.getVisibility());
    }

    @Test
    public void closeButtonOrDestroyStopsSensors() {
        ARBomulActivity hunt = startHunt("90", "20", "0");
        answerIntro(DialogInterface.BUTTON_POSITIVE);
        hunt.findViewById(R.id.button).performClick();
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(hunt.isFinishing());

        // A second hunt, ended by the lifecycle instead of the button, must also unregister its
        // listener.
        startHunt("90", "20", "0");
        answerIntro(DialogInterface.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void tappingTreasurePlaysSoundAndOpensQuiz() {
        // ShadowMediaPlayer needs media info for the sound's resource URI before it can play it:
        // here a 100 ms clip with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://fcm.squid.com/" + R.raw.bomul1),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        ARBomulActivity hunt = startHunt("90", "20", "0");
        answerIntro(DialogInterface.BUTTON_POSITIVE);
        // Back is expected to be ignored while the hunt runs.
        hunt.onBackPressed();
        assertFalse(hunt.isFinishing());

        hunt.findViewById(R.id.view11).performClick();
        assertEquals(R.raw.bomul1, shadowOf(hunt.mediaPlayer).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(hunt.mediaPlayer).getState());
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(hunt.isFinishing());
        assertEquals("문제를 풀어 보물을 획득하세요!", ShadowToast.getTextOfLatestToast());

        // The quiz intent carries the treasure extras but no URL, so pageUrl builds the quiz
        // address from HOST and the seven extras in TREASURE_EXTRAS order.
        Intent quiz = shadowOf(hunt).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("gold.png", quiz.getStringExtra("id3"));
        assertNull(quiz.getStringExtra(Const.EXTRA_URL));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, quiz).setup().get();
        assertEquals(Const.HOST + "?mode=q&id1=a&id2=b&id3=gold.png&id4=90&id5=20&id6=0", WebActivityTest.loadedUrl(page));
    }
}
