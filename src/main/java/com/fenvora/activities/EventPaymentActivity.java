/*
 * Shows a payment page in a WebView inside the base container, loading the URL passed under
 * "keyUrl" with JavaScript and DOM storage enabled. Companion.createIntent builds the intent with
 * that key. Leaving the screen always finishes it with RESULT_OK and a fixed result intent.
 */
package com.fenvora.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.fenvora.R;
import com.fenvora.ResourceIds;

import java.util.HashMap;

public final class EventPaymentActivity extends BaseActivity {

    public static final Companion Companion = new Companion();
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Callers should build the intent here so the extra key matches the one onCreate reads.
         */
        public static Intent createIntent(Context context, String url) {
            Intent intent = new Intent(context, EventPaymentActivity.class);
            intent.putExtra("keyUrl", url);
            return intent;
        }
    }

    @Override
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Back always finishes, even offline, and reports RESULT_OK with the same action and
        // content URI whatever happened in the page.
        setResult(RESULT_OK, new Intent("com.example.RESULT_ACTION", Uri.parse("content://empty")));
        finish();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflating without a parent drops the root's XML layout params, so the view gets the
        // container's default params when it is added.
        View view = getLayoutInflater().inflate(R.layout.activity_payment, null);
        setViewActivity(view);
        ((FrameLayout) findCachedViewById(ResourceIds.base_container_layout)).addView(getViewActivity());
        WebView webView = (WebView) findCachedViewById(ResourceIds.web_view);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras the URL passed is null.
        webView.loadUrl(extras != null ? extras.getString("keyUrl") : null);
    }
}
