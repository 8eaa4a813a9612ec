/*
 * Base for the app's screens: onCreate loads the config, onPostCreate runs the subclass's start-up
 * hooks, and helpers cover interstitials, storage permission and TikTok extraction. For extraction
 * a caller sets webUrl and webExtractListener, and setting isExtractPending defers the work until
 * the hidden WebView's onPageFinished. extractFromWebView runs a fetch inside the page so it
 * shares the WebView's session, and the text returns through onPageText on the JavaScript bridge
 * thread, which reports one MP4 row or an error.
 */
package core

import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.*
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lanbetec.tubevideodownloader.R
import common.*
import extractor.*
import java.util.Date
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity() {
    lateinit var webConfig: AppConfig
    var webUrl = ""
    var webExtractListener: ExtractListener? = null
    var isWebLoading = false
    var isExtractPending = false
    var lastWebLoadTime = 0L

    // TikTok pages; JS calls back as "Android".
    val webView: WebView by lazy {
        // The WebView is built only on first access, so a screen that never extracts creates none.
        WebView(this).apply {
            settings.javaScriptEnabled = true
            addJavascriptInterface(this@BaseActivity, "Android")
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    lastWebLoadTime = Date().time
                    isWebLoading = false
                    // Clears the flag before extracting so a later page finish does not fetch
                    // again.
                    if (isExtractPending) {
                        isExtractPending = false
                        extractFromWebView()
                    }
                }
            }
        }
    }

    // A screen without these (the folder screen) keeps the empty defaults.
    open fun showUpdateDialog() {}
    open fun onAdShown() {}
    open fun onAdHidden() {}
    open fun getAdListener(): BannerAdListener? = null
    open fun getAdContainer(): ViewGroup? = null
    open fun updatePremiumVisibility() {}
    open fun getPageLimit() = 0
    open fun checkAppState() {}

    open fun showMessage(errorMessage: String?) = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // AppState caches the config, so only the first screen to start reads the raw config
        // resource and later screens reuse it; a missing key makes getInt, getBoolean or getString
        // throw JSONException.
        webConfig = AppState.instance.config ?: JSONObject(resources.openRawResource(R.raw.config).reader().use { it.readText() })
            .let { AppConfig(it.getInt("is_accept"), it.getBoolean("is_ads_watch_video"), it.getString("url_web"),
                it.getInt("mode"), it.getInt("version_code")) }
            .also { AppState.instance.config = it }
    }

    // After the subclass has built its views.
    override fun onPostCreate(state: Bundle?) {
        super.onPostCreate(state)
        checkAppState()
        updatePremiumVisibility()
        // Shows the update dialog only when the config's version_code is higher than the installed
        // one, e.g. 12 against 11; equal values skip it.
        if (webConfig.version_code > packageManager.getPackageInfo(packageName, 0).versionCode) showUpdateDialog()
        // No banner is requested when the subclass gives no container.
        getAdContainer()?.let { AdsManager.instance?.loadBanner(it, getAdListener()) }
    }

    fun showInterstitialAd(callback: AdCallback) {
        // Closing calls onAdHidden before the callback's onAdClose; when AdsManager.instance is
        // null, onAdFailed runs at once.
        AdsManager.instance?.showInterstitial(this::onAdShown, { onAdHidden(); callback.onAdClose() }, callback::onAdFailed)
            ?: callback.onAdFailed()
    }

    fun onStoragePermissionGranted() {
        AppUtils.getDownloadDir().mkdirs()
    }

    override fun onRequestPermissionsResult(code: Int, permissions: Array<String>, results: IntArray) {
        super.onRequestPermissionsResult(code, permissions, results)
        // Needs a non-empty result array with every entry granted, for any request code; a
        // cancelled request arrives with empty arrays and creates nothing.
        if (results.isNotEmpty() && results.all { it == PERMISSION_GRANTED }) onStoragePermissionGranted()
    }

    // The page fetches webUrl in its own session.
    fun extractFromWebView() {
        // JSONObject.quote turns webUrl into a JavaScript string literal; a failed fetch yields an
        // empty string, which matches no field and reports No video found.
        webView.evaluateJavascript("fetch(${JSONObject.quote(webUrl)}).then(r=>r.text()).catch(e=>'').then(t=>Android.onPageText(t))", null)
    }

    @JavascriptInterface
    fun onPageText(text: String) {
        // Without a listener the page text is ignored.
        val l = webExtractListener ?: return
        val title = field(text, "desc") ?: ""
        // The title falls back to empty, and whichever of playAddr or downloadAddr occurs first in
        // the text becomes the only row; field's value pattern allows escaped quotes, and unescape
        // turns JSON escapes back into characters.
        report(l, field(text, "playAddr|downloadAddr")?.let { VideoDetail(title, listOf(row(it, "video/mp4", title, "MP4"))) }, null)
    }

    // First non-empty JSON string value of a key.
    private fun field(text: String, keys: String) = Regex("\"($keys)\":\"((?:[^\"\\\\]|\\\\.)+)\"").find(text)
        ?.let { unescape(it.groupValues[2]) }
}
