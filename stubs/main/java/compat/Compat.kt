// Stand-in for androidx.core helpers.
package compat

import android.app.Activity
import android.content.Context
import androidx.core.app.*

class NotificationChannelSpec(val id: String) {
    var name: String? = null
    var description: String? = null
}

class NotificationHelper(val context: Context) {
    fun createNotificationChannels(list: List<NotificationChannelSpec>) =
        NotificationManagerCompat.from(context).createNotificationChannelsCompat(list.map {
            NotificationChannelCompat.Builder(it.id, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(it.name).setDescription(it.description).build()
        })
}

object PermissionHelper {
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
