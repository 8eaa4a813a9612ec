/*
 * JSON matches are unescaped and meta-tag matches HTML-decoded before single builds the one row;
 * with neither match the result is null.
 */
package extractor

import okhttp3.Call

// Instagram: the post page's video_url or og:video.
class PageResponseCallback(listener: ExtractListener, val url: String) : PageCallback(listener) {
    override fun read(call: Call, body: String) = single(
        body,
        find(body, "\"video_url\":\"([^\"]+)\"")?.let(::unescape)
            ?: find(body, "og:video\" content=\"([^\"]+)\"")?.let(::html),
        "HD"
    )
}
