/*
 * Queues a result with the system DownloadManager into the app's download directory, keeping the
 * notification after completion, and confirms with a toast.
 */
package app.ui.adapter

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Toast
import core.AppUtils
import java.io.File
import video.VideoEntry

// Downloads a result.
class MoreClickListener(val uri: Uri, val entry: VideoEntry) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every character other than word characters, space, dot and hyphen becomes an underscore,
        // and the MIME subtype becomes the extension, so title a/b: c with video/mp4 gives a_b_
        // c.mp4.
        val name = entry.title.replace(Regex("[^\\w .-]"), "_") + "." + entry.mimeType.substringAfter('/')
        val request = DownloadManager.Request(uri)
            .setTitle(entry.title)
            .setMimeType(entry.mimeType)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(File(AppUtils.getDownloadDir(), name)))
        (v.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        Toast.makeText(v.context, "Download started", Toast.LENGTH_SHORT).show()
    }
}
