// Stand-in for OkHttp's internal checks.
package httputil

object HttpChecks {
    fun checkOffsetAndCount(arrayLength: Long, offset: Long, count: Long) = okhttp3.internal.checkOffsetAndCount(arrayLength, offset, count)
}
