/*
 * Enqueues a GET for the page and, on OkHttp's thread, collects the HD and then the SD native
 * address.
 */
package extractor

import okhttp3.Call

// Facebook: the HD and SD addresses in the video page.
object LinkExtractor {
    @JvmStatic
    fun extract(url: String, listener: ExtractListener) =
        httpCall(request(url)).enqueue(object : PageCallback(listener) {
            override fun read(call: Call, body: String): VideoDetail {
                val title = pageTitle(body)
                // A quality the page lacks is skipped, so a page with neither reports No video
                // found.
                val rows = listOf("hd", "sd").mapNotNull { q ->
                    find(body, "\"browser_native_${q}_url\":\"([^\"]+)\"")
                        ?.let { row(unescape(it), "video/mp4", title, q.uppercase()) }
                }
                return VideoDetail(title, rows)
            }
        })
}
