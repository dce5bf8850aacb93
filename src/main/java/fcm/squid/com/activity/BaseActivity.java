/*
 * Base for the app's screens. It gives each screen a double-press back exit, startPage helpers
 * that build intents under shared extra keys with matching getters on the started screen, a lazily
 * added loading spinner, and launchers for the image picker and the web screen. The class-based
 * startPage overloads add CLEAR_TOP and SINGLE_TOP. An existing instance of the target in the task
 * is then brought forward with the activities above it closed, instead of a new one being stacked.
 */
package fcm.squid.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import fcm.squid.com.Const;

public class BaseActivity extends AppCompatActivity {

    public static final String EX_PARAM_STR = "EX_PARAM_STR";
    public static final String EX_PARAM_OBJ = "EX_PARAM_OBJ";
    public static final String EX_PARAM_TIT = "EX_PARAM_TIT";
    public static final String EX_PARAM_INT = "EX_PARAM_INT";

    /**
     * Static, so all screens share one slot. Only the four-argument startPageForResult sets it,
     * and it keeps its value until the next such call. It lives outside any intent, so the object
     * need not be Parcelable, but it does not survive the process being killed.
     */
    private static Object m_paramObj = null;

    /**
     * Each screen gets its own handler, so the two-second window starts over on every screen.
     */
    private BackKeyClickHandler backKeyClickHandler;

    /**
     * Created and added on the first showLoading call, then reused.
     */
    private ProgressBar loadingView;

    ///////////////////////////////
    //이미지
    protected final int REQUEST_PICK_IMAGES = 1;

    /**
     * maxImages is only used as a switch: for example, 5 allows multiple selection but is not
     * enforced as a count, while 1 or 0 allows a single pick.
     */
    protected void  startImagePicker(int maxImages) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxImages > 1);
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    ///////////////////////////////
    //webview

    protected void  startWebActivity(String url) {
        // Opens the web screen as a non-root page.
        startWebActivity(url, false);
    }

    protected void  startWebActivity(String url, boolean bIsRoot) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(Const.EXTRA_URL, url);
        intent.putExtra(Const.EXTRA_IS_ROOT, bIsRoot);
        // Uses request code 1, the same value as REQUEST_PICK_IMAGES, so onActivityResult sees
        // both results under one code.
        startActivityForResult(intent, 1);
    }

    ///////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate. onBackPressed depends on it, so it must exist before any
        // back press.
        backKeyClickHandler=new BackKeyClickHandler(this);
    }

    @Override
    public void onBackPressed() {
        // Subclasses that override onBackPressed without calling super skip this exit logic.
        backKeyClickHandler.onBackPressed();
    }

    public void startPage(Class<?> cls) {
        startPage(cls, null);
    }
    /**
     * A null class does nothing. A null szParam puts no extra, so getParamStr on the target
     * returns null.
     */
    public void startPage(Class<?> cls, String szParam) {
        if(cls != null) {
            Intent in = new Intent(this, cls);

            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);
            startActivity(in);
        }
    }

    public void startPage(Class<?> cls, int nParam) {
        if(cls != null) {
            Intent in = new Intent(this, cls);

            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra(EX_PARAM_INT, nParam);
            startActivity(in);
        }
    }

    ///////////////////////////////
    public void startPage(Class<?> cls, int nParam, String szParam) {
        if(cls != null) {
            Intent in = new Intent(this, cls);

            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra(EX_PARAM_INT, nParam);
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);
            startActivity(in);
        }
    }

    /**
     * The array shares the EX_PARAM_STR key. Read it with getParamArray; getParamStr returns null,
     * because Bundle gives the default when the stored type differs.
     */
    public void startPage(Class<?> cls, int nParam, String[] arrParam) {
        if(cls != null) {
            Intent in = new Intent(this, cls);

            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            in.putExtra(EX_PARAM_INT, nParam);
            if(arrParam != null)
                in.putExtra(EX_PARAM_STR, arrParam);
            startActivity(in);
        }
    }

    /**
     * Starts the intent as given, adding no flags.
     */
    public void startPage(Intent intent) {
        startActivity(intent);
    }

    public void startPageForResult(Class<?> cls, int reqCode, String szParam) {
        if(cls != null) {
            Intent in = new Intent(this, cls);

            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);
            startActivityForResult(in, reqCode);
        }
    }

    public void startPageForResult(Class<?> cls, int reqCode, String szParam, Object paramObj) {
        if(cls != null) {
            Intent in = new Intent(this, cls);

            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(szParam != null)
                in.putExtra(EX_PARAM_STR, szParam);

            m_paramObj = paramObj;


            startActivityForResult(in, reqCode);
        }
    }

    public void startPageForResult(Class<?> cls, int reqCode) {
        if(cls != null) {
            Intent in = new Intent(this, cls);

            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(in, reqCode);
        }
    }

    public void startPageForResult(Intent intent, int reqCode) {
        startActivityForResult(intent, reqCode);
    }

    /**
     * getIntent returns the intent the activity was created with. When SINGLE_TOP reuses an
     * instance, the new extras arrive only through onNewIntent, unless setIntent is called there.
     */
    public String getParamStr() {
        return getIntent().getStringExtra(EX_PARAM_STR);
    }

    /**
     * No method in this class puts EX_PARAM_TIT, so this returns null unless the caller set it on
     * the intent.
     */
    public String getParamTitle() {
        return getIntent().getStringExtra(EX_PARAM_TIT);
    }

    /**
     * Returns -1 when no int was passed.
     */
    public int getParamInt() {
        return getIntent().getIntExtra(EX_PARAM_INT, -1);
    }

    public Object getParamObj() {
        return m_paramObj;
    }

    public String[] getParamArray() {
        return getIntent().getStringArrayExtra(EX_PARAM_STR);
    }

    /**
     * The first call adds a centred ProgressBar over the content, even when bShow is false, and
     * later calls only toggle it between VISIBLE and GONE. It touches views, so it must run on the
     * UI thread.
     */
    public void showLoading(boolean bShow) {
        if (loadingView == null) {
            loadingView = new ProgressBar(this);
            addContentView(loadingView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * These lifecycle overrides only forward to the superclass, so subclasses that override them
     * must still call super.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
