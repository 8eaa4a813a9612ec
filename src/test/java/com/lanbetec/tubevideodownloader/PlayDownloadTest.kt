/*
 * Covers what follows a lookup and the saved-files screen: playing a found row, tapping the
 * player's video, downloading a row through DownloadManager, and opening or selecting files in
 * FolderActivity. Every test inherits MainScreenCase, so state is reset and the main screen is
 * launched before each one. Rows are made by calling the adapters' createViewHolder and
 * bindViewHolder directly, which fills a holder as the list would without a layout pass. Shadows
 * record what a click starts or enqueues, and the tests read those records back.
 */
package com.lanbetec.tubevideodownloader

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.FolderActivity
import app.ui.adapter.FileListAdapter
import app.ui.adapter.VideoListAdapter
import com.h9toolv2.player.PlayerActivity
import core.AppUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import video.VideoEntry

@RunWith(RobolectricTestRunner::class)
class PlayDownloadTest : MainScreenCase() {
    // The first found row, bound as the list binds it.
    private fun firstRow(): VideoListAdapter.VideoViewHolder {
        // Vimeo id 31 is numeric, so the answer lists 360p then 720p, and position 0 is the
        // 31_360p.mp4 row the tests expect.
        lookup(a, "https://vimeo.com/31")
        val adapter = a.binding.recycleVideos.adapter as VideoListAdapter
        return adapter.createViewHolder(a.binding.recycleVideos, 0).also { adapter.bindViewHolder(it, 0) }
    }

    /**
     * Brings PlayerActivity up to resumed with data as the intent data, as launch() does for
     * MainActivity.
     */
    private fun player(data: Uri) = Robolectric.buildActivity(PlayerActivity::class.java,
        Intent(a, PlayerActivity::class.java).setData(data)).setup().get()

    @Test
    fun tappingARowPlaysIt() {
        firstRow().itemView.performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("/media/31_360p.mp4", intent.data!!.path)
        assertEquals("video/mp4", intent.type)
        player(intent.data!!)
        // player is read off the class, so it is the one the newly built activity set up; its
        // current item must carry the row's uri.
        assertEquals(intent.data, PlayerActivity.player.currentMediaItem!!.playbackProperties!!.uri)
        // An audio row shows the audio icon, without the play icon.
        val adapter = a.binding.recycleVideos.adapter as VideoListAdapter
        // Prepending puts the audio entry at position 0 and shifts the video row to position 1.
        adapter.items = listOf(VideoEntry(Uri.parse("http://h/a.m4a"), "audio/mp4", "Song", "AAC")) + adapter.items
        val holder = adapter.createViewHolder(a.binding.recycleVideos, 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals(View.GONE, holder.playIcon.visibility)
        // The same holder, recycled for a video row, shows the play icon again.
        adapter.bindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.playIcon.visibility)
    }

    @Test
    fun tapOnTheVideoTogglesPlayback() {
        // sites is the media server that VideoSites.start returns, so this uri points at a file it
        // serves.
        val p = player(Uri.parse("http://127.0.0.1:${sites.port}/media/7.mp4"))
        // The video view is the first child of the first FrameLayout in the content frame, so this
        // lookup depends on the player's view nesting.
        val video = (p.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout).getChildAt(0)
        PlayerActivity.player.playWhenReady = false
        PlayerActivity.isPlayRequested = false
        video.performClick()
        assertTrue(PlayerActivity.player.playWhenReady)
        assertTrue(PlayerActivity.isPlayRequested)
        video.performClick()
        assertFalse(PlayerActivity.player.playWhenReady)
    }

    @Test
    fun moreDownloadsTheRow() {
        firstRow().moreButton.performClick()
        val manager = shadowOf(a.getSystemService(DownloadManager::class.java))
        val request = shadowOf(manager.getRequest(manager.requestCount - 1L))
        assertEquals("/media/31_360p.mp4", request.uri.path)
        assertEquals("Clip 31", request.title)
        assertEquals("video/mp4", request.mimeType)
        // The file name is the row title plus .mp4, so Clip 31 gives Clip 31.mp4, inside the
        // download directory.
        assertEquals(File(AppUtils.getDownloadDir(), "Clip 31.mp4"), File(request.destination.path!!))
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
    }

    // The folder screen with a video and a text file; returns its adapter and bound rows.
    private fun folder(): Pair<FolderActivity, List<FileListAdapter.FileViewHolder>> {
        File(AppUtils.getDownloadDir(), "a.mp4").writeText("v")
        File(AppUtils.getDownloadDir(), "b.txt").writeText("t")
        a.binding.layoutFolder.performClick()
        // The folder tile only records a start; the test builds FolderActivity itself from that
        // recorded intent.
        val f = Robolectric.buildActivity(FolderActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val list = f.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as RecyclerView
        val adapter = list.adapter as FileListAdapter
        return f to (0..1).map { i -> adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) } }
    }

    @Test
    fun folderVideoOpensInThePlayer() {
        val (f, rows) = folder()
        rows[0].itemView.performClick()
        val intent = shadowOf(f).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        // A content uri, so the file goes out through FileProvider, whose cached roots resetState
        // clears before each test.
        assertEquals("content", intent.data!!.scheme)
        assertTrue(intent.data!!.path!!.endsWith("/a.mp4"))
    }

    @Test
    fun folderOtherKindsGoToAViewer() {
        val (f, rows) = folder()
        rows[1].itemView.performClick()
        assertNull(shadowOf(f).nextStartedActivity)
        assertEquals(f.getString(R.string.toast_no_player), ShadowToast.getTextOfLatestToast())
        // A resolver for this exact VIEW intent, with the same uri from the adapter's getUri and
        // type text/plain, makes the next tap start it.
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(rows[1].outer.getUri(rows[1].item.file!!), "text/plain")
        shadowOf(f.packageManager).addResolveInfoForIntent(view,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "viewer"; name = "V" } })
        rows[1].itemView.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(f).nextStartedActivity.action)
    }

    @Test
    fun longPressSelectsAndTapsToggle() {
        val (f, rows) = folder()
        rows[0].itemView.performLongClick()
        rows[1].itemView.performClick()
        rows[0].itemView.performClick()
        rows[1].itemView.performClick()
        // The long press selects a; the taps then toggle b on, a off and b off, and none of them
        // opens a file.
        assertNull(shadowOf(f).nextStartedActivity)
        rows[1].itemView.performClick()
        // Once the selection is empty, taps open files again, so a.mp4 reaches the player.
        rows[0].itemView.performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(f).nextStartedActivity.component!!.className)
    }
}
