package com.lanbetec.tubevideodownloader

import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import app.ui.adapter.VideoListAdapter
import core.AppState
import core.BillingManager
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import sites.VideoSites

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

// The stand-in video sites, started once per sandbox; the state each test begins from.
val sites = VideoSites.start()

fun resetState() {
    AppState.instance.config = null
    BillingManager.isPremium = false
    // FileProvider keeps its roots from an earlier test's temporary storage
    ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
}

// Tests that begin on the main screen, with the stand-in sites up.
abstract class MainScreenCase {
    lateinit var a: MainActivity

    @Before
    fun start() {
        sites.port
        resetState()
        a = launch()
    }
}
