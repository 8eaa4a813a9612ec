// Stand-in for RxJava's Single observeOn operator.
package operators

import io.reactivex.rxjava3.core.*

object ObserveOnOperator {
    class DispatchObserver<T : Any>(val downstream: SingleObserver<in T>, val scheduler: Scheduler) : SingleObserver<T> {
        /**
         * The upstream Disposable is passed on as is, so disposing never cancels a scheduled
         * delivery, unlike RxJava's observeOn.
         */
        override fun onSubscribe(d: io.reactivex.rxjava3.disposables.Disposable) = downstream.onSubscribe(d)
        override fun onSuccess(t: T) { scheduler.scheduleDirect { downstream.onSuccess(t) } }
        override fun onError(e: Throwable) { scheduler.scheduleDirect { downstream.onError(e) } }
    }
}
