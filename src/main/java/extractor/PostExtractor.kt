package extractor

import okhttp3.Call

// Pinterest: the mp4 address in the pin page.
object PostExtractor {
    @JvmStatic
    fun extract(url: String, listener: ExtractListener) =
        httpCall(request(url)).enqueue(object : PageCallback(listener) {
            override fun read(call: Call, body: String) =
                single(body, find(body, "\"(https?:[^\"]+?\\.mp4)\"")?.let(::unescape), "MP4")
        })
}
