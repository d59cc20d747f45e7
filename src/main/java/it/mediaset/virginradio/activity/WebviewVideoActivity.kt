/*
 * Plays a video page in a full-screen WebView. The caller builds the intent with getIntent, which
 * stores the URL under VIDEO_URI, and onCreate reads it back and loads it. JavaScript is on, and
 * media may start without a tap. The WebView follows the activity's lifecycle: it pauses and
 * resumes with it and is destroyed before the activity's own teardown.
 */
package it.mediaset.virginradio.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import it.mediaset.virginradio.R
import it.mediaset.virginradio.activity.common.BaseActivity

/**
 * This is the intent extra key for the video URL. The sender and the reader must use this same
 * string.
 */
val VIDEO_URI = "video_url"

/**
 * Shows the video URL full screen in a WebView. Back closes it and returns to the caller.
 */
class WebviewVideoActivity : BaseActivity() {

    companion object {
        fun getIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebviewVideoActivity::class.java)
            intent.putExtra(VIDEO_URI, url)
            return intent
        }
    }

    /**
     * Lazy, so the lookup first runs in onCreate after setContentView; read before that, it would
     * find no view.
     */
    private val webView by lazy { findViewById<WebView>(R.id.webviewVideo) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is added before the layout is set, so the first frame already has no status
        // bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_webview_video)

        webView.settings.javaScriptEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webChromeClient = WebChromeClient()
        // Links and redirects stay inside this WebView.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(VIDEO_URI) ?: "")
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        // The WebView is destroyed while the activity is still intact, and only then does the base
        // teardown run.
        webView.destroy()
        super.onDestroy()
    }
}
