// Stands in for the video sites (Facebook, Instagram, Twitter, Dailymotion, Vimeo, Pinterest, YouTube) on loopback.
package sites

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import okhttp3.internal.platform.Platform
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

// Answers are built from the id in the request. An id starting with "novideo" gives no video,
// a Dailymotion id not starting with "x" gives an error object, a non-numeric Vimeo id gives 404.
object VideoSites {
    private val domains = listOf("facebook.com", "fb.watch", "instagram.com", "twitter.com", "dailymotion.com",
        "dai.ly", "vimeo.com", "pinterest.com", "pin.it", "youtube.com", "youtu.be")

    // Starts the media server (plain http, returned) and the sites: an HTTPS proxy that every
    // other address goes through, with a certificate that OkHttp is made to trust.
    fun start(): MockWebServer {
        val media = serve(MockWebServer(), false, "")
        val ca = HeldCertificate.Builder().certificateAuthority(0).build()
        val cert = HeldCertificate.Builder().signedBy(ca)
            .apply { domains.forEach { addSubjectAlternativeName(it).addSubjectAlternativeName("*.$it") } }.build()
        val sites = MockWebServer()
        sites.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true)
        serve(sites, true, "http://127.0.0.1:${media.port}/media/")
        val trust = HandshakeCertificates.Builder().addTrustedCertificate(ca.certificate).build().trustManager
        Platform.resetForTests(object : Platform() {
            override fun platformTrustManager() = trust
        })
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.host == "127.0.0.1") Proxy.NO_PROXY
                else Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", sites.port)))

            override fun connectFailed(uri: URI, sa: SocketAddress, e: java.io.IOException) {}
        })
        return media
    }

    // A tunnelling server answers CONNECT, then takes TLS on the same connection.
    private fun serve(server: MockWebServer, tunnel: Boolean, media: String) = server.apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "CONNECT") MockResponse() else answer(request, media)

            override fun peek() = if (tunnel) MockResponse().apply { socketPolicy = SocketPolicy.UPGRADE_TO_SSL_AT_END }
                else super.peek()
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    private fun answer(request: RecordedRequest, media: String): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        val id = url.queryParameter("v") ?: url.queryParameter("id")
            ?: url.queryParameter("url")?.trimEnd('/')?.substringAfterLast('/')
            ?: url.pathSegments.lastOrNull { it.isNotEmpty() && it != "config" } ?: ""
        val none = id.startsWith("novideo")
        val numeric = id.isNotEmpty() && id.all { it.isDigit() }
        if (path.startsWith("/media/")) {
            // Media bodies are the short text media:<id> under a video/mp4 header, not playable
            // video as a real site serves.
            return MockResponse().setHeader("Content-Type", "video/mp4").setBody("media:$id")
        }
        val esc = media.replace("/", "\\/")
        val body = when (request.getHeader("Host")?.substringBefore(':')?.removePrefix("www.")?.removePrefix("m.")) {
            "facebook.com", "fb.watch" -> html(
                "Video $id",
                if (none) "" else """{"browser_native_hd_url":"${esc}${id}_hd.mp4","browser_native_sd_url":"${esc}${id}_sd.mp4"}"""
            )
            "instagram.com" -> html(
                "Post $id",
                if (none) "" else """{"video_url":"${esc}${id}.mp4"}"""
            )
            "pinterest.com", "pin.it" -> html(
                "Pin $id",
                if (none) "" else """{"contentUrl":"${esc}${id}.mp4"}"""
            )
            "youtube.com" -> html("YouTube", "var ytInitialPlayerResponse = " +
                """{"videoDetails":{"title":"Clip $id"},"streamingData":{"formats":[""" +
                (if (none) "" else listOf("360p", "720p").joinToString(",") {
                    """{"url":"$media${id}_$it.mp4","mimeType":"video/mp4; codecs=\"avc1\"","qualityLabel":"$it"}"""
                }) + "]}};")
            "api.twitter.com" -> when {
                path == "/1.1/guest/activate.json" -> """{"guest_token":"17"}"""
                request.getHeader("x-guest-token") != "17" -> return code(403)
                none -> """{"full_text":"Tweet $id"}"""
                else -> """{"full_text":"Tweet $id","extended_entities":{"media":[{"video_info":{"variants":[""" +
                    """{"content_type":"application/x-mpegURL","url":"$media$id.m3u8"},""" +
                    """{"content_type":"video/mp4","bitrate":832000,"url":"$media${id}_832.mp4"},""" +
                    """{"content_type":"video/mp4","bitrate":2176000,"url":"$media${id}_2176.mp4"}]}}]}}"""
            }
            "dailymotion.com" -> if (!id.startsWith("x")) """{"error":{"title":"Video $id not found"}}"""
            else """{"title":"Clip $id","qualities":{"auto":[{"type":"application/x-mpegURL","url":"$media$id.m3u8"}]""" +
                ""","720":[{"type":"video/mp4","url":"$media${id}_720.mp4"}]}}"""
            "vimeo.com" -> if (!numeric) return code(404)
            else """{"type":"video","video_id":$id,"title":"Clip $id"}"""
            "player.vimeo.com" -> if (!numeric) return code(404)
            else """{"request":{"files":{"progressive":[""" + listOf("360p", "720p").joinToString(",") {
                """{"url":"$media${id}_$it.mp4","quality":"$it","mime":"video/mp4"}"""
            } + "]}}}"
            else -> return code(404)
        }
        return MockResponse().setBody(body)
    }

    private fun html(title: String, script: String) =
        "<html><head><title>$title</title></head><body><script>$script</script></body></html>"

    private fun code(code: Int) = MockResponse().setResponseCode(code)
}
