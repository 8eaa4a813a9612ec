// Stand-in for OkHttp's client, request and body.
package http

import okhttp3.*
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.RequestBody.Companion.toRequestBody

class HttpClient(val builder: Builder = Builder()) {
    data class Builder(var followRedirects: Boolean = true, var cookieJar: CookieJar = CookieJar.NO_COOKIES)

    fun newBuilder() = builder.copy()

    // stub.server set: requests go there, keeping the original Host.
    val okHttp by lazy {
        OkHttpClient.Builder().followRedirects(builder.followRedirects).cookieJar(builder.cookieJar).addInterceptor {
            val req = it.request()
            val to = System.getProperty("stub.server")?.toHttpUrl()
            it.proceed(if (to == null) req else req.newBuilder().header("Host", req.url.host)
                .url(req.url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()).build())
        }.build()
    }
}

class HttpRequest { class Builder : Request.Builder() }

fun ByteArrayRequestBody(bytes: ByteArray, type: MediaType?, offset: Int, count: Int) = bytes.toRequestBody(type, offset, count)
