/*
 * Opens the Facebook mobile login page in a JavaScript-enabled WebView; the result code it returns
 * does not depend on whether a login happened.
 */
package app.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

// Facebook login page; cookies stay in CookieManager.
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        // Setting any WebViewClient keeps links the page follows inside this WebView instead of
        // handing them to a browser.
        web.webViewClient = WebViewClient()
        setContentView(web)
        web.loadUrl("https://m.facebook.com/login")
    }

    // Leaving reports OK.
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }
}
