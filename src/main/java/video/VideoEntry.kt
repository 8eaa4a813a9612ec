/*
 * One result row; size carries the quality label, such as HD, 720p or 832 kbps.
 */
package video

import android.net.Uri

data class VideoEntry(val uri: Uri, val mimeType: String, val title: String, val size: String)
