/*
 * Loads one page into a JavaScript-enabled WebView that is the whole content view. pageUrl picks
 * the URL once in onCreate. The client intercepts only bomul links and turns their query
 * parameters into extras for the hunt screen. Back walks the WebView history before the screen
 * closes, and how it closes depends on bIsRoot.
 */
package fcm.squid.com.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fcm.squid.com.Const;

/**
 * Shows one web page. The launcher opens Const.WEB_URL; startWebActivity opens Const.EXTRA_URL;
 * the treasure's extras from ARBomulActivity open the quiz page. A bomul://ar link starts the AR
 * treasure hunt instead of loading.
 */
public class WebActivity extends BaseActivity {

    /**
     * The quiz query's keys, in the order they are appended, so a hunt for gold.png comes back as
     * HOST?mode=q&id1=a&id2=b&id3=gold.png&id4=90&id5=20&id6=0.
     */
    private static final String[] TREASURE_EXTRAS = {"mode", "id1", "id2", "id3", "id4", "id5", "id6"};

    private WebView webView;
    /**
     * True for the launcher screen or when the start intent says so; it decides how back leaves
     * once the page has no history left.
     */
    private boolean bIsRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!"bomul".equals(uri.getScheme())) {
                    // Any other scheme returns false, so the WebView loads that URL itself.
                    return false;
                }
                Intent intent = new Intent(WebActivity.this, ARBomulActivity.class);
                for (String name : uri.getQueryParameterNames()) {
                    intent.putExtra(name, uri.getQueryParameter(name));
                }
                startPage(intent);
                return true;
            }
        });

        Intent intent = getIntent();
        // Without the extra, only an ACTION_MAIN start counts as root.
        bIsRoot = intent.getBooleanExtra(Const.EXTRA_IS_ROOT, Intent.ACTION_MAIN.equals(intent.getAction()));
        webView.loadUrl(pageUrl(intent));
    }

    private String pageUrl(Intent intent) {
        String url = intent.getStringExtra(Const.EXTRA_URL);
        if (url != null) {
            return url;
        }
        if (intent.hasExtra("mode")) {
            Uri.Builder quiz = Uri.parse(Const.HOST).buildUpon();
            for (String name : TREASURE_EXTRAS) {
                quiz.appendQueryParameter(name, intent.getStringExtra(name));
            }
            return quiz.build().toString();
        }
        return Const.WEB_URL;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (bIsRoot) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
