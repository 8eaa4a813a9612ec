/*
 * One lookup's title and rows; report treats an empty row list as no video.
 */
package extractor

import video.VideoEntry

data class VideoDetail(val title: String, val entries: List<VideoEntry>)
