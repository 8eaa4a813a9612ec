/*
 * Main download screen. It reads a link from the URL field, classifies it with
 * AppUtils.getSiteType, and starts a site-specific asynchronous extraction. Each extraction's
 * ExtractListener posts a result, error, message or finish task back to the UI thread through
 * runOnUiThread. onCreate must run first: it builds the binding, the banner callbacks and the view
 * model, and sets the shared Downloader and ExtractorSettings that extraction uses. It also sets
 * the RxJava error handler, the notification channel, the billing connection and the storage
 * permission check. The rest of the class holds dialog builders, the loading toggle, menu handling
 * and the double-press back exit.
 */
package com.lanbetec.tubevideodownloader

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide

import actions.DownloadAction
import app.ui.adapter.ActionClickListener

import billing.BillingBroadcastManager
import billing.BillingResults
import billing.BillingServiceConnection
import billing.PurchaseUpdatesReceiver
import billing.StoreBillingClient

import billinglog.BillingLog

import core.ActivityClickListener
import core.AppState
import core.AppUtils
import core.BannerAdListener
import core.BaseActivity
import core.BillingManager
import core.BillingSetupListener
import core.Constants
import core.DismissClickListener
import core.MainViewModel

import databinding.ActivityMainBinding

import downloader.Downloader

import errorhandler.GlobalErrorHandler

import extractor.ExtractListener
import extractor.GuestTokenCallback
import extractor.InfoResultConsumer
import extractor.LinkExtractor
import extractor.MetadataCallback
import extractor.OembedCallback
import extractor.PageResponseCallback
import extractor.PostExtractor
import extractor.SessionCookieJar
import extractor.VideoDetail

import extractorsetup.ExtractorSettings

import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

import listeners.DailymotionClickListener
import listeners.FacebookClickListener
import listeners.FolderClickListener
import listeners.HowToUseCancelListener
import listeners.HowToUseClickListener
import listeners.InstagramClickListener
import listeners.LoginCancelClickListener
import listeners.LoginCancelListener
import listeners.LoginClickListener
import listeners.OpenAppCancelListener
import listeners.OpenAppClickListener
import listeners.PinterestClickListener
import listeners.PlayStoreClickListener
import listeners.TiktokClickListener
import listeners.TwitterClickListener
import listeners.UpdateCancelClickListener
import listeners.VimeoClickListener

import localization.ContentRegion
import localization.RegionLocale

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers

import messages.MessageTask

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.checkOffsetAndCount
import okhttp3.internal.connection.RealCall

import operators.ObserveOnOperator

import results.ResultTask

import tasks.ErrorTask
import tasks.FinishTask
import tasks.YoutubeClickAction

import videoinfo.InfoSources

/**
 * Sets up all UI and shared services in onCreate, then routes every link through processUrl,
 * whether it comes from the keyboard Done action or from a successful login result.
 */
class MainActivity : BaseActivity() {

    /**
     * Set to binding.banner in onCreate and returned by getAdContainer, so it is null before
     * onCreate runs.
     */
    @JvmField
    var adContainer: ViewGroup? = null
    /**
     * Returned by getAdListener. Once onCreate has run, it swaps the animated placeholder for a
     * loaded ad, or collapses the banner slot when the ad fails.
     */
    @JvmField
    var adListener: BannerAdListener? = null
    /**
     * Assigned as the first step of onCreate. Reading any view through it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * True only during the 2000 ms window after the first back press. A second press inside that
     * window really exits.
     */
    var backPressed: Boolean = false
    /**
     * Null until onCreate, which is why onOptionsItemSelected calls it with a safe call.
     */
    @JvmField
    var viewModel: MainViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating and setting the content view must come before every later step, because they
        // all reach views through binding.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adContainer = binding.banner
        adListener = object : BannerAdListener {
            override fun onAdLoaded() {
                // INVISIBLE rather than GONE keeps the placeholder's space, so the loaded ad does
                // not make the layout jump.
                binding.imgBanner.visibility = View.INVISIBLE
            }

            override fun onAdFailed() {
                // Zeroing the height together with GONE removes the empty banner slot completely
                // after a failed load.
                binding.banner.layoutParams.height = 0
                binding.banner.visibility = View.GONE
            }

            override fun onAdClosed() {

            }
        }
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        // Loads the animated placeholder drawable into imgBanner. It stays visible until
        // onAdLoaded hides it.
        Glide.with(
            applicationContext
        ).load(R.drawable.giphy_v1).into(binding.imgBanner)

        setTitle(R.string.title_app)

        binding.btnDownload.setOnClickListener(DownloadAction(this, 2))

        binding.btnPaste.setOnClickListener(ActionClickListener(this, 2))

        binding.recycleVideos.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        binding.etUrl.imeOptions = EditorInfo.IME_ACTION_DONE
        // Pressing Done on the keyboard runs processUrl. Returning false leaves the action
        // unconsumed, so the system's default Done handling still runs.
        binding.etUrl.setOnEditorActionListener { v, actionId, opts ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processUrl()
            }
            return@setOnEditorActionListener false
        }

        // Walks the stored preference keys up to the first one that does not start with "acra"
        val keys = PreferenceManager.getDefaultSharedPreferences(this).all.keys.iterator()
        while (keys.hasNext() && keys.next().lowercase(Locale.getDefault()).startsWith("acra")) {
        }

        // Only the first configured locale is used. A language-only locale has an empty country,
        // which leads to ContentRegion.DEFAULT below.
        val configCountry = resources.configuration.locales[0].country
        val configLanguage = resources.configuration.locales[0].language
        val clientBuilder = OkHttpClient.Builder()
        // One Downloader instance is shared through both Downloader.instance and
        // ExtractorSettings.downloader. Extraction in processUrl reads these globals, so they must
        // be assigned before any link is processed.
        val downloader = Downloader(clientBuilder)
        Downloader.instance = downloader
        val regionLocale = RegionLocale(configCountry, configLanguage)
        val contentRegion: ContentRegion =
            if (regionLocale.getCountryCode().isEmpty()) ContentRegion.DEFAULT else ContentRegion(regionLocale.getCountryCode())
        ExtractorSettings.downloader = downloader
        ExtractorSettings.localization = regionLocale
        ExtractorSettings.contentCountry = contentRegion
        // Replaces the process-wide RxJava error handler. Errors that no observer can take,
        // including the site-4 failures in processUrl, end up in GlobalErrorHandler.
        RxJavaPlugins.setErrorHandler(GlobalErrorHandler())


        val id = getString(R.string.notification_channel_id)
        // Posting to a channel needs the channel to exist on API 26 and above. Recreating a
        // channel with the same id only updates its name and description, so running this on every
        // onCreate is harmless.
        val notificationChannel = NotificationChannelCompat.Builder(id, NotificationManagerCompat.IMPORTANCE_DEFAULT).apply {
            setName(getString(R.string.notification_channel_name))
            setDescription(getString(R.string.notification_channel_description))
        }.build()
        NotificationManagerCompat.from(this).createNotificationChannelsCompat(listOf(notificationChannel))

        // Connect to the billing service
        val billingManager = BillingManager.getInstance()
        // The client is stored on the shared BillingManager singleton, so later billing calls go
        // through this instance.
        val billingClient = StoreBillingClient(true, this, billingManager)
        billingManager.billingClient = billingClient
        val setupListener = BillingSetupListener(billingManager, this)
        // Every branch except a successful bind reports to setupListener at once. After a
        // successful bind, the result arrives later through BillingServiceConnection, which holds
        // the same listener.
        if (billingClient.isReady()) {
            BillingLog.logInfo("BillingClient", "Service connection is valid. No need to re-initialize.")
            setupListener.onSetupFinished(BillingResults.OK)
        } else if (billingClient.connectionState == 1) {
            BillingLog.logWarn("BillingClient", "Client is already in the process of connecting to billing service.")
            setupListener.onSetupFinished(BillingResults.CLIENT_CONNECTING)
        } else if (billingClient.connectionState == 3) {
            BillingLog.logWarn(
                "BillingClient",
                "Client was already closed and can't be reused. Please create another instance."
            )
            setupListener.onSetupFinished(BillingResults.CLIENT_CLOSED)
        } else {
            // Marks the client as connecting before registering and binding, so a repeated setup
            // takes the state-1 branch instead of binding twice.
            billingClient.connectionState = 1
            val broadcastManager: BillingBroadcastManager = billingClient.broadcastManager
            val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
            filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING")
            val receiver = broadcastManager.receiver as PurchaseUpdatesReceiver
            val receiverContext = broadcastManager.context as Context
            // The isRegistered flag keeps the purchase-update receiver from being registered more
            // than once for both filter actions.
            if (!receiver.isRegistered) {
                receiverContext.registerReceiver(receiver.manager.receiver as PurchaseUpdatesReceiver, filter)
                receiver.isRegistered = true
            }
            BillingLog.logInfo("BillingClient", "Starting in-app billing setup.")
            val serviceConnection = BillingServiceConnection(billingClient, setupListener)
            billingClient.serviceConnection = serviceConnection
            // The bind intent is limited to the store package. Only the first service returned by
            // queryIntentServices is tried.
            val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            intent.setPackage("com.android.vending")
            val list: List<ResolveInfo>? = billingClient.context.packageManager.queryIntentServices(intent, 0)
            if (list != null && list.isNotEmpty()) {
                val serviceInfo = list[0].serviceInfo
                if (serviceInfo != null) {
                    val packageName = serviceInfo.packageName
                    val name = serviceInfo.name
                    // The explicit component is built only when the resolved service belongs to
                    // the store package and has a class name. Every other case resets the state to
                    // 0 and reports BILLING_UNAVAILABLE, so a later setup can start over.
                    if ("com.android.vending" == packageName && name != null) {
                        val component = ComponentName(packageName, name)
                        val bindIntent = Intent(intent)
                        bindIntent.component = component
                        // Passes the client's library version to the service as an extra on the
                        // bind intent.
                        bindIntent.putExtra("playBillingLibraryVersion", billingClient.libraryVersion)
                        // bindService returns false when the system refuses the binding. In that
                        // case the state goes back to 0 and setup reports unavailable right away.
                        if (billingClient.context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                            BillingLog.logInfo("BillingClient", "Service was bonded successfully.")
                        } else {
                            BillingLog.logWarn("BillingClient", "Connection to Billing service is blocked.")
                            billingClient.connectionState = 0
                            BillingLog.logInfo("BillingClient", "Billing service unavailable on device.")
                            setupListener.onSetupFinished(BillingResults.BILLING_UNAVAILABLE)
                        }
                    } else {
                        BillingLog.logWarn("BillingClient", "The device doesn't have valid Play Store.")
                        billingClient.connectionState = 0
                        BillingLog.logInfo("BillingClient", "Billing service unavailable on device.")
                        setupListener.onSetupFinished(BillingResults.BILLING_UNAVAILABLE)
                    }
                } else {
                    billingClient.connectionState = 0
                    BillingLog.logInfo("BillingClient", "Billing service unavailable on device.")
                    setupListener.onSetupFinished(BillingResults.BILLING_UNAVAILABLE)
                }
            } else {
                billingClient.connectionState = 0
                BillingLog.logInfo("BillingClient", "Billing service unavailable on device.")
                setupListener.onSetupFinished(BillingResults.BILLING_UNAVAILABLE)
            }
        }

        var isGranted: Boolean = false
        // On API 30 and above (above Q) no storage permission is asked for. On API 29 and below,
        // both read and write must already be granted. Otherwise a request with code 1 is started,
        // and onStoragePermissionGranted is not called here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            isGranted = true
        } else {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
                isGranted = true
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 1
                )
            }
        }
        if (isGranted) {
            onStoragePermissionGranted()
        }

        // Each feature tile gets its own listener object holding this activity. The premium and
        // YouTube listeners also receive a mode number.
        binding.layoutPremium.setOnClickListener(ActivityClickListener(this, 1))

        binding.layoutHowtouse.setOnClickListener(HowToUseClickListener(this))

        binding.layoutFacebook.setOnClickListener(FacebookClickListener(this))

        binding.layoutTiktok.setOnClickListener(TiktokClickListener(this))

        binding.layoutInstagram.setOnClickListener(InstagramClickListener(this))

        binding.layoutYoutube.setOnClickListener(YoutubeClickAction(this, 1))

        binding.layoutFolder.setOnClickListener(FolderClickListener(this))

        binding.layoutTwitter.setOnClickListener(TwitterClickListener(this))

        binding.layoutDailymotion.setOnClickListener(DailymotionClickListener(this))

        binding.layoutVimeo.setOnClickListener(VimeoClickListener(this))

        binding.layoutPinterest.setOnClickListener(PinterestClickListener(this))
    }

    /**
     * Registered in a property initializer, which runs during construction and so before the
     * activity starts, as the Activity Result API needs. Only RESULT_OK re-runs processUrl on the
     * text currently in the URL field; any other result is ignored.
     */
    @JvmField
    val loginLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                processUrl()
            }
        }

    companion object {
        const val MODE_DEFAULT = 0

        @JvmStatic
        fun showLoginDialog(activity: MainActivity, content: String) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.login_title)
            // login_msg is expected to contain one format placeholder, which receives the site
            // name.
            builder.setMessage(java.lang.String.format(
                activity.getString(R.string.login_msg), "Facebook"
            ))
            builder.setPositiveButton("Login", LoginClickListener(activity, content))
            builder.setNegativeButton("CANCEL", LoginCancelClickListener.INSTANCE)
            builder.setCancelable(true)
            builder.setOnCancelListener(LoginCancelListener(activity))
            builder.create()
            builder.show()
        }
    }

    /**
     * Update prompt. The positive button opens the store through PlayStoreClickListener, and
     * CANCEL only dismisses it.
     */
    override fun showUpdateDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.title_update)
        builder.setMessage(R.string.msg_update)
        builder.setPositiveButton("PLAY STORE", PlayStoreClickListener(this))
        builder.setNegativeButton("CANCEL", UpdateCancelClickListener.INSTANCE)
        builder.setCancelable(true)
        builder.create()
        builder.show()
    }


    override fun onAdShown() {

    }

    override fun onAdHidden() {

    }

    /**
     * Returns the listener built in onCreate, or null before then.
     */
    override fun getAdListener(): BannerAdListener? {
        return adListener
    }

    /**
     * Returns binding.banner after onCreate, or null before then.
     */
    override fun getAdContainer(): ViewGroup? {
        return adContainer
    }

    /**
     * When no view has focus, currentFocus is null and the !! throws. The catch turns that, and
     * any other failure, into a silent no-op.
     */
    fun hideKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    /**
     * The message is formatted with appName. There is no negative button, so the only other way
     * out is cancelling, which goes to OpenAppCancelListener.
     */
    fun showOpenAppDialog(appName: String, packageName: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(java.lang.String.format(getString(R.string.msg_open_app), appName))
        builder.setPositiveButton(
            R.string.open, OpenAppClickListener(this, packageName, appName)
        )
        builder.setOnCancelListener(OpenAppCancelListener(this))
        builder.setCancelable(true)
        builder.create()
        builder.show()
    }

    fun showHowToUseDialog() {
        val builder = AlertDialog.Builder(this)
        // Inflated with a null parent because a dialog view has no parent at this point. The
        // root's layout params in that layout are therefore not applied.
        val v = layoutInflater.inflate(R.layout.layout_howtouse_fb, null)
        builder.setView(v)
        builder.setPositiveButton("Got it", DismissClickListener.INSTANCE)
        builder.setCancelable(true)
        builder.setOnCancelListener(HowToUseCancelListener(this))
        builder.create()
        builder.show()
    }

    /**
     * Keeps exactly one of the progress bar and the button row visible. Every extraction branch in
     * processUrl calls it with true before starting its network work.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            binding.progressDownload.visibility = View.VISIBLE
            binding.layoutButton.visibility = View.GONE
        } else {
            binding.progressDownload.visibility = View.GONE
            binding.layoutButton.visibility = View.VISIBLE
        }
    }

    /**
     * Dispatches on the site code from AppUtils.getSiteType. Each handled branch first shows
     * progress, clears the old result list and hides layoutResult, then starts asynchronous work
     * whose listener returns to the UI thread. Codes with no branch, and code 4 when not accepted,
     * only show the invalid-URL toast.
     */
    fun processUrl() {
        val url = binding.etUrl.text.toString()
        val site = AppUtils.getSiteType(url)
        if (site == 1) {
            setLoading(true)
            binding.recycleVideos.adapter = null
            binding.layoutResult.visibility = View.GONE
            // LinkExtractor may call back on a worker thread, so every callback is wrapped in
            // runOnUiThread before it touches views.
            LinkExtractor.extract(url, object :
                ExtractListener {
                override fun onError(statusMessage: String) {

                    runOnUiThread(ErrorTask(this@MainActivity, 2))
                }

                override fun onSuccess(vidDetail: VideoDetail) {
                    runOnUiThread(ResultTask(this@MainActivity, vidDetail, 1))
                }

                override fun onFinish() {
                    runOnUiThread(FinishTask(this@MainActivity, 1))
                }

            })
        } else if (site == 2) {
            // Site 2 fetches the page itself with redirects on and a SessionCookieJar. The
            // callback then parses the response against the original url, not urlRequest.
            var urlRequest: String
            setLoading(true)
            binding.recycleVideos.adapter = null
            binding.layoutResult.visibility = View.GONE
            val listener: ExtractListener = object : ExtractListener {
                override fun onError(statusMessage: String) {
                    runOnUiThread(ErrorTask(this@MainActivity, 2))
                }

                override fun onSuccess(vidDetail: VideoDetail) {
                    runOnUiThread(ResultTask(this@MainActivity, vidDetail, 2))
                }

                override fun onFinish() {
                    runOnUiThread(FinishTask(this@MainActivity, 2))
                }
            }

            if (url.contains("facebook.com") && url.contains("instagram.com")) {
                urlRequest = "https://www.instagram.com" +
                        Pattern.compile("www.instagram.com").split(url)[1].split("&")[0].replace(
                            Regex(""), "\\/"
                        ) + ""
            } else if (url.contains("?")) {
                urlRequest = "$url"
            } else {
                urlRequest = url + ""
            }

            if (urlRequest.contains("/reel/")) {
                urlRequest = urlRequest.replace("/reel/", "")
            }

            println("url_request: $urlRequest")
            val clientBuilder = OkHttpClient().newBuilder()
            clientBuilder.followRedirects(true)
            val builder = Request.Builder()

            builder.url(urlRequest)
            val request = builder.build()

            clientBuilder.cookieJar(SessionCookieJar())

            val client = clientBuilder.build()
            // enqueue runs the request on OkHttp's dispatcher threads, so PageResponseCallback
            // runs off the main thread. That is why this listener also uses runOnUiThread.
            val call = RealCall(client, request, false)
            call.enqueue(PageResponseCallback(listener, url))
        } else if (site == 3) {
            setLoading(true)
            binding.recycleVideos.adapter = null
            binding.layoutResult.visibility = View.GONE
            // Site 3 goes through the activity's web view. The listener and the link are stored
            // before a path is chosen, so they are ready whether extraction starts now or waits
            // for a page load.
            webExtractListener = object : ExtractListener {
                override fun onError(statusMessage: String) {
                    runOnUiThread(ErrorTask(this@MainActivity, 1))
                }

                override fun onSuccess(vidDetail: VideoDetail) {
                    runOnUiThread(ResultTask(this@MainActivity, vidDetail, 1))
                }

                override fun onFinish() {

                }
            }
            webUrl = url
            // A load in progress only marks the extraction as pending. A zero lastWebLoadTime
            // means no page has loaded yet, so it loads webConfig.url_web and waits.
            if (isWebLoading) {
                isExtractPending = true
            } else if (lastWebLoadTime == 0L) {
                isExtractPending = true
                isWebLoading = true
                webView.loadUrl(webConfig.url_web)
            } else {
                val mode = webConfig.mode
                // Extraction runs at once when the mode is neither 2 nor 3, or when the last load
                // is within WEB_SESSION_TIMEOUT. For example, with mode 2 and a last load older
                // than the timeout, the page is reloaded and the extraction marked pending.
                if (mode != 3 && mode != 2 || Date().time - lastWebLoadTime <= Constants.WEB_SESSION_TIMEOUT) {
                    extractFromWebView()
                } else {
                    isWebLoading = true
                    isExtractPending = true
                    webView.loadUrl(webConfig.url_web)
                }
            }

        } else if (site == 6) {
            setLoading(true)
            binding.recycleVideos.adapter = null
            binding.layoutResult.visibility = View.GONE
            val listener: ExtractListener = object : ExtractListener {
                override fun onError(statusMessage: String?) {
                    runOnUiThread(ErrorTask(this@MainActivity, 1))
                }

                override fun onSuccess(vidDetail: VideoDetail) {
                    runOnUiThread(ResultTask(this@MainActivity, vidDetail, 1))
                }

                override fun onFinish() {

                }
            }
            var videoId: String? = null
            if (url.contains("twitter.com") && url.contains("/status/")) {
                if (url.contains("?")) {
                    val urlNoQuery = url.split("?")[0]
                    val list = Pattern.compile("/").split(urlNoQuery)
                    if (list.size > 5) {
                        videoId = list[5]
                    }
                } else {
                    val list = Pattern.compile("/").split(url)
                    if (list.size > 5) {
                        videoId = list[5]
                    }
                }
            }

            // Without an id, the listener's onError(null) is called directly, which posts
            // ErrorTask through runOnUiThread.
            if (videoId != null) {
                val clientBuilder = OkHttpClient().newBuilder()
                // OkHttp does not accept a POST without a body, so a zero-length body is built for
                // the request.
                val emptyBytes = ByteArray(0)
                checkOffsetAndCount(0L, 0L, 0L)
                val emptyBody = emptyBytes.toRequestBody(null, 0, 0)
                val builder = Request.Builder()
                builder.url("https://api.twitter.com/1.1/guest/activate.json")
                builder.addHeader(
                    "Authorization", ""
                )
                builder.method("POST", emptyBody)
                val request = builder.build()


                val client = clientBuilder.build()
                val call = RealCall(client, request, false)
                // The callback receives the listener, the original link and the parsed id, and
                // continues the lookup from the response.
                call.enqueue(GuestTokenCallback(listener, url, videoId))

            } else {
                listener.onError(null)
            }


        } else if (site == 7) {
            setLoading(true)
            binding.recycleVideos.adapter = null
            binding.layoutResult.visibility = View.GONE
            val listener: ExtractListener = object : ExtractListener {
                override fun onError(statusMessage: String) {
                    runOnUiThread(MessageTask(this@MainActivity, statusMessage, 2))
                }

                override fun onSuccess(vidDetail: VideoDetail) {
                    runOnUiThread(ResultTask(this@MainActivity, vidDetail, 1))
                }

                override fun onFinish() {

                }
            }
            var videoId: String? = null
            // The id is the text after "/video/" up to any "?". For example,
            // .../video/x1ab?playlist=2 gives "x1ab", which is then put into the metadata URL.
            if (url.contains("/video/")) {
                val split = Pattern.compile("/video/").split(url)
                videoId = split[1]
                if (videoId.contains("?")) {
                    videoId = videoId.split("\\?".toRegex())[0]
                }
            } else if (url.contains("")) {
                val split = Pattern.compile("").split(url)
                videoId = split[1]
                if (videoId.contains("?")) {
                    videoId = videoId.split("\\?".toRegex())[0]
                }
            }
            if (videoId != null) {
                val clientBuilder = OkHttpClient().newBuilder()

                val builder = Request.Builder()
                builder.url(
                    String.format(
                        "https://www.dailymotion.com/player/metadata/video/%s",
                        videoId
                    )
                )
                val request = builder.build()
                val client = clientBuilder.build()
                val call = RealCall(client, request, false)
                // MetadataCallback receives the original link along with the listener that reports
                // back to the UI.
                call.enqueue(MetadataCallback(listener, url))
            }
        } else if (site == 8) {
            setLoading(true)
            binding.recycleVideos.adapter = null
            binding.layoutResult.visibility = View.GONE
            val listener: ExtractListener = object : ExtractListener {
                override fun onError(statusMessage: String) {
                    runOnUiThread(MessageTask(this@MainActivity, statusMessage, 1))
                }

                override fun onSuccess(vidDetail: VideoDetail) {
                    runOnUiThread(ResultTask(this@MainActivity, vidDetail, 2))
                }

                override fun onFinish() {

                }
            }

            val clientBuilder = OkHttpClient().newBuilder()

            val builder = Request.Builder()
            builder.url(String.format("https://vimeo.com/api/oembed.json?url=%s", Uri.encode(url)))
            val request = builder.build()

            val client = clientBuilder.build()
            val call = RealCall(client, request, false)
            call.enqueue(OembedCallback(listener, url))


        } else if (site == 9) {
            setLoading(true)
            binding.recycleVideos.adapter = null
            binding.layoutResult.visibility = View.GONE
            val listener: ExtractListener = object : ExtractListener {
                override fun onError(statusMessage: String) {
                    runOnUiThread(MessageTask(this@MainActivity, statusMessage, 3))
                }

                override fun onSuccess(vidDetail: VideoDetail) {
                    runOnUiThread(ResultTask(this@MainActivity, vidDetail, 2))
                }

                override fun onFinish() {

                }
            }

            // PostExtractor does its own network work and reports only through this listener.
            PostExtractor.extract(url, listener)

        } else {
            if (site == 4) {
                // Site 4 is handled only when the config is loaded and is_accept equals 1, the
                // same flag that shows the YouTube tile in updatePremiumVisibility. In every other
                // case control falls through to the invalid-URL toast.
                val config = AppState.instance.config
                if (config != null && config.is_accept == 1) {
                    setLoading(true)
                    binding.recycleVideos.adapter = null
                    binding.layoutResult.visibility = View.GONE
                    val listener: ExtractListener = object : ExtractListener {
                        override fun onError(statusMessage: String) {
                            runOnUiThread(MessageTask(this@MainActivity, statusMessage, 3))
                        }

                        override fun onSuccess(vidDetail: VideoDetail) {
                            runOnUiThread(ResultTask(this@MainActivity, vidDetail, 2))
                        }

                        override fun onFinish() {

                        }
                    }
                    // The info lookup runs on the io scheduler, and DispatchObserver hands its
                    // result to the main thread for InfoResultConsumer. Errors go to
                    // Functions.ON_ERROR_MISSING, which passes them to the RxJava error handler
                    // set in onCreate rather than to listener.onError.
                    val source = InfoSources.fromUrl(url).subscribeOn(Schedulers.io())
                    val scheduler = AndroidSchedulers.mainThread()
                    val consumer = InfoResultConsumer(listener, url)
                    val errorConsumer = Functions.ON_ERROR_MISSING
                    val observer = ConsumerSingleObserver(consumer, errorConsumer)
                    Objects.requireNonNull(observer, "observer is null")
                    try {
                        source.subscribe(ObserveOnOperator.DispatchObserver(observer, scheduler))
                        // Returning here skips the invalid-URL toast after a successful
                        // subscription.
                        return
                    } catch (e: NullPointerException) {
                        throw e
                    } catch (e: Throwable) {
                        Exceptions.throwIfFatal(e)
                        val failure = NullPointerException("subscribeActual failed")
                        failure.initCause(e)
                        throw failure
                    }
                }
            }
            // Reached for every site code without a branch, and for site 4 when the config is
            // missing or not accepted.
            Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing while the config is null, so the tile keeps its current visibility until a
     * config is present.
     */
    override fun updatePremiumVisibility() {
        if (AppState.instance.config == null) {
            return
        } else {
            if (AppState.instance.config!!.is_accept == 1) {
                binding.layoutYoutube.visibility = View.VISIBLE
            } else {
                binding.layoutYoutube.visibility = View.GONE
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Example: a press at 0 s shows the toast, and a second press at 1.5 s exits. If the second
     * press comes at 2.5 s, the flag has already been reset, so it shows the toast again.
     */
    override fun onBackPressed() {
        if (backPressed) {
            super.onBackPressed()
            return
        }
        this.backPressed = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
        Handler().postDelayed({
            backPressed = false
        }, 2000L)
    }

    override fun getPageLimit(): Int {
        return 5
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu selection is logged with the item id as text before it is handled.
        AppUtils.logEvent(MainActivity::class.java, "${item.itemId}")
        // The how-to item sets the view model state to 1, shows the dialog and consumes the event
        // by returning true. Any other item goes to the superclass.
        if (item.itemId == R.id.action_howto) {
            viewModel?.setState(1)
            showHowToUseDialog()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Clears focus from the URL field each time the screen comes back, so the field does not
        // stay focused.
        binding.etUrl.clearFocus()
    }

    override fun checkAppState() {
        // Fails fast with a NullPointerException when AppState.instance is null.
        Objects.requireNonNull(AppState.instance)
    }

    override fun showMessage(errorMessage: String?) {
        super.showMessage(errorMessage)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

}
