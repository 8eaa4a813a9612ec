/*
 * An AdCallback that holds back FileListAdapter.playVideo for one item until the interstitial flow
 * ends.
 */
package app.ui.adapter

import common.AdCallback
import model.LocalFileItem

// Both outcomes play the file.
class OpenFileAdCallback(val adapter: FileListAdapter, val item: LocalFileItem) : AdCallback {
    override fun onAdFailed() = adapter.playVideo(item)

    override fun onAdClose() = adapter.playVideo(item)
}
