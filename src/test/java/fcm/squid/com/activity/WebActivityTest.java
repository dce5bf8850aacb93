/*
 * Robolectric tests for WebActivity's navigation: launch from the manifest, opening pages in new
 * activities, back-button handling and custom-scheme links. Three helpers are shared by every
 * test: launch builds the launcher activity, webView finds its WebView, and loadedUrl reads the
 * last URL that WebView was asked to load. Each test starts from a fresh launch, so no state
 * carries between them.
 */
package fcm.squid.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import fcm.squid.com.Const;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** Starts the manifest's launcher as the system does. */
    static WebActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Taking the intent from the package manager tests the manifest's launcher entry itself,
        // and the cast fails if that entry is not WebActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (WebActivity) Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static WebView webView(BaseActivity activity) {
        // Assumes the WebView is the first child of the content container; another root view would
        // make this cast fail.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String loadedUrl(BaseActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void launcherLoadsWebUrl() {
        assertEquals(Const.WEB_URL, loadedUrl(launch()));
    }

    @Test
    public void startWebActivityOpensUrlAndBackGoesThroughHistoryThenCloses() {
        WebActivity root = launch();
        root.startWebActivity("http://127.0.0.1:1/page");
        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("http://127.0.0.1:1/page", loadedUrl(page));

        WebView web = webView(page);
        // With two history entries the first back press steps back in history instead of
        // finishing. After that no earlier entry remains, so the second press closes the page.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/page");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:1/next");
        page.onBackPressed();
        assertFalse(page.isFinishing());

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void rootScreenExitsOnSecondBackWithinTwoSeconds() {
        WebActivity root = launch();
        // Moves the main looper clock ten seconds ahead so the first press falls outside any
        // two-second window measured from start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        root.onBackPressed();
        assertEquals("뒤로 가기 버튼을 한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());

        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into an exception, so the
        // test JVM survives and the exit status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            root.onBackPressed();
            fail("the second back did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored in finally so later tests never run under the exit-blocking manager.
            System.setSecurityManager(old);
        }
        assertTrue(root.isFinishing());
    }

    @Test
    public void bomulLinkStartsArHuntWithItsParameters() {
        WebActivity root = launch();
        WebView web = webView(root);
        // A bomul link must be consumed (true), with its query values passed to ARBomulActivity as
        // string extras; numbers such as 350 stay strings.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "bomul://ar?mode=q&id1=a&id2=b&id3=c.png&id4=350&id5=20&id6=0");
        assertTrue(handled);

        Intent next = shadowOf(root).getNextStartedActivity();
        assertEquals(ARBomulActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("q", next.getStringExtra("mode"));
        assertEquals("c.png", next.getStringExtra("id3"));
        assertEquals("350", next.getStringExtra("id4"));
        assertEquals("0", next.getStringExtra("id6"));

        // Ordinary http links return false, which leaves the WebView to load them itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:1/x"));
    }
}
