/*
 * Calls setLoading(false) and then showMessage(msg) on the given MainActivity as one Runnable.
 */
package messages

import com.lanbetec.tubevideodownloader.MainActivity
import listeners.Action

class MessageTask(a: MainActivity, msg: String?, k: Int) : Action({
    a.setLoading(false)
    a.showMessage(msg)
})
