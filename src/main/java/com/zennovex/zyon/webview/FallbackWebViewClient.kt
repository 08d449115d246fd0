package com.zennovex.zyon.webview

import android.app.Activity
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Loads [url] into the WebView it is attached to; a main page that fails to load shows a blank page instead of the error page. */
open class FallbackWebViewClient(private val activity: Activity, private val url: String) : WebViewClient() {

    fun attach(webView: WebView) {
        webView.loadUrl(url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) view?.loadUrl(FALLBACK_URL)
    }

    companion object {
        const val FALLBACK_URL = "about:blank"
    }
}
