/*
 * Binds LocalFileItem rows to padded TextViews and keeps one selection set that the adapter and
 * its view holders share. A long press adds the row's file to the set; isSelectionHandled then
 * toggles items on taps and returns true only while the set is non-empty, so its caller can tell
 * whether the tap was taken. Every selection change redraws all rows, and playVideo sends a file
 * to PlayerActivity as a FileProvider content URI with its guessed MIME type.
 */
package app.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.h9toolv2.player.PlayerActivity
import java.net.URLConnection
import model.LocalFileItem

// Files; a long press selects a row.
class FileListAdapter(val context: Context, val files: List<LocalFileItem>) :
    RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {
    /**
     * Membership uses LocalFileItem data-class equality, so two items with the same file and kind
     * count as one.
     */
    private val selected = mutableSetOf<LocalFileItem>()

    // While rows are selected a tap toggles one.
    fun isSelectionHandled(item: LocalFileItem): Boolean {
        if (selected.isEmpty()) return false
        // remove returns false for an absent item, so one line toggles: a selected item leaves and
        // an unselected one joins; removing the last item empties the set, and the next tap
        // returns false at the top.
        if (!selected.remove(item)) selected.add(item)
        notifyDataSetChanged()
        return true
    }

    fun playVideo(item: LocalFileItem) {
        val intent = Intent(context, PlayerActivity::class.java)
        // Sets both together because setData alone would clear the type and setType alone would
        // clear the data.
        intent.setDataAndType(getUri(item), getMimeType(item))
        context.startActivity(intent)
    }

    /**
     * The authority is the package name plus .provider and must match a declared FileProvider,
     * otherwise getUriForFile throws IllegalArgumentException; a file outside that provider's
     * paths throws too.
     */
    fun getUri(item: LocalFileItem): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.provider", item.file)

    override fun getItemCount() = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FileViewHolder(this, Row(TextView(parent.context).apply { setPadding(32, 32, 32, 32) }))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = files[position]
        // Holders are recycled across positions, so the Row's file is replaced on every bind and
        // the long-press handler reads the current one.
        holder.item.file = file
        holder.item.text.text = file.file.name
        // Both branches set a colour so a recycled view never keeps another row's grey.
        holder.itemView.setBackgroundColor(if (file in selected) Color.LTGRAY else Color.TRANSPARENT)
    }

    // A row's view and its file.
    class Row(val text: TextView, var file: LocalFileItem? = null)

    class FileViewHolder(val outer: FileListAdapter, val item: Row) : RecyclerView.ViewHolder(item.text) {
        init {
            itemView.setOnClickListener(ActionClickListener(this, 0))
            itemView.setOnLongClickListener {
                // file is null only before the first bind, when a long press selects nothing but
                // still redraws; returning true consumes the press so no click follows.
                item.file?.let { outer.selected.add(it) }
                outer.notifyDataSetChanged()
                true
            }
        }
    }

    /**
     * getMimeType lowercases the extension first, so a name such as CLIP.MP4 is looked up as mp4.
     */
    companion object {
        // JDK table when MimeTypeMap has none
        @JvmStatic
        fun getMimeType(item: LocalFileItem): String? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(item.file.extension.lowercase())
                ?: URLConnection.guessContentTypeFromName(item.file.name)
    }
}
