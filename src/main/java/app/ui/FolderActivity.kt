/*
 * Lists the download directory's files by name in a RecyclerView built in code, tagging each 'v'
 * when FileListAdapter's MIME lookup starts with video and 'o' otherwise.
 */
package app.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.FileListAdapter
import core.AppUtils
import core.BaseActivity
import model.LocalFileItem

// The download folder's files.
class FolderActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // listFiles gives null for a missing or unreadable directory, which orEmpty turns into an
        // empty list; the isFile filter drops subdirectories.
        val items = AppUtils.getDownloadDir().listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }
            .map { LocalFileItem(it, 'o') }
            .map { if (FileListAdapter.getMimeType(it)?.startsWith("video") == true) it.copy(kind = 'v') else it }
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = FileListAdapter(this, items)
        setContentView(list)
    }
}
