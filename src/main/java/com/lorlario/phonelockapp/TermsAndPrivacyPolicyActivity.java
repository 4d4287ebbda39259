/*
 * Shows either the terms of use or the privacy policy in a WebView, chosen by the int "type" extra
 * read in onCreate before the layout and action bar are set up. When the device is online, the
 * page loads with JavaScript, DOM storage and cookies enabled. The WebViewController client keeps
 * every link inside the view, shows a loading dialog on the first page start and dismisses it
 * shortly after each page finishes. Offline, only a toast appears. Back steps through WebView
 * history before leaving, and the up button finishes the activity.
 */
package com.lorlario.phonelockapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

public class TermsAndPrivacyPolicyActivity extends AppCompatActivity {

    private WebView mWebViewContent;
    private ActionBar mActionBar;
    private Dialog dialog;
    /**
     * True until the first page start shows the loading dialog, then false for good, so the dialog
     * is shown once per activity and every later onPageFinished schedules a dismiss.
     */
    private boolean started = true;
    /**
     * 0 selects the terms of use page and title, and it is also the value when the extra is
     * missing; any other value selects the privacy policy.
     */
    private int type;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        // Must run before setActionBar and initGlobals, since both branch on type.
        readExtra();
        setContentView(R.layout.terms_privacy_activity);
        setActionBar();
        initGlobals();
    }

    private void initGlobals() {
        mWebViewContent = (WebView) findViewById(R.id.webview_load);

        CookieManager.getInstance().setAcceptCookie(true);
        mWebViewContent.getSettings().setJavaScriptEnabled(true);
        mWebViewContent.getSettings().setUseWideViewPort(true);
        mWebViewContent.getSettings().setLoadWithOverviewMode(true);
        mWebViewContent.getSettings().setDomStorageEnabled(true);
        mWebViewContent.setWebViewClient(new myWebClient());

        if (Utility.isOnline(this)) {

            if (type == 0) {
                mWebViewContent.loadUrl("https://urlzs.com/nH9K4");

            } else {
                mWebViewContent.loadUrl("https://urlzs.com/WPnRW");
            }

            // This client replaces the one set above, so the loading dialog from its onPageStarted
            // appears only on the online path.
            mWebViewContent.setWebViewClient(new WebViewController());

        } else {
            Toast.makeText(this, R.string.no_internet_cnx_found, Toast.LENGTH_LONG).show();
        }
    }

    private void readExtra() {

        if (getIntent().hasExtra("type")) {
            type = getIntent().getExtras().getInt("type");
        }
    }

    public void setActionBar() {
        try {
            // If getSupportActionBar returns null, the resulting NullPointerException is swallowed
            // and the activity carries on without a title.
            mActionBar = getSupportActionBar();

            if (type == 0) {
                mActionBar.setTitle(getString(R.string.terms_of_use));
            } else {
                mActionBar.setTitle(getString(R.string.privacy_policy));
            }

            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception ignored) {
        }

    }


    public class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps link navigation inside
            // the WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (started) {
                dialog = Utility.createDialog(TermsAndPrivacyPolicyActivity.this);
                dialog.show();
                started = false;
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Skipped while no page start has been seen, since the dialog has not been created
            // yet.
            if (!started) {
                try {

                    // Keep the loading dialog up briefly, then dismiss it on the UI thread
                    Thread t = new Thread() {

                        @Override
                        public void run() {
                            try {
                                int waited = 0;
                                // The loop runs with waited at 0, 100, 200 and 300, so four 100 ms
                                // sleeps hold the dialog for about 400 ms.
                                while (waited <= 300) {
                                    sleep(100);
                                    waited += 100;
                                }
                            } catch (InterruptedException e) {

                            } finally {
                                // Posted from finally, so the dismissal still happens on the UI
                                // thread if the sleep is interrupted.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.removeDialog(dialog);
                                    }
                                });


                            }
                        }
                    };
                    t.start();
                } catch (Exception e) {
                    Utility.removeDialog(dialog);
                    Logcat.e("terms", e.getMessage());
                }
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utility.removeDialog(dialog);
        // Loading about:blank after removing the dialog replaces whatever page is still running in
        // the view.
        mWebViewContent.loadUrl("about:blank");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history; only with no earlier page does default handling
        // leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebViewContent.canGoBack()) {
            mWebViewContent.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the activity, and the item is still passed to the
                // superclass afterwards.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);

    }


    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }


}
