/*
 * Most handlers here are Actions, one lambda usable as a view click, a dialog button or a
 * Runnable. App tiles ask MainActivity to offer opening a named app, OpenAppClickListener launches
 * an installed app or falls back to its store page, and the StateReset family returns the view
 * model to MODE_DEFAULT when a dialog is cancelled.
 */
package listeners

import android.app.Activity
import android.content.*
import android.net.Uri
import android.view.View
import app.ui.*
import com.lanbetec.tubevideodownloader.MainActivity
import core.DismissClickListener

// One action, run as a click, a dialog button or a UI-thread task.
open class Action(val f: () -> Unit) : View.OnClickListener, DialogInterface.OnClickListener, Runnable {
    override fun onClick(v: View) = f()
    override fun onClick(dialog: DialogInterface, which: Int) = f()
    override fun run() = f()
}

open class AppTile(a: MainActivity, name: String, pkg: String) : Action({ a.showOpenAppDialog(name, pkg) })

class FacebookClickListener(a: MainActivity) : AppTile(a, "Facebook", "com.facebook.katana")
class TiktokClickListener(a: MainActivity) : AppTile(a, "TikTok", "com.zhiliaoapp.musically")
class InstagramClickListener(a: MainActivity) : AppTile(a, "Instagram", "com.instagram.android")
class TwitterClickListener(a: MainActivity) : AppTile(a, "Twitter", "com.twitter.android")
class DailymotionClickListener(a: MainActivity) : AppTile(a, "Dailymotion", "com.dailymotion.dailymotion")
class VimeoClickListener(a: MainActivity) : AppTile(a, "Vimeo", "com.vimeo.android.videoapp")
class PinterestClickListener(a: MainActivity) : AppTile(a, "Pinterest", "com.pinterest")

class HowToUseClickListener(a: MainActivity) : Action({ a.showHowToUseDialog() })
class FolderClickListener(a: Activity) : Action({ a.startActivity(Intent(a, FolderActivity::class.java)) })

/**
 * Tries the store app's market scheme first; when no activity handles it, opens the web store page
 * instead.
 */
fun openStorePage(a: Activity, pkg: String) = try {
    a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
} catch (e: ActivityNotFoundException) {
    a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
}

class OpenAppClickListener(a: Activity, pkg: String, name: String) : Action({
    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, and the store page opens instead.
     */
    val i = a.packageManager.getLaunchIntentForPackage(pkg)
    if (i != null) a.startActivity(i) else openStorePage(a, pkg)
})

class PlayStoreClickListener(a: Activity) : Action({ openStorePage(a, a.packageName) })
/**
 * The link travels as the url extra of the LoginActivity intent started through loginLauncher.
 */
class LoginClickListener(a: MainActivity, content: String) :
    Action({ a.loginLauncher.launch(Intent(a, LoginActivity::class.java).putExtra("url", content)) })

// Cancelling puts the screen back to its default state.
open class StateReset(val a: MainActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        // With a null viewModel, cancelling changes nothing.
        a.viewModel?.setState(MainActivity.MODE_DEFAULT)
    }
}

class OpenAppCancelListener(a: MainActivity) : StateReset(a)
class HowToUseCancelListener(a: MainActivity) : StateReset(a)
class LoginCancelListener(a: MainActivity) : StateReset(a)

/**
 * Each subclass keeps its own INSTANCE, separate from DismissClickListener.INSTANCE, with the same
 * dismiss behaviour.
 */
class UpdateCancelClickListener : DismissClickListener() { companion object { @JvmField val INSTANCE = UpdateCancelClickListener() } }
class LoginCancelClickListener : DismissClickListener() { companion object { @JvmField val INSTANCE = LoginCancelClickListener() } }
