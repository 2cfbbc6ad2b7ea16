/*
 * Shows a web page inside a WebView for a page fragment. onCreate first runs the base page
 * parsing, then reads the URL and title from the same arguments. onCreateView builds the WebView
 * once and keeps it, and each onResume loads the URL again, so the page is fetched anew whenever
 * the fragment returns to the foreground.
 */
package org.galdalin.kwjzew.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.galdalin.kwjzew.R;

public class BasePageWebViewFragment extends BasePageFragment
{
    String webUrl;
    String title;

    WebView webView;
    public View contentView;
    TextView titleTextView;
    ImageButton fullPlayerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        webUrl=extras.getString(WebViewURLString);
        title =extras.getString(WebViewTitleString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so the same WebView survives when
        // the fragment's view is recreated.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_webview, container, false);
            webView=(WebView)contentView.findViewById(R.id.activity_webview_webview);
            webView.setWebChromeClient(new WebChromeClient());
            // Setting a WebViewClient makes links load inside this WebView instead of being handed
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWebView();
    }

    /**
     * onCreateView must have run first, because webView is only assigned there. A null URL loads
     * nothing.
     */
    public void refreshWebView(){
        if(webUrl!=null)
        {
            webView.loadUrl(webUrl);
        }
    }
}
