// Stand-in for RxJava's ConsumerSingleObserver.
package observers

typealias ResultObserver<T> = io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver<T>
