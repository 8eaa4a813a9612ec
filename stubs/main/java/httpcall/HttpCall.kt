// Stand-in for OkHttp's call.
package httpcall

class HttpCall(client: http.HttpClient, request: okhttp3.Request, forWebSocket: Boolean) {
    private val call = client.okHttp.newCall(request)
    fun enqueue(callback: okhttp3.Callback) = call.enqueue(callback)
    fun execute() = call.execute()
}
