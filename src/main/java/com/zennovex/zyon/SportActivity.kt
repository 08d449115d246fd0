/*
 * Shows the sport endpoint from HorizonRegistry in a WebView. onCreate runs SignalTelemetryGuard,
 * sets the layout and window setup, then finds, configures and attaches the WebView inside
 * runCatching; any failure there ends the screen. The back key steps through page history before
 * normal handling, and onDestroy destroys the view and drops the reference.
 */
package com.zennovex.zyon

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zennovex.zyon.navigation.HorizonRegistry
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.webview.FallbackWebViewClient

class SportActivity : AppCompatActivity() {
    /**
     * Nullable so the helpers can no-op before the view is found and onDestroy can release it.
     */
    private var webView: WebView? = null

    private fun configureWebView() {
        val current = webView ?: return
        val settings = current.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.loadsImagesAutomatically = true
        settings.allowFileAccess = false
        current.setBackgroundColor(Color.TRANSPARENT)
        current.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Must run before attachWebViewClient, which only proceeds when it finds this client type
        // installed.
        current.webViewClient = FallbackWebViewClient(this, HorizonRegistry.getSportEndpoint(this))
        current.webChromeClient = WebChromeClient()
    }

    private fun attachWebViewClient() {
        val current = webView ?: return
        // Returns quietly unless configureWebView installed a FallbackWebViewClient, so attach only
        // happens after configuration.
        val client = current.webViewClient as? FallbackWebViewClient ?: return
        client.attach(current)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        setContentView(R.layout.activity_sport)

        ActivityWindowUtils.setup(this)
        // Only exceptions from finding, configuring and attaching are caught here; failures in the
        // earlier calls propagate out of onCreate.
        val setupResult = runCatching {
            webView = findViewById(R.id.sport_web_view)
            configureWebView()
            attachWebViewClient()
        }
        // Close the screen when the WebView cannot be created on this device
        if (setupResult.exceptionOrNull() != null) {
            Toast.makeText(this, "WebView indisponível neste dispositivo", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        // Guarded so a failing destroy still lets the reference be cleared and super.onDestroy
        // run.
        runCatching {
            webView?.destroy()
        }
        webView = null
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val current = webView
        // The back key is consumed only when the page has history; otherwise the activity's
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && current != null && current.canGoBack()) {
            current.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
