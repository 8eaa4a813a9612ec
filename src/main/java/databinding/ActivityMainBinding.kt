/*
 * Hand-written binding for activity_main: the layout is inflated once and each view is looked up
 * by id while the object is constructed, so later reads are plain property access.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.lanbetec.tubevideodownloader.R

class ActivityMainBinding(val root: View) {
    /**
     * The declared field type picks T, so a view of another class fails with ClassCastException
     * during construction.
     */
    private fun <T : View> v(i: Int): T = root.findViewById(i)
    val banner: FrameLayout = v(R.id.banner)
    val imgBanner: ImageView = v(R.id.img_banner)
    val etUrl: EditText = v(R.id.et_url)
    val btnDownload: Button = v(R.id.btn_download)
    val btnPaste: Button = v(R.id.btn_paste)
    val layoutButton: LinearLayout = v(R.id.layout_button)
    val progressDownload: ProgressBar = v(R.id.progress_download)
    val layoutResult: LinearLayout = v(R.id.layout_result)
    val recycleVideos: RecyclerView = v(R.id.recycle_videos)
    val layoutPremium: TextView = v(R.id.layout_premium)
    val layoutHowtouse: TextView = v(R.id.layout_howtouse)
    val layoutFacebook: TextView = v(R.id.layout_facebook)
    val layoutTiktok: TextView = v(R.id.layout_tiktok)
    val layoutInstagram: TextView = v(R.id.layout_instagram)
    val layoutYoutube: TextView = v(R.id.layout_youtube)
    val layoutFolder: TextView = v(R.id.layout_folder)
    val layoutTwitter: TextView = v(R.id.layout_twitter)
    val layoutDailymotion: TextView = v(R.id.layout_dailymotion)
    val layoutVimeo: TextView = v(R.id.layout_vimeo)
    val layoutPinterest: TextView = v(R.id.layout_pinterest)

    companion object {
        // With a null parent the root's own layout attributes are not applied until the view is
        // added to a parent.
        @JvmStatic fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}
