// Stand-in for RxJava's error-handler plugin.
package plugins

import io.reactivex.rxjava3.plugins.RxJavaPlugins

object ErrorPlugins {
    var errorHandler: io.reactivex.rxjava3.functions.Consumer<in Throwable>?
        get() = RxJavaPlugins.getErrorHandler()
        set(value) = RxJavaPlugins.setErrorHandler(value)
}
