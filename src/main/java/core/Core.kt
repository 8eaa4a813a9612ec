/*
 * Holds process-wide state and small helpers: AppState keeps the parsed config, AppUtils maps
 * links to site numbers and locates the download directory, and BillingManager carries the premium
 * flag that AdsManager reads. BillingSetupListener sets that flag from existing purchases after
 * setup and asks the screen to refresh, and ActivityClickListener starts a purchase.
 */
package core

import android.content.DialogInterface
import android.os.Environment
import android.util.Log
import androidx.lifecycle.*
import billing.*
import java.io.File
import listeners.Action

data class AppConfig(val is_accept: Int, val is_ads_watch_video: Boolean, val url_web: String, val mode: Int, val version_code: Int)

class AppState {
    var config: AppConfig? = null

    companion object { val instance = AppState() }
}

object AppUtils {
    private val sites = mapOf(1 to "facebook.com fb.watch", 2 to "instagram.com", 3 to "tiktok.com",
        4 to "youtube.com youtu.be", 6 to "twitter.com", 7 to "dailymotion.com dai.ly", 8 to "vimeo.com",
        9 to "pinterest.com pin.it")

    /**
     * Matching is by substring anywhere in the link and the first entry in map order wins, e.g. a
     * youtu.be link gives 4 and an unmatched link gives 10.
     */
    fun getSiteType(url: String) = sites.entries.firstOrNull { e -> e.value.split(" ").any { url.contains(it) } }?.key ?: 10

    fun logEvent(cls: Class<*>, event: String) = Log.d(cls.simpleName, event)

    // Download/TubeVideoDownloader under the external storage that the FileProvider serves
    fun getDownloadDir() =
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/TubeVideoDownloader")
}

object Constants {
    const val WEB_SESSION_TIMEOUT = 600_000L
}

interface BannerAdListener {
    fun onAdLoaded()
    fun onAdFailed()
    fun onAdClosed()
}

class MainViewModel : ViewModel() {
    val state = MutableLiveData<Int>()

    /**
     * setValue has to run on the main thread; LiveData throws from any other.
     */
    fun setState(s: Int) = state.setValue(s)
}

open class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

    companion object { @JvmField val INSTANCE = DismissClickListener() }
}

object BillingManager : PurchasesUpdatedListener {
    var billingClient: StoreBillingClient? = null
    var isPremium = false

    @JvmStatic fun getInstance() = this

    fun purchase(a: BaseActivity) = billingClient?.launchBillingFlow(a, "premium") ?: BillingResults.BILLING_UNAVAILABLE

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<String>?) {
        // Success with at least one purchase turns premium on; nothing in this method turns it
        // off.
        if (result.responseCode == 0 && !purchases.isNullOrEmpty()) isPremium = true
    }
}

class BillingSetupListener(val m: BillingManager, val a: BaseActivity) : BillingClientStateListener {
    override fun onSetupFinished(result: BillingResult) {
        // Premium only when setup succeeded and queryPurchases returns a non-empty list, with a
        // null client counting as none; the screen is refreshed either way.
        m.isPremium = result.responseCode == 0 && m.billingClient?.queryPurchases().orEmpty().isNotEmpty()
        a.updatePremiumVisibility()
    }
}

// Premium tile: buys through the store, else says why not.
class ActivityClickListener(a: BaseActivity, k: Int) : Action({
    val r = BillingManager.getInstance().purchase(a)
    if (r.responseCode != 0) a.showMessage(r.debugMessage)
})
