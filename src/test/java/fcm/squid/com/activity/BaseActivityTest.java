/*
 * Checks helpers that WebActivity inherits from BaseActivity, with a launched WebActivity as host:
 * the image picker intent, the loading spinner over the content view, and the start helpers that
 * pass parameters to the next screen.
 */
package fcm.squid.com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void imagePickerAsksForSeveralImagesOnlyWhenAllowed() {
        WebActivity screen = WebActivityTest.launch();
        screen.startImagePicker(3);
        ShadowActivity.IntentForResult several = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, several.intent.getAction());
        assertEquals("image/*", several.intent.getType());
        assertTrue(several.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(screen.REQUEST_PICK_IMAGES, several.requestCode);

        screen.startImagePicker(1);
        // A default of true makes this pass only if the extra is present and false, not merely
        // absent.
        assertFalse(shadowOf(screen).getNextStartedActivity().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
    }

    @Test
    public void loadingIndicatorShowsAndHides() {
        WebActivity screen = WebActivityTest.launch();
        ViewGroup content = screen.findViewById(android.R.id.content);
        screen.showLoading(true);
        // The spinner is expected as the content view's last child, drawn above the WebView.
        View loading = content.getChildAt(content.getChildCount() - 1);
        assertTrue(loading instanceof ProgressBar);
        assertEquals(View.VISIBLE, loading.getVisibility());

        screen.showLoading(false);
        assertEquals(View.GONE, loading.getVisibility());
        screen.showLoading(true);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Showing it again reuses the same ProgressBar instead of adding another one.
        assertSame(loading, content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void startedScreenReadsItsParameters() {
        WebActivity from = WebActivityTest.launch();
        // startPage with an int and an array sets FLAG_ACTIVITY_CLEAR_TOP, and the started screen
        // reads both values back through its getters.
        from.startPage(WebActivity.class, 7, new String[]{"a", "b"});
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        WebActivity started = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(7, started.getParamInt());
        assertArrayEquals(new String[]{"a", "b"}, started.getParamArray());

        Object shared = new Object();
        // Here 5 is the request code. The string and the object come back, the object as the very
        // same instance, and the unset int reads -1.
        from.startPageForResult(WebActivity.class, 5, "text", shared);
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(5, forResult.requestCode);
        started = Robolectric.buildActivity(WebActivity.class, forResult.intent).setup().get();
        assertEquals("text", started.getParamStr());
        assertSame(shared, started.getParamObj());
        assertEquals(-1, started.getParamInt());
    }
}
