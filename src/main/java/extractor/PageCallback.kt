/*
 * Shared plumbing for the site extractors: PageCallback passes an OkHttp response body to the
 * subclass's read, and report turns the outcome into one onError or onSuccess followed by
 * onFinish. The helpers build requests, read bodies that reject unsuccessful codes, take the first
 * regex group, and decode JSON escapes and HTML entities.
 */
package extractor

import android.net.Uri
import android.text.Html
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealCall
import org.json.JSONArray
import org.json.JSONTokener
import video.VideoEntry
import java.io.IOException

// Reads one site response on OkHttp's thread and reports to the listener.
abstract class PageCallback(private val listener: ExtractListener) : Callback {
    abstract fun read(call: Call, body: String): VideoDetail?

    override fun onFailure(call: Call, e: IOException) = report(listener, null, e)

    override fun onResponse(call: Call, response: Response) {
        // Any Throwable from bodyOf or read is caught and reported as the error, so nothing
        // escapes onto OkHttp's thread.
        val result = runCatching { read(call, bodyOf(response)) }
        report(listener, result.getOrNull(), result.exceptionOrNull())
    }
}

internal fun report(listener: ExtractListener, detail: VideoDetail?, error: Throwable?) {
    when {
        // An error wins over any detail, and one without a message shows its toString.
        error != null -> listener.onError(error.message ?: error.toString())
        detail == null || detail.entries.isEmpty() -> listener.onError("No video found")
        else -> listener.onSuccess(detail)
    }
    listener.onFinish()
}

internal fun request(url: String): Request = Request.Builder().url(url).build()

internal fun httpCall(request: Request) = RealCall(OkHttpClient(), request, false)

internal fun bodyOf(response: Response): String = response.use {
    // Codes outside 200 to 299 throw, e.g. 404 gives HTTP error 404; use closes the response
    // either way.
    if (!it.isSuccessful) throw IOException("HTTP error ${it.code}")
    it.body!!.string()
}

internal fun find(text: String, regex: String) = Regex(regex).find(text)?.groupValues?.get(1)

// A JSON string body ("https:\/\/..") to plain text.
internal fun unescape(s: String) = JSONTokener("\"$s\"").nextValue() as String

internal fun html(s: String) = Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString()

/**
 * Prefers the title element, then the og:title meta tag, then empty, and decodes entities in
 * whichever is found.
 */
internal fun pageTitle(page: String) =
    html(find(page, "<title[^>]*>([^<]*)") ?: find(page, "og:title\" content=\"([^\"]*)") ?: "")

internal fun row(url: String, mime: String, title: String, size: String) =
    VideoEntry(Uri.parse(url), mime, title, size)

// One row for a page with a single mp4 address.
internal fun single(page: String, url: String?, size: String) =
    url?.let { val t = pageTitle(page); VideoDetail(t, listOf(row(it, "video/mp4", t, size))) }

/**
 * Every element must be an object; getJSONObject throws otherwise.
 */
internal fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
