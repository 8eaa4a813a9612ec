/*
 * A null AdsManager, a premium user or is_ads_watch_video false each open the entry at once;
 * otherwise an AdClickCallback for it goes to showInterstitialAd.
 */
package video

import android.view.View
import app.ui.adapter.AdClickCallback
import app.ui.adapter.VideoListAdapter
import common.AdsManager

// Opens a result, after an ad if ads are on.
class VideoClickListener(val adapter: VideoListAdapter, val entry: VideoEntry, kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val ads = AdsManager.instance
        if (ads != null && ads.isAdsEnabled() && ads.config.is_ads_watch_video) {
            adapter.activity.showInterstitialAd(AdClickCallback(adapter, v, entry))
        } else {
            adapter.openVideo(v.context, entry)
        }
    }
}
