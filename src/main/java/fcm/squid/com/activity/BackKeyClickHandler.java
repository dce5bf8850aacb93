/*
 * Implements press-back-twice-to-exit. A press more than 2000 ms after the last recorded one
 * records the time and shows a toast. A press within that window finishes every activity of the
 * task's affinity and ends the process. The time starts at 0, so the first press always takes the
 * toast path.
 */
package fcm.squid.com.activity;

import android.app.Activity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

public class BackKeyClickHandler {
    //2초 안에 두번 눌려야 앱 종료
    private long backKeyClickTime=0;

    private Activity activity;


    public BackKeyClickHandler(Activity activity) {
        this.activity = activity;
    }


    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyClickTime+2000) {
            backKeyClickTime = System.currentTimeMillis();
            showToast();
            return;
        }
        if (System.currentTimeMillis() <= backKeyClickTime+2000) {
            ActivityCompat.finishAffinity(activity);
            System.exit(0);
            activity.finish(); //액티비티 종료
        }
    }

    public void showToast() {
        Toast.makeText(activity, "뒤로 가기 버튼을 한 번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
    }
}
