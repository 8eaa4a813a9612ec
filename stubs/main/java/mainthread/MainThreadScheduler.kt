// Stand-in for RxAndroid's main-thread scheduler.
package mainthread

object MainThreadScheduler {
    fun get() = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
}
