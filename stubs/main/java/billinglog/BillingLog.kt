// Stand-in for the billing library's logger.
package billinglog

import android.util.Log

object BillingLog {
    fun logInfo(tag: String, msg: String) = Log.i(tag, msg)
    fun logWarn(tag: String, msg: String) = Log.w(tag, msg)
}
