// Stand-in for RxJava's Schedulers.
package schedulers

object BackgroundSchedulers {
    val IO get() = io.reactivex.rxjava3.schedulers.Schedulers.io()
}
