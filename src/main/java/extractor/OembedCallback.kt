/*
 * Chains two requests: the oEmbed JSON supplies the title and numeric video id, then the player
 * config is fetched synchronously on the same callback thread and each progressive file becomes a
 * row, with video/mp4 as the default MIME type.
 */
package extractor

import okhttp3.Call
import org.json.JSONObject

// Vimeo: oEmbed gives the id, the player config the progressive files.
class OembedCallback(listener: ExtractListener, val url: String) : PageCallback(listener) {
    override fun read(call: Call, body: String): VideoDetail? {
        val oembed = JSONObject(body)
        val title = oembed.optString("title")
        val configUrl = "https://player.vimeo.com/video/${oembed.getLong("video_id")}/config"
        val config = JSONObject(bodyOf(httpCall(request(configUrl)).execute()))
        // A missing request or files object throws and is reported; a missing progressive list
        // gives null, reported as No video found.
        val files = config.getJSONObject("request").getJSONObject("files")
            .optJSONArray("progressive") ?: return null
        return VideoDetail(title, files.objects().map {
            row(it.getString("url"), it.optString("mime", "video/mp4"), title, it.optString("quality"))
        })
    }
}
