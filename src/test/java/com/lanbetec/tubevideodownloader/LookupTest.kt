/*
 * Robolectric tests of link lookups for each site, link classification, refusal of unknown links
 * and the login retry. found runs a lookup and renders every result row as its quality label and
 * URI path, so expectations read like HD /media/fb1_hd.mp4. Inputs such as novideo1, k7 or
 * channels/abc drive the failure paths, which end in the login dialog for Facebook and Instagram
 * and in a toast for the others.
 */
package com.lanbetec.tubevideodownloader

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ui.LoginActivity
import core.AppState
import core.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LookupTest : MainScreenCase() {
    /**
     * lookup's return value is discarded; rows(a) is read afterwards.
     */
    private fun found(url: String) = lookup(a, url).let { rows(a).map { "${it.size} ${it.uri.path}" } }

    private fun loginDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun assertLogin() {
        assertEquals("Login", loginDialog().getButton(DialogInterface.BUTTON_POSITIVE).text)
        // Besides the dialog's Login button, the button row must be visible again after the
        // failure.
        assertEquals(View.VISIBLE, a.binding.layoutButton.visibility)
    }

    @Test
    fun facebookGivesHdAndSdOrLogin() {
        assertEquals(listOf("HD /media/fb1_hd.mp4", "SD /media/fb1_sd.mp4"), found("https://www.facebook.com/watch/?v=fb1"))
        assertEquals(View.VISIBLE, a.binding.layoutResult.visibility)
        // The same screen then gets a link with no video and must switch to the login offer.
        found("https://www.facebook.com/watch/?v=novideo1")
        assertLogin()
    }

    @Test
    fun instagramPostOrLogin() {
        assertEquals(listOf("HD /media/ig7.mp4"), found("https://www.instagram.com/p/ig7/"))
        found("https://www.instagram.com/p/novideo7/")
        assertLogin()
    }

    @Test
    fun tiktokLoadsThePageThenReadsTheVideo() {
        lookup(a, "https://www.tiktok.com/@u/video/55")
        // A TikTok link loads the configured url_web page into the WebView instead of returning
        // rows, and leaves extraction pending.
        assertEquals(AppState.instance.config!!.url_web, shadowOf(a.webView).lastLoadedUrl)
        assertTrue(a.isExtractPending)
        // Calls the bridge method directly with page text whose slashes are JSON-escaped, which
        // the extractor must unescape.
        a.onPageText("""{"desc":"Dance 55","playAddr":"https:\u002F\u002Fv.example\u002Ftt55.mp4"}""")
        // Runs pending main-looper tasks before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://v.example/tt55.mp4", rows(a).single().uri.toString())
        assertEquals("Dance 55", rows(a).single().title)
    }

    @Test
    fun youtubeOnlyWhenAccepted() {
        assertEquals(listOf("360p /media/yt9_360p.mp4", "720p /media/yt9_720p.mp4"), found("https://youtu.be/yt9"))
        // With is_accept set to 0 in the shared config, a YouTube link is refused as invalid.
        AppState.instance.config = AppState.instance.config!!.copy(is_accept = 0)
        ShadowToast.reset()
        lookup(a, "https://www.youtube.com/watch?v=yt8")
        assertEquals(a.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun twitterGivesEachMp4VariantOrAMessage() {
        assertEquals(listOf("832 kbps /media/42_832.mp4", "2176 kbps /media/42_2176.mp4"),
            found("https://twitter.com/user/status/42?s=20"))
        // A status link without the user segment has no id at index 5: a message, not a crash.
        assertEquals(emptyList<String>(), found("https://twitter.com/status/42"))
        assertEquals("No video found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dailymotionGivesQualitiesOrItsError() {
        // auto keeps its name while 720 gains a p, and the m3u8 address passes through unchanged.
        assertEquals(listOf("auto /media/x7.m3u8", "720p /media/x7_720.mp4"), found("https://www.dailymotion.com/video/x7"))
        found("https://www.dailymotion.com/video/k7")
        // The metadata error's title becomes the toast text.
        assertEquals("Video k7 not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vimeoGivesProgressiveFilesOrAMessage() {
        assertEquals(listOf("360p /media/76_360p.mp4", "720p /media/76_720p.mp4"), found("https://vimeo.com/76"))
        found("https://vimeo.com/channels/abc")
        // A 404 response surfaces as bodyOf's HTTP error message.
        assertEquals("HTTP error 404", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pinterestGivesTheMp4OrAMessage() {
        assertEquals(listOf("MP4 /media/99.mp4"), found("https://www.pinterest.com/pin/99/"))
        found("https://www.pinterest.com/pin/novideo99/")
        assertEquals("No video found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksMapToTheirSite() {
        // One link per site number plus an unmatched host; short hosts such as fb.watch, dai.ly
        // and pin.it must map like the main domains, and 5 is absent because the site table has no
        // 5.
        val links = mapOf("https://fb.watch/a" to 1, "https://www.instagram.com/reel/b" to 2, "https://vm.tiktok.com/c" to 3,
            "https://youtu.be/d" to 4, "https://twitter.com/e" to 6, "https://dai.ly/f" to 7, "https://vimeo.com/1" to 8,
            "https://pin.it/g" to 9, "https://example.com/h" to 10)
        // mapOf keeps insertion order, so the values and the mapped keys line up.
        assertEquals(links.values.toList(), links.keys.map { AppUtils.getSiteType(it) })
    }

    @Test
    fun unknownLinkIsRefused() {
        a.binding.etUrl.setText("https://example.com/v/1")
        a.binding.btnDownload.performClick()
        assertEquals(a.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast())
        // The refusal leaves the progress bar hidden.
        assertEquals(View.GONE, a.binding.progressDownload.visibility)
    }

    @Test
    fun loginLooksTheLinkUpAgain() {
        found("https://www.facebook.com/watch/?v=novideo2")
        val dialog = loginDialog()
        // Pressing Login starts LoginActivity once the main looper has run, with the original link
        // as its url extra.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val login = shadowOf(a).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals("https://www.facebook.com/watch/?v=novideo2", login.intent.getStringExtra("url"))
        // A RESULT_OK result makes the screen look the link up again, shown by the visible
        // progress bar.
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, a.binding.progressDownload.visibility)
        // A non-default state followed by cancelling the dialog checks that its cancel listener
        // restores MODE_DEFAULT.
        a.viewModel!!.setState(1)
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.MODE_DEFAULT, a.viewModel!!.state.value)
    }
}
