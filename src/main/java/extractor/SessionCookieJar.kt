/*
 * Routes OkHttp cookies through the WebView CookieManager both ways, storing each response cookie
 * under its URL and parsing the stored cookie string back into Cookie objects.
 */
package extractor

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

// Shares the web views' cookies (the login session) with OkHttp.
class SessionCookieJar : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { CookieManager.getInstance().setCookie(url.toString(), it.toString()) }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        CookieManager.getInstance().getCookie(url.toString())?.split(";")
            ?.mapNotNull { Cookie.parse(url, it.trim()) } ?: emptyList()
}
