/*
 * Runs a treasure-hunt screen: a preview surface with a server image that appears only while the
 * phone points into a target window. onCreate reads the target heading, range and height from the
 * intent. It downloads the image on a background thread and registers sensors only after the start
 * dialog is confirmed. Each orientation event checks heading and pitch against the window,
 * vibrating and revealing the image on a match. Tapping the visible image plays a sound, stops the
 * sensors, passes the same extras on to WebActivity and finishes the screen.
 */
package fcm.squid.com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fcm.squid.com.Const;
import fcm.squid.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;


public class ARBomulActivity extends BaseActivity {
    float[] accelerometerValues;		//가속도 센서 세 방향 데이터를 저장.
    float[] magneticFieldValues;		//지자기 센서 세 방향 데이터 저장

    /**
     * The download thread writes this, then reads it again on the UI thread inside the runnable it
     * posts.
     */
    Bitmap bitmap;// 서버 이미지 추출
    Button cameraButton;// 카메라 닫기 버튼

    int counter=0;
    private float azimuth;
    private float pitch;
    private float roll;

    private WebView webView = null;

    private String bmode;
    private String bid1;
    private String bid2;
    private String bid3;
    private String bid4;//위치값 (방향) 북쪽 0도
    private String bid5;//거리값 (범위)
    private String bid6;//위치값(높이)
    MediaPlayer mediaPlayer;
    /**
     * One listener serves all three sensors. It is kept in a field so the close button, cancel
     * button, image tap and onDestroy all unregister the same instance.
     */
    private SensorEventListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 타이틀 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 상태바 제거
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features are requested above, before setContentView, because Android throws if
        // they are requested after content has been set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carmera);

        final ImageView serverImage = findViewById(R.id.view11);
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // These locals shadow the same-named fields, and they are what the download thread, sensor
        // listener and tap handler below capture. id4, id5 and id6 must hold integer strings,
        // since every orientation event parses them.
        Intent intent = getIntent();
        String bmode = intent.getStringExtra("mode");
        String bid1 = intent.getStringExtra("id1");
        String bid2 = intent.getStringExtra("id2");
        String bid3 = intent.getStringExtra("id3");
        String bid4 = intent.getStringExtra("id4");//위치값 (방향) 북쪽 0도
        String bid5 = intent.getStringExtra("id5");//거리값 (범위)
        String bid6 = intent.getStringExtra("id6");//위치값(높이)

        CameraPreview preview = findViewById(R.id.main11);

        SurfaceHolder holder = preview.getHolder();

        // The preview view becomes the callback of its own surface holder, so it hears when the
        // surface is created, changed and destroyed.
        holder.addCallback(preview);

        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 서버 이미지 추출용
        Thread mThread = new Thread() {
            // The download runs off the UI thread, because Android throws
            // NetworkOnMainThreadException for network access there, and views may only be touched
            // back on the UI thread.
            @Override
            public void run(){
                try{
                    // The name from id3 is appended to the upload prefix; for example, id3 "a.png"
                    // gives IMG_URL followed by "a.png".
                    URL imgurl = new URL( Const.IMG_URL + bid3);
                    HttpURLConnection conn = (HttpURLConnection)imgurl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image, and
                    // setting a null bitmap leaves the view empty.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    // The image is set on the UI thread once it has arrived; onCreate does not wait.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            serverImage.setImageBitmap(bitmap);
                        }
                    });
                }catch(MalformedURLException e){
                    // A bad URL or a failed connection is only logged. The view keeps whatever the
                    // layout gave it, and the rest of the screen still runs.
                    e.printStackTrace();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        };
        mThread.start();

        final TextView textView12 = findViewById(R.id.textView11);
        final SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        mListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                final float[] v = event.values;
                if(counter++ % 1 != 0) {
                    return;
                }
                // Magnetic and accelerometer events only store their arrays. Orientation events
                // alone decide whether the image is shown.
                switch(event.sensor.getType()){
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        magneticFieldValues = v;
                        break;
                    case Sensor.TYPE_ACCELEROMETER:
                        accelerometerValues = v;
                        break;
                    case Sensor.TYPE_ORIENTATION: {
                        // Orientation values are in degrees: azimuth runs 0 to 360 with 0 at
                        // north, pitch is v[1] and roll is v[2].
                        float headingAngle = v[0];
                        float pitchAngle = v[1];
                        float rollAngle = v[2];

                        Log.e("LOG", "headingAngle = " + headingAngle +"\npitchAngle = " + pitchAngle +"\nrollAngle = " + rollAngle);

                        // A missing or non-numeric extra makes parseInt throw inside this callback
                        // on the first orientation event.
                        int HD = Integer.parseInt(bid4);//HD 중앙값 (북쪽 0도 기준)
                        int LR = Integer.parseInt(bid5);// LR = left, right (방향값)
                        int HH = Integer.parseInt(bid6);// HH = 높이 중앙값

                        // The heading window spans LR degrees either side of HD.
                        int leftAngle = HD - LR;
                        int rightAngle = HD + LR;

                        // The pitch band is fixed at 10 degrees either side of HH, whatever the
                        // range value.
                        int HTAngle = HH - 10;
                        int HBAngle = HH + 10;

                        // Each edge is brought back into 0 to 359 once. For example, HD 350 and LR
                        // 20 give left 330 and right 370, which becomes 10, so the window wraps
                        // through north.
                        if (rightAngle >= 360){
                            rightAngle = rightAngle - 360;
                        }
                        if (leftAngle < 0){
                            leftAngle = leftAngle + 360;
                        }
                        Log.e( "LOG","leftAngle = " + leftAngle + "\nrightAngle = " + rightAngle + "\n높이 위 = " + HTAngle + "\n높이 아래 = " + HBAngle);

                        // the heading range wraps past north when its left edge lies above its right edge
                        boolean inHeading = leftAngle <= rightAngle
                                ? (headingAngle >= leftAngle && headingAngle <= rightAngle)
                                : (headingAngle >= leftAngle || headingAngle <= rightAngle);

                        // Worked case: with HD 350, LR 20 and HH -30, a heading of 5 passes the
                        // wrapped test, since 5 <= 10. A pitch of -25 lies within -40 to -20, so
                        // the image shows.
                        if (
                                inHeading &&
                                (pitchAngle>=HTAngle && pitchAngle<=HBAngle) )

                        {//값 충족시, 전부 조건

                            // The pattern waits 10 ms, then vibrates for 100 ms, and -1 means no
                            // repeat. Each further matching event starts it again.
                            long[] pattern = new long[]{10, 100};
                            vibrator.vibrate(pattern, -1);
                            // Only a visible view receives touches, so once events flow the tap
                            // handler can fire only while the phone points into the window.
                            serverImage.setVisibility(View.VISIBLE);

                        } else{//값 미충족시 ( 진동 off / 이미지 미표시
                            serverImage.setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                }

                if(accelerometerValues != null && magneticFieldValues != null) {
                    float values[] = new float[3];
                    float R[] = new float[9];
                    sensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
                    sensorManager.getOrientation(R, values);
                    values[0] = (float) Math.toDegrees(values[0]);
                    values[1] = (float) Math.toDegrees(values[1]);
                    values[2] = (float) Math.toDegrees(values[2]);
                } // if
            } // onSensorChanged


        };		        // for sensor measuring operation
        // Closing stops the sensors before finishing, so no events reach a finished screen.
        cameraButton = findViewById(R.id.button);// 카메라 닫기버튼
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensorManager.unregisterListener(mListener);// sensor 멈추게하기
                finish();
            }
            // close the camera button
        });

        // A tap plays the sound, stops the sensors, opens WebActivity with the same extras, then
        // finishes this screen.
        OnClickListener imageClickListener = new OnClickListener() {
            @Override
            public void onClick (View v){

                // Kept in a field so onDestroy can release it. The screen finishes right away, so
                // a player still playing then releases itself when the sound ends.
                mediaPlayer = MediaPlayer.create(ARBomulActivity.this, R.raw.bomul1);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        mediaPlayer = null;
                    }
                });
                mediaPlayer.start();
                sensorManager.unregisterListener(mListener);
                // The extras go out under the same literal keys this screen read them from, so
                // WebActivity reads them the same way.
                Intent intent = new Intent(ARBomulActivity.this, WebActivity.class);
                intent.putExtra("mode", bmode);
                intent.putExtra("id1", bid1);
                intent.putExtra("id2", bid2);
                intent.putExtra("id3", bid3);//이미지

                intent.putExtra("id4", bid4);//위치값 각도!
                intent.putExtra("id5", bid5);//거리 범위
                intent.putExtra("id6", bid6);//높이


                // BaseActivity passes this intent to startActivityForResult unchanged, without the
                // CLEAR_TOP and SINGLE_TOP flags its class-based overloads add.
                startPageForResult(intent, 0);

                sensorManager.unregisterListener(mListener);//센서 작동 중지

                finish();

                // The toast is built on the application context, which outlives this activity that
                // has just been finished.
                Toast.makeText(getApplicationContext(), "문제를 풀어 보물을 획득하세요!", Toast.LENGTH_LONG).show();

            }
        };
        serverImage.setOnClickListener(imageClickListener);

        // 처음 시작시 alarm message 보여주기
        final AlertDialog.Builder ad = new AlertDialog.Builder(ARBomulActivity.this);
        // The dialog cannot be dismissed without a button. Sensors start only on confirm, so
        // nothing is shown or hidden before then.
        ad.setTitle("AR보물찾기").setMessage("카메라를 회전시키면서 찾아오세요! 보물이 보이면 클릭하세요~"
        ).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            // 확인 눌렀을 경우
            public void onClick(DialogInterface dialog, int which) {
                // All three sensors feed the one listener at UI rate, and the switch in
                // onSensorChanged tells them apart by type.
                sensorManager.registerListener( mListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);// 가속 센서 조사
                //센서를 등록시켜줌
                sensorManager.registerListener(mListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                        SensorManager.SENSOR_DELAY_UI);// 방위 센서 조사
                sensorManager.registerListener(mListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                        SensorManager.SENSOR_DELAY_UI);// 지자기 센서 조사
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            // 취소 눌렀을 경우

            public void onClick(DialogInterface dialog, int which) {
                sensorManager.unregisterListener(mListener);

                finish();
            }
        });
        ad.create().show();
    } // end onCreate


    @Override
    //Activity가 paused 상태에 있을 때 보여지는 작업
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sensors stop with the screen, so a rotation or a finished screen leaves no listener behind.
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mListener);
        // Releases the player started by the image tap, unless its sound is still playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * This override replaces BaseActivity's double-press exit, so the only ways out are the close
     * button, the image tap and cancel.
     */
    @Override
    public void onBackPressed() {
        // back key is ignored on this screen
    }

}
