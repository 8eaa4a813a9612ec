package downloader

import okhttp3.OkHttpClient
import okhttp3.Request

// Fetches pages for the YouTube extractor.
class Downloader(builder: OkHttpClient.Builder) {
    // Built on first use, not while the main screen starts.
    private val client by lazy { builder.build() }

    fun download(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }

    companion object { var instance: Downloader? = null }
}
