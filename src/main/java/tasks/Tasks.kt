/*
 * End-of-lookup actions: ErrorTask and FinishTask both clear loading, and YoutubeClickAction is an
 * app tile for the YouTube app.
 */
package tasks

import com.lanbetec.tubevideodownloader.MainActivity
import listeners.*

// k 2 (Facebook, Instagram): offer to log in.
class ErrorTask(a: MainActivity, k: Int) : Action({
    a.setLoading(false)
    // The login offer carries the link currently in the URL field.
    if (k == 2) MainActivity.showLoginDialog(a, a.binding.etUrl.text.toString()) else a.showMessage("No video found")
})

class FinishTask(a: MainActivity, k: Int) : Action({ a.setLoading(false) })

class YoutubeClickAction(a: MainActivity, k: Int) : AppTile(a, "YouTube", "com.google.android.youtube")
