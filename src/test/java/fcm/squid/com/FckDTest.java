/*
 * Checks what application startup leaves behind under Robolectric. FckD must hold the running
 * Application as its app context, and exactly one notification channel must exist, named by the
 * channel_name string.
 */
package fcm.squid.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FckDTest {

    @Test
    public void appStartKeepsContextAndRegistersChannel() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, FckD.getAppContext());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channels = manager.getNotificationChannels();
        // A single channel means startup registered it once; its name must match the localized
        // resource text.
        assertEquals(1, channels.size());
        assertEquals(app.getString(R.string.channel_name), channels.get(0).getName().toString());
    }
}
