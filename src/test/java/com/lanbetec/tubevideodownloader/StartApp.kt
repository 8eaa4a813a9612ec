/*
 * Launches the main screen in a sandbox with native graphics and reports it on standard output:
 * the title, every button and tile label with hidden ones marked, and whether the banner shows.
 * With a url property it also looks the link up and prints the rows found and the latest toast and
 * dialog. Last, it draws the window into a bitmap saved as target/screen.png.
 */
package com.lanbetec.tubevideodownloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import sites.VideoSites

// The README's start command: plays the host's part, prints the screen, looks up -Durl if given.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        VideoSites.start()
        val a = launch()
        val b = a.binding
        println("Title: ${a.title}")
        for (v in listOf(b.btnPaste, b.btnDownload, b.layoutPremium, b.layoutHowtouse, b.layoutFacebook, b.layoutTiktok,
            b.layoutInstagram, b.layoutYoutube, b.layoutFolder, b.layoutTwitter, b.layoutDailymotion, b.layoutVimeo,
            b.layoutPinterest)) println("[${(v as TextView).text}]" + if (v.visibility == View.VISIBLE) "" else " (hidden)")
        println("Banner shown: ${b.banner.visibility == View.VISIBLE}")
        System.getProperty("url")?.let { url ->
            lookup(a, url)
            rows(a).forEach { println("Row: ${it.title} | ${it.size} | ${it.uri}") }
            ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.let { d ->
                println("Dialog: " + listOf(androidx.appcompat.R.id.alertTitle, android.R.id.message)
                    .joinToString(" - ") { d.findViewById<TextView>(it)?.text ?: "" })
            }
        }
        val root = a.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing on a zero width or height.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // The relative path depends on the working directory, and target must exist or the stream
        // can't open.
        File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/screen.png")
    }
}
