/*
 * Second step of a Twitter lookup: from the guest-token response it fetches the status JSON
 * synchronously on the same OkHttp thread, reusing the first request's Authorization header, and
 * turns each mp4 variant into a row.
 */
package extractor

import okhttp3.Call
import okhttp3.Request
import org.json.JSONObject

// Twitter: guest token, then the status's mp4 variants.
class GuestTokenCallback(listener: ExtractListener, val url: String, val videoId: String) :
    PageCallback(listener) {
    override fun read(call: Call, body: String): VideoDetail? {
        val request = Request.Builder()
            .url("https://api.twitter.com/1.1/statuses/show.json?id=$videoId&tweet_mode=extended")
            .addHeader("Authorization", call.request().header("Authorization") ?: "")
            .addHeader("x-guest-token", JSONObject(body).getString("guest_token"))
            .build()
        val status = JSONObject(bodyOf(httpCall(request).execute()))
        val title = status.optString("full_text")
        // Without extended media the result is null, which report turns into No video found.
        val media = status.optJSONObject("extended_entities")?.optJSONArray("media") ?: return null
        // Non-mp4 variants are dropped and the bitrate is divided by 1000 in integer arithmetic,
        // e.g. 832000 gives 832 kbps; a missing bitrate gives 0 kbps.
        val rows = media.objects().flatMap { m ->
            (m.optJSONObject("video_info")?.optJSONArray("variants")?.objects() ?: emptyList())
                .filter { it.optString("content_type") == "video/mp4" }
                .map { row(it.getString("url"), "video/mp4", title, "${it.optInt("bitrate") / 1000} kbps") }
        }
        return VideoDetail(title, rows)
    }
}
