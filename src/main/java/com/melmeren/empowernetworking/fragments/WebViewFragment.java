package com.melmeren.empowernetworking.fragments;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branoza.prospectus.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a page (news, bonus details, a video preview) with the given title as the screen title.
 */
@EFragment(R.layout.fragment_web_view)
public class WebViewFragment extends BaseFragment {

    @ViewById(R.id.web_view)
    protected WebView webView;

    @FragmentArg
    protected String url;

    @FragmentArg
    protected String title;

    @Override
    public String getTitle() {
        return title;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    protected void start() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Links and redirects stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

}
