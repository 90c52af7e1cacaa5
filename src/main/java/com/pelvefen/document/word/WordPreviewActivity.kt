/*
 * Loads the string passed in the html_path extra into a WebView that fits the page to the screen
 * width and allows zooming.
 */
package com.pelvefen.document.word

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

import com.pelvefen.document.R

class WordPreviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_preview)

        val htmlPath = intent.getStringExtra("html_path")

        val webview = findViewById<WebView>(R.id.webView)
        val set = webview.settings
        // Wide viewport combined with overview mode makes the page open zoomed out to the screen
        // width.
        set.setUseWideViewPort(true)
        set.setLoadWithOverviewMode(true)
        set.setSupportZoom(true)
        set.setBuiltInZoomControls(true)
        webview.loadUrl(htmlPath)
    }

}
