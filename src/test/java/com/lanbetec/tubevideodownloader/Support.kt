package com.lanbetec.tubevideodownloader

import android.os.Looper
import android.view.View
import app.ui.adapter.VideoListAdapter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Starts MainActivity as Android does: created, started, resumed.
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

// Types a link, taps Download and lets the lookup finish.
fun lookup(a: MainActivity, url: String) {
    a.binding.etUrl.setText(url)
    a.binding.btnDownload.performClick()
    val end = System.currentTimeMillis() + 15000
    do {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    } while (a.binding.progressDownload.visibility == View.VISIBLE && System.currentTimeMillis() < end)
}

fun rows(a: MainActivity) = (a.binding.recycleVideos.adapter as VideoListAdapter?)?.items.orEmpty()
