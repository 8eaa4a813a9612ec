// Stand-in for RxJava's Exceptions.
package errors

object ExceptionHelper {
    fun throwIfFatal(t: Throwable) = io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(t)
}
