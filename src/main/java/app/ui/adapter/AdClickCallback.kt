/*
 * Opens the chosen video through the adapter whether the ad fails or closes.
 */
package app.ui.adapter

import android.view.View
import common.AdCallback
import video.VideoEntry

class AdClickCallback(private val adapter: VideoListAdapter, private val view: View, private val video: VideoEntry) : AdCallback {
    override fun onAdFailed() {
        adapter.openVideo(view.context, video)
    }

    override fun onAdClose() {
        adapter.openVideo(view.context, video)
    }
}
