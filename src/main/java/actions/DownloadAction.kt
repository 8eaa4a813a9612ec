/*
 * Runs the given MainActivity's hideKeyboard and then its processUrl, as one click action.
 */
package actions

import com.lanbetec.tubevideodownloader.MainActivity
import listeners.Action

class DownloadAction(a: MainActivity, k: Int) : Action({
    a.hideKeyboard()
    a.processUrl()
})
