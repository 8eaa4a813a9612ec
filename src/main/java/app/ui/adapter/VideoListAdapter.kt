/*
 * Shows video and audio entries in a RecyclerView from the items list, which callers replace as a
 * whole. Each bind fills a row's text, loads a rounded thumbnail with Glide, and attaches fresh
 * listeners for the row and its more button. openVideo starts the in-app player and falls back to
 * any external viewer, and AdClickCallback calls it once an ad is done.
 */
package app.ui.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lanbetec.tubevideodownloader.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.h9toolv2.player.PlayerActivity
import core.BaseActivity
import java.util.ArrayList
import video.VideoClickListener
import video.VideoEntry
import video.VideoViewModel

class VideoListAdapter(var activity: BaseActivity) :
    RecyclerView.Adapter<VideoListAdapter.VideoViewHolder>() {

    var items: List<VideoEntry> = ArrayList()
    /**
     * Obtained through ViewModelProvider on the activity, so it is the same instance that other
     * components of that activity receive.
     */
    private val viewModel: VideoViewModel = ViewModelProvider(activity)[VideoViewModel::class.java]

    /**
     * A failure to start PlayerActivity is caught and retried with ACTION_VIEW using the same URI
     * and type; if that also fails, the exception reaches the caller.
     */
    fun openVideo(context: Context, video: VideoEntry) {
        try {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.setDataAndType(video.uri, video.mimeType)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Fall back to any external player
            val intent = Intent(Intent.ACTION_VIEW, video.uri)
            intent.setDataAndType(video.uri, video.mimeType)
            context.startActivity(intent)
        }

    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val item = items[position]
        val fileUri: Uri = item.uri
        // The background is set on every bind, so recycled rows always show it.
        holder.moreButton.background = ContextCompat.getDrawable(activity, R.drawable.bg_more_image)
        // The MIME prefix picks the thumbnail: video shows a frame from the file with the play
        // icon, audio shows a fixed icon with the play icon hidden. Any other type runs neither
        // branch, so a recycled row keeps its previous image and icon state.
        if (item.mimeType.startsWith("video")) {
            holder.playIcon.visibility = View.VISIBLE
            // RoundedCorners takes the radius in pixels, so 16 is not scaled for screen density.
            Glide.with(activity).asBitmap().load(fileUri)
                .transform(CenterCrop(), RoundedCorners(16))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbImage)
        } else if (item.mimeType.startsWith("audio")) {
            holder.playIcon.visibility = View.GONE
            Glide.with(activity).load(R.drawable.ic_audio)
                .transform(CenterCrop(), RoundedCorners(16))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbImage)
        }
        holder.titleText.text = item.title
        holder.capacityText.text = item.size
        // New listeners are created on each bind so that they always refer to the entry now shown
        // in this row.
        holder.moreButton.setOnClickListener(MoreClickListener(fileUri, item))
        holder.itemView.setOnClickListener(VideoClickListener(this, item, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_item_video, parent, false)
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbImage: ImageView = itemView.findViewById(R.id.image_thumb)
        val moreButton: ImageView = itemView.findViewById(R.id.image_more)
        val capacityText: TextView = itemView.findViewById(R.id.tv_capacity)
        private val typeText: TextView = itemView.findViewById(R.id.tv_typeVideo)
        val titleText: TextView = itemView.findViewById(R.id.title_video)
        val playIcon: ImageView = itemView.findViewById(R.id.im_play)
    }
}
