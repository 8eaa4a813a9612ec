/*
 * Checks the main screen under Robolectric: each test launches MainActivity, clicks its tiles,
 * buttons, menu or back key, and asserts on labels, toasts, dialogs, view model state and started
 * intents. Dialogs are read as the latest one ShadowDialog saw, and button presses drain the main
 * looper before anything is asserted. A config change needs two launches: the first loads
 * AppState's config so it can be copied with a changed field, and only the second launch reads
 * that change.
 */
package com.lanbetec.tubevideodownloader

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import common.AdsManager
import core.AppState
import core.AppUtils
import core.BillingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun reset() = resetState()

    /**
     * Runs the tasks queued on the main looper, so work posted by a click or a dialog button has
     * happened before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Callers first move the view model off MODE_DEFAULT, so seeing MODE_DEFAULT after the cancel
     * shows that the cancel handler reset it.
     */
    private fun assertCancelResetsState(a: MainActivity) {
        dialog()!!.cancel()
        idle()
        assertEquals(MainActivity.MODE_DEFAULT, a.viewModel!!.state.value)
    }

    /**
     * Clicks a dialog button by its DialogInterface constant, then idles the looper so the
     * dismissal or the started activity can be checked.
     */
    private fun press(d: AlertDialog, which: Int) = d.getButton(which).performClick().also { idle() }

    @Test
    fun startUpShowsTheScreen() {
        val a = launch()
        assertEquals(a.getString(R.string.title_app), a.title)
        assertEquals("Download", a.binding.btnDownload.text)
        assertEquals("Pinterest", a.binding.layoutPinterest.text)
        assertEquals(View.VISIBLE, a.binding.layoutYoutube.visibility)
        assertEquals(View.GONE, a.binding.banner.visibility)
        // Glide's request for the placeholder (it waits for a size the hidden banner never gets)
        assertNotNull(a.binding.imgBanner.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        // Start-up has already created the notification channel and the download directory, and no
        // dialog is waiting.
        assertNotNull(NotificationManagerCompat.from(a).getNotificationChannel(a.getString(R.string.notification_channel_id)))
        assertFalse(BillingManager.isPremium)
        assertTrue(AdsManager.instance!!.isAdsEnabled())
        assertTrue(AppUtils.getDownloadDir().isDirectory)
        assertNull(dialog())
    }

    @Test
    fun youtubeTileHiddenWhenNotAccepted() {
        launch()
        // Only the first launch fills config, which copy() needs; the changed is_accept is read by
        // the second launch, which hides the YouTube tile.
        AppState.instance.config = AppState.instance.config!!.copy(is_accept = 0)
        assertEquals(View.GONE, launch().binding.layoutYoutube.visibility)
    }

    @Test
    fun oldSdkAsksForStorage() {
        // SDK_INT is a final static set by reflection; 29 makes the activity ask for
        // WRITE_EXTERNAL_STORAGE, and the finally block puts 35 back so later tests in this JVM
        // don't see 29.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        try {
            val a = launch()
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun pasteTakesOnlyKnownLinks() {
        val a = launch()
        val clip = a.getSystemService(ClipboardManager::class.java)
        a.binding.btnPaste.performClick()
        assertNull(ShadowToast.getTextOfLatestToast())
        // A link to a known site is copied into the field and valid_url is toasted.
        clip.setPrimaryClip(ClipData.newPlainText("", "https://vimeo.com/1"))
        a.binding.btnPaste.performClick()
        assertEquals("https://vimeo.com/1", a.binding.etUrl.text.toString())
        assertEquals(a.getString(R.string.valid_url), ShadowToast.getTextOfLatestToast())
        // Plain text is refused: the field keeps the earlier link and invalid_url is toasted.
        clip.setPrimaryClip(ClipData.newPlainText("", "hello"))
        a.binding.btnPaste.performClick()
        assertEquals("https://vimeo.com/1", a.binding.etUrl.text.toString())
        assertEquals(a.getString(R.string.invalid_url), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun siteTilesOfferToOpenTheirApp() {
        val a = launch()
        val b = a.binding
        val tiles = listOf(b.layoutFacebook to "Facebook", b.layoutTiktok to "TikTok", b.layoutInstagram to "Instagram",
            b.layoutYoutube to "YouTube", b.layoutTwitter to "Twitter", b.layoutDailymotion to "Dailymotion",
            b.layoutVimeo to "Vimeo", b.layoutPinterest to "Pinterest")
        for ((tile, name) in tiles) {
            tile.performClick()
            // Each tile opens a dialog whose message is msg_open_app formatted with the site's
            // name, e.g. Pinterest for layoutPinterest.
            assertEquals(String.format(a.getString(R.string.msg_open_app), name), message(dialog()!!))
        }
        // Vimeo's app is not installed: its store page opens.
        b.layoutVimeo.performClick()
        press(dialog()!!, DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.vimeo.android.videoapp", shadowOf(a).nextStartedActivity.dataString)
        // Declaring a launcher activity in that package makes the app look installed, so the
        // positive button launches this component instead of a store page.
        val app = ComponentName("com.twitter.android", "Main")
        shadowOf(a.packageManager).addActivityIfNotPresent(app)
        shadowOf(a.packageManager).addIntentFilterForActivity(app,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        b.layoutTwitter.performClick()
        press(dialog()!!, DialogInterface.BUTTON_POSITIVE)
        assertEquals(app, shadowOf(a).nextStartedActivity.component)
        // State 1 is set first so that cancelling the TikTok dialog has something to reset.
        a.viewModel!!.setState(1)
        b.layoutTiktok.performClick()
        assertCancelResetsState(a)
    }

    @Test
    fun howToUseFromTileAndMenu() {
        val a = launch()
        a.binding.layoutHowtouse.performClick()
        // The how-to text is the first child of the dialog's custom frame, not its message view.
        val custom = dialog()!!.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!
        assertEquals(a.getString(R.string.howto), (custom.getChildAt(0) as TextView).text)
        press(dialog()!!, DialogInterface.BUTTON_POSITIVE)
        // The positive button dismisses the dialog, but it stays the latest dialog, so isShowing
        // is what reveals the dismissal.
        assertFalse(dialog()!!.isShowing)
        assertTrue(a.onOptionsItemSelected(RoboMenuItem(R.id.action_howto)))
        assertEquals(1, a.viewModel!!.state.value)
        assertTrue(dialog()!!.isShowing)
        assertCancelResetsState(a)
    }

    @Test
    fun premiumIsNeverSold() {
        val a = launch()
        a.binding.layoutPremium.performClick()
        // The billing result's debug message comes back as a toast, and premium stays off.
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast())
        assertFalse(BillingManager.isPremium)
    }

    @Test
    fun newerVersionOffersTheUpdate() {
        launch()
        // With version_code 2 in the config, the next launch shows msg_update at once.
        AppState.instance.config = AppState.instance.config!!.copy(version_code = 2)
        val a = launch()
        assertEquals(a.getString(R.string.msg_update), message(dialog()!!))
        press(dialog()!!, DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=${a.packageName}", shadowOf(a).nextStartedActivity.dataString)
        a.showUpdateDialog()
        press(dialog()!!, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(dialog()!!.isShowing)
    }

    @Test
    fun backTwiceLeaves() {
        val a = launch()
        // The first back press only toasts and keeps the activity; a second press right after it
        // finishes the activity.
        a.onBackPressed()
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
