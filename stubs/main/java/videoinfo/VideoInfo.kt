// Stand-in for the YouTube extractor library: reads a watch page.
package videoinfo

import extractorsetup.ExtractorSettings as S

class StreamInfo(val title: String, val formats: List<StreamFormat>)

class StreamFormat(val url: String, val mimeType: String, val quality: String)

object InfoSources {
    fun fromUrl(url: String) = io.reactivex.rxjava3.core.Single.fromCallable {
        val id = Regex("(?:youtu\\.be/|[?&]v=|/shorts/)([\\w-]+)").find(url)!!.groupValues[1]
        val hl = S.localization!!.getLanguageCode()
        val page = S.downloader!!.download("https://www.youtube.com/watch?v=$id&hl=$hl&gl=${S.contentCountry!!.code}")
        val json = org.json.JSONObject(page.substringAfter("ytInitialPlayerResponse = ").substringBefore(";</script>"))
        // Only the formats array is read, so adaptive streams, which a full extractor also
        // returns, never appear here.
        val list = json.getJSONObject("streamingData").getJSONArray("formats")
        StreamInfo(json.getJSONObject("videoDetails").getString("title"), (0 until list.length()).map {
            val f = list.getJSONObject(it)
            StreamFormat(f.optString("url"), f.getString("mimeType").substringBefore(';'), f.optString("qualityLabel"))
        }.filter { it.url.isNotEmpty() })
    }
}
