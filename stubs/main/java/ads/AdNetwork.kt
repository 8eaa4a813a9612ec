// Stand-in for the ad network: never fills, so banner and interstitial report failure.
package ads

import android.view.ViewGroup

object AdNetwork {
    fun loadBanner(box: ViewGroup, loaded: () -> Unit, failed: () -> Unit) = failed()

    fun showInterstitial(shown: () -> Unit, closed: () -> Unit, failed: () -> Unit) = failed()
}
