// Stand-in for the store's billing library (never sells).
package billing

import android.app.Activity
import android.content.*

class BillingResult(val responseCode: Int, val debugMessage: String)

object BillingResults {
    val OK = BillingResult(0, "")
    val CLIENT_CONNECTING = BillingResult(5, "Client is already in the process of connecting to billing service.")
    val CLIENT_CLOSED = BillingResult(5, "Client was already closed.")
    val BILLING_UNAVAILABLE = BillingResult(3, "Billing service unavailable on device.")
}

interface PurchasesUpdatedListener { fun onPurchasesUpdated(result: BillingResult, purchases: List<String>?) }

interface BillingClientStateListener { fun onSetupFinished(result: BillingResult) }

class StoreBillingClient(enablePendingPurchases: Boolean, val context: Context, listener: PurchasesUpdatedListener) {
    var connectionState = 0 // 0 none, 1 connecting, 2 connected, 3 closed
    val broadcastManager = BillingBroadcastManager(context, listener)
    var serviceConnection: BillingServiceConnection? = null
    val libraryVersion = "0"
    val purchases = mutableListOf<String>()
    fun isReady() = connectionState == 2
    fun queryPurchases() = purchases
    /**
     * Ignores the activity and product and always returns BILLING_UNAVAILABLE, where the real
     * client would open the purchase flow.
     */
    fun launchBillingFlow(activity: Activity, productId: String) = BillingResults.BILLING_UNAVAILABLE
}

class BillingBroadcastManager(val context: Context, listener: PurchasesUpdatedListener) {
    val receiver = PurchaseUpdatesReceiver(this, listener)
}

class PurchaseUpdatesReceiver(val manager: BillingBroadcastManager, val l: PurchasesUpdatedListener) : BroadcastReceiver() {
    var isRegistered = false
    override fun onReceive(c: Context, i: Intent) = l.onPurchasesUpdated(BillingResults.OK, null)
}

class BillingServiceConnection(val client: StoreBillingClient, val l: BillingClientStateListener) : ServiceConnection {
    override fun onServiceConnected(n: ComponentName?, s: android.os.IBinder?) {
        client.connectionState = 2
        l.onSetupFinished(BillingResults.OK)
    }

    override fun onServiceDisconnected(n: ComponentName?) { client.connectionState = 0 }
}
