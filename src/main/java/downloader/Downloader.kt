package downloader

// Fetches pages for the YouTube extractor.
class Downloader(builder: http.HttpClient.Builder) {
    private val client = http.HttpClient(builder).okHttp

    fun download(url: String) = client.newCall(http.HttpRequest.Builder().url(url).build()).execute().use { it.body!!.string() }

    companion object { var instance: Downloader? = null }
}
