/*
 * Routes clicks from three screens through one listener, choosing the behaviour from the integer
 * given at construction. A file row may show an interstitial ad before playback, open the in-app
 * player, or hand non-video files to an external viewer. On the player screen it switches between
 * play and pause on the control view. Otherwise it copies a clipboard link into the main screen's
 * URL field. The target is stored as Any and cast only inside its branch, so whoever builds the
 * listener must pair each kind with the matching object.
 */
package app.ui.adapter

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.Toast
import com.lanbetec.tubevideodownloader.MainActivity
import com.lanbetec.tubevideodownloader.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.h9toolv2.player.PlayerActivity
import common.AdsManager
import core.AppUtils
import core.BaseActivity
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import model.LocalFileItem

/**
 * Shared click listener; [kind] selects the action:
 * 0 opens a file row, 1 toggles playback, anything else pastes a link from the clipboard.
 */
class ActionClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    /**
     * The cast of target must match kind: FileListAdapter.FileViewHolder for 0, PlayerActivity
     * for 1, MainActivity otherwise. A mismatched pair throws ClassCastException here.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val dataHolder = target as FileListAdapter.FileViewHolder
                // Only LocalFileItem rows react; any other file type in the holder makes the click
                // a silent no-op.
                val model = dataHolder.item.file
                if (model is LocalFileItem) {
                    // The file is opened only when isSelectionHandled returns false; a true result
                    // means the click was consumed and nothing else happens.
                    if (!dataHolder.outer.isSelectionHandled(model)) {
                        // Only kind 'v' goes to the in-app player paths; every other kind is
                        // offered to external apps through ACTION_VIEW.
                        if ('v' == model.kind) {
                            val adsManager = AdsManager.instance
                            // An ad is shown only when the manager exists, ads are enabled and the
                            // is_ads_watch_video config flag is set; failing any of these skips
                            // straight to the player below.
                            if (adsManager != null && adsManager.isAdsEnabled() && adsManager.config.is_ads_watch_video) {
                                // Only a BaseActivity context can show the interstitial, and
                                // OpenFileAdCallback then takes over opening the file; any other
                                // context plays the video at once, with no ad.
                                if (dataHolder.outer.context is BaseActivity) dataHolder.outer.context.showInterstitialAd(
                                    OpenFileAdCallback(dataHolder.outer, model)
                                ) else dataHolder.outer.playVideo(model)
                            } else {
                                // The MIME type from getMimeType and the URI from getUri are what
                                // PlayerActivity receives as its intent data.
                                val extension = FileListAdapter.getMimeType(model)
                                val intent = Intent(dataHolder.outer.context, PlayerActivity::class.java)
                                intent.setDataAndType(dataHolder.outer.getUri(model), extension)
                                dataHolder.outer.context.startActivity(intent)
                            }
                        } else {
                            val extension = FileListAdapter.getMimeType(model)
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(dataHolder.outer.getUri(model), extension)
                            // The read grants let the receiving app open the URI built by getUri,
                            // which it could not read otherwise.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                            if (intent.resolveActivity(dataHolder.outer.context.packageManager) != null) {
                                val resInfo: ResolveInfo? =
                                    dataHolder.outer.context.packageManager.resolveActivity(
                                        intent,
                                        PackageManager.MATCH_DEFAULT_ONLY
                                    )
                                // A null MATCH_DEFAULT_ONLY lookup gives an empty package name,
                                // and the click then does nothing, with no toast, even though the
                                // first resolve succeeded.
                                val packageName = if (resInfo == null) "" else resInfo.activityInfo.packageName
                                if (packageName.isNotEmpty()) {
                                    dataHolder.outer.context.startActivity(intent)
                                }
                            } else {
                                // Reached only when no activity at all resolves the intent.
                                Toast.makeText(
                                    dataHolder.outer.context,
                                    R.string.toast_no_player,
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        }
                    }
                }
                return
            }
            1 -> {
                val playerActivity = target as PlayerActivity
                // With no static player instance the click is ignored.
                if (PlayerActivity.player != null) {
                    val state = PlayerActivity.player.playbackState
                    // Play is chosen when the player is idle, ended or not set to play when ready,
                    // and only that branch sets isPlayRequested. For example, paused mid-video
                    // (STATE_READY, playWhenReady false) gives dispatchPlay, while playing gives
                    // dispatchPause.
                    val methodName = if (state == Player.STATE_IDLE || state == Player.STATE_ENDED || !PlayerActivity.player.playWhenReady) {
                        PlayerActivity.isPlayRequested = true
                        "dispatchPlay"
                    } else {
                        "dispatchPause"
                    }
                    // The control view's dispatch methods are not public, so they are called reflectively
                    try {
                        // The method is looked up by name with a single Player parameter; if any
                        // reflective step fails, the exception is printed and the click has no
                        // effect.
                        val method: Method = StyledPlayerControlView::class.java.getDeclaredMethod(
                            methodName,
                            Player::class.java
                        )
                        method.isAccessible = true
                        // Errors thrown inside the invoked method arrive wrapped as
                        // InvocationTargetException and are only printed.
                        method.invoke(playerActivity.controlView, PlayerActivity.player)
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    }
                }
                return
            }
            else -> {
                val homeActivity = target as MainActivity
                // The keyboard is hidden before the clipboard is read, whether or not a link is
                // found.
                homeActivity.hideKeyboard()
                try {
                    val clipboardManager =
                        homeActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // An empty clipboard, or a clip that is not plain text, leaves the field
                    // untouched and shows no toast.
                    if (clipboardManager.hasPrimaryClip()) {
                        val clip =
                            clipboardManager.primaryClip
                        // The non-null assertion relies on hasPrimaryClip; a null clip would throw
                        // here and end in the catch below.
                        if (clip!!.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            // Only the first item of a multi-item clip is used.
                            val item = clip.getItemAt(0)
                            val link = item.text.toString()
                            // Any getSiteType result other than 10 counts as a usable link and is
                            // put into the URL field.
                            if (AppUtils.getSiteType(link) != 10) {
                                homeActivity.binding.etUrl.setText(link)
                                Toast.makeText(homeActivity, R.string.valid_url, Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                Toast.makeText(
                                    homeActivity,
                                    R.string.invalid_url,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure is only printed, and the user sees no toast.
                    e.printStackTrace()
                }
                return
            }
        }
    }
}
