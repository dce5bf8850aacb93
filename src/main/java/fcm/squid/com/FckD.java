/*
 * Application subclass that stores itself in a static field when the process starts and creates
 * the push notification channel. getAppContext returns null until onCreate has run.
 */
package fcm.squid.com;

import android.app.Application;
import android.content.Context;

import fcm.squid.com.service.PushManager;

public class FckD extends Application {
    private static Context m_Context;

    @Override
    public void onCreate() {
        super.onCreate();
        m_Context = this;
        PushManager.createChannel(this);
    }

    public static Context getAppContext() {
        return m_Context;
    }
}
