/*
 * Gates banners on the billing premium flag and hands interstitial requests to AdNetwork, with
 * AdCallback's two methods reporting how an interstitial ended.
 */
package common

import ads.AdNetwork
import android.view.ViewGroup
import core.*

interface AdCallback {
    fun onAdFailed()
    fun onAdClose()
}

class AdsManager(val config: AppConfig) {
    fun isAdsEnabled() = !BillingManager.getInstance().isPremium

    fun loadBanner(box: ViewGroup, l: BannerAdListener?) {
        if (isAdsEnabled()) AdNetwork.loadBanner(box, { l?.onAdLoaded() }, { l?.onAdFailed() })
    }

    fun showInterstitial(shown: () -> Unit, closed: () -> Unit, failed: () -> Unit) =
        AdNetwork.showInterstitial(shown, closed, failed)

    companion object {
        // Builds a new AdsManager on each read, or gives null while AppState holds no config.
        val instance get() = AppState.instance.config?.let { AdsManager(it) }
    }
}
