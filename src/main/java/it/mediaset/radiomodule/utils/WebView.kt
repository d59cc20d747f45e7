/*
 * Sets up a WebView to show an HTML fragment with the given text and background colours. Links the
 * user taps are handed to an external app when one can open them, and the surrounding container is
 * laid out again once the page finishes loading, so it can fit the rendered content.
 */
package it.mediaset.radiomodule.utils

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

fun initWebView(
    webview: WebView,
    container: View,
    htmlTextToWrap: String,
    textColor: String,
    backgroundColor: String) {
    // JavaScript and DOM storage are switched on so that scripts embedded in the fragment can run.
    webview.settings.javaScriptEnabled = true
    webview.settings.domStorageEnabled = true
    webview.isHorizontalScrollBarEnabled = false
    webview.isVerticalScrollBarEnabled = false

    val mWebViewClient = object : WebViewClient() {
        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)
            // The container is asked to measure again after loading, because the WebView's content
            // height is only known at this point.
            container.requestLayout()

        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request turns into the text "null" and parses into a URI that no activity
            // resolves, so it falls through to false.
            val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString()))
            // Returning true stops the WebView from loading the link itself. Returning false, when
            // no app can handle the link, lets the WebView navigate inside itself.
            return if (mIntent.resolveActivity(webview.context.packageManager) != null) {
                webview.context.startActivity(mIntent)
                true
            } else
                false
        }
    }
    webview.webViewClient = mWebViewClient
    // The fixed https base URL lets relative links in the fragment resolve, and the null history
    // URL leaves no history entry.
    webview.loadDataWithBaseURL("https://instagram.com", buildWebData(htmlTextToWrap, textColor, backgroundColor), "text/html", "UTF-8", null)
}

/**
 * Wraps the text in an HTML page whose universal CSS rule sets the colour and background of every
 * element. The colours and the text are inserted without escaping, so the colours must be valid
 * CSS values such as "#ffffff".
 */
private fun buildWebData(text: String, textColor: String, backgroundColor: String): String {
    val buffer = StringBuilder()
    buffer.append("<!DOCTYPE html>")
    buffer.append("<head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">")
    buffer.append("<html><head><style type=\"text/css\"> * {color: $textColor;background-color: $backgroundColor;}</style><meta http-equiv=\"content-type\" content=\"text/html;\"><title></title></head><body>")
    buffer.append("$text</body></html>")
    return buffer.toString()
}
