/*
 * Resolves the launcher activity from the package manager instead of naming a class, so the
 * printout follows whatever the manifest declares. It asserts nothing; only an exception during
 * startup makes it fail.
 */
package fcm.squid.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, from the manifest's launcher, and prints the screen
 * that is up and the URL it loaded. Not a test: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the class; asSubclass makes loading fail early if
        // that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the screen through create, start and resume, as a real launch would.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Screen up: " + activity.getClass().getName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A WebActivity makes its WebView the whole content view, so the first child is checked
        // for one.
        if (content.getChildAt(0) instanceof WebView) {
            System.out.println("URL loaded: " + shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        }
    }
}
