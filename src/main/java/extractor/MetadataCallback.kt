/*
 * Parses the Dailymotion metadata JSON: an error object becomes an IOException whose title is the
 * reported message; otherwise every URL under every quality key becomes a row.
 */
package extractor

import okhttp3.Call
import org.json.JSONObject
import java.io.IOException

// Dailymotion: the player metadata's qualities.
class MetadataCallback(listener: ExtractListener, val url: String) : PageCallback(listener) {
    override fun read(call: Call, body: String): VideoDetail? {
        val json = JSONObject(body)
        json.optJSONObject("error")?.let { throw IOException(it.optString("title")) }
        val title = json.optString("title")
        val qualities = json.optJSONObject("qualities") ?: return null
        val rows = qualities.keys().asSequence().flatMap { q ->
            qualities.getJSONArray(q).objects().map {
                // auto keeps its name and other keys gain a p, e.g. 720 gives 720p.
                row(it.getString("url"), it.optString("type"), title, if (q == "auto") q else "${q}p")
            }
        }
        return VideoDetail(title, rows.toList())
    }
}
