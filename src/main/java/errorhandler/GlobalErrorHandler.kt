package errorhandler

// RxJava's global error handler: logs.
class GlobalErrorHandler : io.reactivex.rxjava3.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) { android.util.Log.e("Rx", "Undelivered error", t) }
}
