/*
 * Clears loading, shows the result panel and installs a new VideoListAdapter holding the detail's
 * entries, so each run replaces earlier results.
 */
package results

import android.view.View
import app.ui.adapter.VideoListAdapter
import com.lanbetec.tubevideodownloader.MainActivity
import extractor.VideoDetail
import listeners.Action

class ResultTask(a: MainActivity, detail: VideoDetail, k: Int) : Action({
    a.setLoading(false)
    a.binding.layoutResult.visibility = View.VISIBLE
    a.binding.recycleVideos.adapter = VideoListAdapter(a).apply { items = detail.entries }
})
