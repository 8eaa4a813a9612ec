/*
 * An RxJava consumer that turns each StreamInfo format into a row and reports them, so an empty
 * format list ends as No video found.
 */
package extractor

import io.reactivex.rxjava3.functions.Consumer
import videoinfo.StreamInfo

// YouTube: the extractor's info to rows.
class InfoResultConsumer(val listener: ExtractListener, val url: String) : Consumer<StreamInfo> {
    override fun accept(info: StreamInfo) {
        val rows = info.formats.map { row(it.url, it.mimeType, info.title, it.quality) }
        report(listener, VideoDetail(info.title, rows), null)
    }
}
