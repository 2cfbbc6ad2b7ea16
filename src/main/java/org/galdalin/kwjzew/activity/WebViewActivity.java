/*
 * Builds its whole layout in code: a centered title above a WebView with JavaScript on that fills
 * the rest of the screen, then loads the URL from the launching intent into it.
 */
package org.galdalin.kwjzew.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galdalin.kwjzew.AppConstants;

/**
 * Shows the page at the WebViewUrl extra under the ActivityTitle extra.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        // A missing extra gives null, which the TextView shows as empty text.
        titleView.setText(getIntent().getStringExtra(AppConstants.ActivityTitle));
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        layout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A default WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Zero height with weight 1 gives the WebView all the vertical space left under the title.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        webView.loadUrl(getIntent().getStringExtra(AppConstants.WebViewUrl));
    }
}
