/*
 * Builds the home menu screen, picking its layout from the provider type that PanelService reports
 * and wiring each tile to start another activity. Account name and expiration are shown first from
 * the SessionStore cache and then from the database, and the screen reloads them after every
 * resume and after a successful sync. A manual refresh starts MainActivity through syncLauncher,
 * and the result callback restores the progress bar and button that the refresh changed.
 * Coroutines go through CoroutineLauncher with one shared error handler. On destroy the coroutine
 * scope is cancelled and the database is flushed and closed.
 */
package com.zennovex.zyon

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.SavedAuth
import com.zennovex.zyon.navigation.HorizonRegistry
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.security.NativeFilters
import com.zennovex.zyon.services.PanelService
import com.zennovex.zyon.services.SessionStore
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.CoroutineLauncher
import com.zennovex.zyon.utils.ImageLoader
import com.zennovex.zyon.utils.IntegrationGuard
import com.zennovex.zyon.utils.MacAddressReader
import com.zennovex.zyon.utils.WindowHelper
import com.zennovex.zyon.webview.FallbackWebViewClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeActivity : AppCompatActivity() {

    private lateinit var databaseHelper: AppDatabase
    private lateinit var panelService: PanelService
    /**
     * Holds 0 until onCreate reads it. It must be set before bindViews, because
     * shouldShowAdWebView reads it to decide whether ads are shown; the value 0, and any other
     * value outside 1 to 7, falls through to the homex layout.
     */
    private var providerType = 0

    private lateinit var userText: TextView
    private lateinit var expirationText: TextView
    private lateinit var macAddressText: TextView
    private lateinit var versionText: TextView
    private lateinit var progressBar: ProgressBar

    private lateinit var liveLayout: ConstraintLayout
    private lateinit var sportsLayout: ConstraintLayout
    private lateinit var movieLayout: ConstraintLayout
    private lateinit var seriesLayout: ConstraintLayout
    private lateinit var novelasLayout: ConstraintLayout
    private lateinit var kidsLayout: ConstraintLayout
    private lateinit var updateLayout: ConstraintLayout
    private lateinit var exitLayout: ConstraintLayout
    private lateinit var agendaLayout: ConstraintLayout
    private lateinit var changeLayout: ConstraintLayout
    private lateinit var settingsLayout: ConstraintLayout
    private lateinit var searchLayout: ConstraintLayout

    /**
     * Stays null when the provider hides ads or when setupAdWebView disables them, so the
     * lifecycle methods reach it only through safe calls.
     */
    private var adWebView: WebView? = null
    private var logoImageView: ImageView? = null

    /**
     * Enabled from the start, so the system back gesture always opens the exit dialog instead of
     * finishing straight away.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            showExitDialog()
        }
    }

    /**
     * Passed to every launch in this class. It discards the throwable and posts a generic toast
     * through runOnUiThread, because it may be invoked off the main thread.
     */
    private val errorHandler = { throwable: Throwable ->
        runOnUiThread { showErrorToast() }
    }

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED.
     */
    private val syncLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        progressBar.visibility = View.GONE
        updateLayout.isEnabled = true
        // Both conditions must hold: RESULT_OK without the boolean extra counts as failure, and so
        // does a cancelled result whose data is null.
        val success = result.resultCode == RESULT_OK &&
            result.data?.getBooleanExtra("extra_sync_success", false) == true
        // A message supplied by MainActivity wins over the default text whether the sync succeeded
        // or not.
        val message = result.data?.getStringExtra("extra_sync_message")
            ?: if (success) "Atualizado com sucesso" else "Falha ao atualizar"
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        if (success) {
            // Reloads the account so the synced username and expiration replace the old ones.
            loadSessionData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        applySecureWindow()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Read before setContentView because it picks the layout: 1, 2 and 3 each have their own
        // layout, and 4 through 7 share homein.
        providerType = PanelService.getProviderType(this)
        when (providerType) {
            1 -> setContentView(R.layout.homeurl)
            2 -> setContentView(R.layout.homelite)
            3 -> setContentView(R.layout.homefoxx)
            4,
            5,
            6,
            7 -> setContentView(R.layout.homein)
            else -> setContentView(R.layout.homex)
        }

        ActivityWindowUtils.setup(this)
        databaseHelper = AppDatabase.getInstance(this)
        panelService = PanelService(this, databaseHelper)
        // Registering with this activity as lifecycle owner removes the callback automatically
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        bindViews()
        bindClickListeners()
        showMacAddress()
        showVersion()
        loadSessionData()
    }

    private fun bindViews() {
        userText = findViewById(R.id.usu)
        expirationText = findViewById(R.id.dat)
        macAddressText = findViewById(R.id.mes)
        versionText = findViewById(R.id.Aob2)
        progressBar = findViewById(R.id.loading)

        liveLayout = findViewById(R.id.live)
        sportsLayout = findViewById(R.id.sport)
        movieLayout = findViewById(R.id.movie)
        seriesLayout = findViewById(R.id.series)
        novelasLayout = findViewById(R.id.telenovelas)
        kidsLayout = findViewById(R.id.kids)
        updateLayout = findViewById(R.id.updatelayout)
        exitLayout = findViewById(R.id.sair)
        agendaLayout = findViewById(R.id.agenda)
        changeLayout = findViewById(R.id.mudar)
        settingsLayout = findViewById(R.id.configs)
        searchLayout = findViewById(R.id.search)
        // Every layout is asked for webViewAd. When ads are hidden, the lookup is nullable so a
        // layout without that view is tolerated, and the field stays null so the setup and
        // lifecycle forwarding skip it.
        adWebView = if (shouldShowAdWebView()) {
            findViewById<WebView>(R.id.webViewAd)
        } else {
            findViewById<View?>(R.id.webViewAd)?.visibility = View.GONE
            null
        }
        logoImageView = findViewById(R.id.myImageView)

        // Runs only after the fields are bound, and only when a WebView was kept.
        adWebView?.let { setupAdWebView() }
        loadLogo()
    }

    private fun bindClickListeners() {
        // The live and sports tiles both open LiveActivity and differ only in whether the sports
        // filter is requested.
        liveLayout.setOnClickListener { openLive(false) }
        sportsLayout.setOnClickListener { openLive(true) }
        movieLayout.setOnClickListener { startActivity(Intent(this, VodActivity::class.java)) }
        seriesLayout.setOnClickListener { startActivity(Intent(this, SeriesActivity::class.java)) }
        novelasLayout.setOnClickListener { openNovelas() }
        kidsLayout.setOnClickListener { openKids() }
        updateLayout.setOnClickListener { triggerManualRefresh() }
        exitLayout.setOnClickListener { showExitDialog() }
        agendaLayout.setOnClickListener { openSports() }
        changeLayout.setOnClickListener { startActivity(Intent(this, PlaylistActivity::class.java)) }
        settingsLayout.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        searchLayout.setOnClickListener { startActivity(Intent(this, GlobalSearchActivity::class.java)) }
    }

    private fun launchOnIo(block: suspend CoroutineScope.() -> Unit): Job {
        return CoroutineLauncher.launch(this, "HomeActivity", Dispatchers.IO, errorHandler, block)
    }

    private fun launchScoped(block: suspend CoroutineScope.() -> Unit): Job {
        return CoroutineLauncher.launch(this, "HomeActivity", onError = errorHandler, block = block)
    }

    /**
     * Works in two steps: the cached session is shown at once, and then the database result
     * replaces it. If the database has no account but the cache has one, the cached values stay on
     * screen; placeholders appear only when both are empty. At startup this runs from both
     * onCreate and onResume.
     */
    private fun loadSessionData() {
        SessionStore.load()?.let { bindSession(it) }
        launchScoped {
            val saved = withContext(Dispatchers.IO) { databaseHelper.getSavedAuth() }
            when {
                saved != null -> {
                    SessionStore.save(saved)
                    bindSession(saved)
                }
                // The cache is checked again at the moment the database read finishes, not before
                // the read started.
                SessionStore.load() == null -> {
                    showEmptySession()
                }
            }
        }
    }

    private fun bindSession(session: SavedAuth) {
        userText.text = session.username
        expirationText.text = formatExpiration(session.expDate)
    }

    private fun showEmptySession() {
        userText.text = "--"
        expirationText.text = "--/--/----"
    }

    /**
     * Numeric values are read as Unix seconds and turned into milliseconds. For example "86400"
     * becomes 86,400,000 ms, one day after the epoch, formatted dd/MM/yyyy in the default locale
     * and time zone. Null or blank gives the placeholder. Text that is not a number, and values of
     * zero or below, are returned unchanged, so "0" is shown as "0".
     */
    private fun formatExpiration(expDate: String?): String {
        if (expDate.isNullOrBlank()) return "--/--/----"
        val millis = expDate.toLongOrNull()
        if (millis == null || millis <= 0L) return expDate
        val date = Date(millis * 1000)
        return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date)
    }

    private fun showMacAddress() {
        val mac = MacAddressReader.read(this)
        // A blank result from MacAddressReader is shown as a dashed placeholder in MAC layout.
        macAddressText.text = if (mac.isBlank()) "--:--:--:--:--:--" else mac
    }

    /**
     * The text is set only when the package info is found. In both outcomes the view ends up
     * hidden.
     */
    private fun showVersion() {
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionText.text = "v${pInfo.versionName}"
            versionText.visibility = View.GONE
        } catch (_: Exception) {
            versionText.visibility = View.GONE
        }
    }

    /**
     * The ids are resolved here only to check that the filter is available. Just a boolean extra
     * goes into the intent, never the id list itself. An empty result shows a toast and opens the
     * unfiltered list.
     */
    private fun openLive(filterSports: Boolean) {
        val intent = Intent(this, LiveActivity::class.java)
        if (filterSports) {
            val excluded = NativeFilters.resolveIds(PanelService.getSportsIds(this))
            if (excluded.isEmpty()) {
                Toast.makeText(
                    this,
                    "Filtro de esportes indisponível. Exibindo todos os canais.",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                intent.putExtra("extra_filter_sports", true)
            }
        }
        startActivity(intent)
    }

    private fun openKids() {
        startActivity(Intent(this, KidsActivity::class.java))
    }

    private fun openSports() {
        startActivity(Intent(this, SportActivity::class.java))
    }

    /**
     * Opens the same SeriesActivity as the series tile, adding the novelas flag only when
     * NativeFilters resolves at least one id.
     */
    private fun openNovelas() {
        val intent = Intent(this, SeriesActivity::class.java)
        val excluded = NativeFilters.resolveIds(PanelService.getNovelasIds(this))
        if (excluded.isEmpty()) {
            Toast.makeText(
                this,
                "Filtro de novelas indisponível. Exibindo todas as séries.",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            intent.putExtra("extra_filter_novelas", true)
        }
        startActivity(intent)
    }

    private fun triggerManualRefresh() {
        // Returns before touching any view if onCreate has not yet created the database helper.
        if (!::databaseHelper.isInitialized) return
        // The button is disabled so repeated taps cannot start several syncs at once. It is
        // re-enabled when reading the account fails, on the no-account path below or in the
        // syncLauncher callback.
        updateLayout.isEnabled = false
        progressBar.visibility = View.VISIBLE
        launchScoped {
            // A failed read restores the progress bar and button and then rethrows, so
            // CoroutineLauncher's error handler still shows the error toast.
            val hasAuth = try {
                withContext(Dispatchers.IO) { databaseHelper.getSavedAuth() }
            } catch (e: Exception) {
                progressBar.visibility = View.GONE
                updateLayout.isEnabled = true
                throw e
            }
            // With no saved account there is nothing to sync, so the controls are restored here
            // because syncLauncher will never be called.
            if (hasAuth == null) {
                progressBar.visibility = View.GONE
                updateLayout.isEnabled = true
                Toast.makeText(
                    this@HomeActivity,
                    "Nenhuma conta ativa para atualizar",
                    Toast.LENGTH_SHORT
                ).show()
                return@launchScoped
            }
            // Both full-sync extras are set, and the outcome comes back through the syncLauncher
            // callback.
            val intent = Intent(this@HomeActivity, MainActivity::class.java).apply {
                putExtra("extra_manual_full_sync", true)
                putExtra("extra_force_full_refresh", true)
            }
            syncLauncher.launch(intent)
        }
    }

    private fun showExitDialog() {
        // Skipped while finishing so that no dialog is attached to a window that is going away.
        if (isFinishing) return

        // Inflated without a parent because the dialog supplies the container. The root's layout
        // params are ignored.
        val dialogView = layoutInflater.inflate(R.layout.dialog, null)
        dialogView.findViewById<TextView?>(R.id.myTextView)?.text =
            "Deseja realmente sair do aplicativo?"
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogFullScreen)
            .setView(dialogView)
            .setCancelable(true)
            .create()
        // The buttons are looked up as nullable. If the layout lacks them, the dialog can still be
        // closed by back or an outside tap because it is cancelable.
        dialogView.findViewById<Button?>(R.id.button)?.setOnClickListener {
            dialog.dismiss()
        }
        dialogView.findViewById<Button?>(R.id.buttonExit)?.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    private fun showErrorToast() {
        Toast.makeText(this, "Não foi possível concluir a ação. Tente novamente.", Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Cancels the lifecycle scope with a message such as "HomeActivity-destroy", so cancelled
     * coroutines carry the reason. Any exception is swallowed.
     */
    private fun cancelScope(reason: String) {
        try {
            lifecycleScope.coroutineContext.cancel(CancellationException("HomeActivity-$reason"))
        } catch (_: Exception) {
            // Ignore
        }
    }

    /**
     * Runs only if onCreate got as far as creating the helper. Flush runs before close, and errors
     * are swallowed so onDestroy always completes.
     */
    private fun closeDatabase() {
        try {
            if (::databaseHelper.isInitialized) {
                databaseHelper.flush()
                databaseHelper.close()
            }
        } catch (_: Exception) {
            // Ignore
        }
    }

    override fun onResume() {
        super.onResume()
        adWebView?.onResume()
        // Reloading on every resume makes account changes made in other screens show when the user
        // comes back.
        loadSessionData()
    }

    override fun onPause() {
        // Pausing the WebView before super.onPause, and resuming it after super.onResume, keeps
        // the ad page paused exactly while the activity is not in the foreground.
        adWebView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelScope("destroy")
        closeDatabase()
    }

    /**
     * The default argument is evaluated on each call, so a logo file replaced through PanelService
     * is picked up the next time this runs. A null file is passed on to ImageLoader as is.
     */
    private fun loadLogo(localFile: File? = PanelService.getLogoFile(this)) {
        logoImageView?.let { ImageLoader.load(it, this, localFile) }
    }

    private fun setupAdWebView() {
        val webView = adWebView ?: return

        // Referencing the object forces its class initialization. If that throws, runCatching
        // catches it, and ads are then disabled for this activity by hiding the view and clearing
        // the field.
        if (runCatching { IntegrationGuard }.isFailure) {
            webView.visibility = View.GONE
            adWebView = null
            Toast.makeText(this, "An?ncios desativados neste dispositivo", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            webView.setBackgroundColor(Color.TRANSPARENT)

            // JavaScript is required for the injected script below. Wide viewport with overview
            // mode fits the page to the view width, and all zoom is turned off.
            webView.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                cacheMode = WebSettings.LOAD_DEFAULT
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
            }

            webView.isHorizontalScrollBarEnabled = false
            webView.isVerticalScrollBarEnabled = false

            // The endpoint is handed only to the client. This method never calls loadUrl itself;
            // it relies on attach, which is called after the client is installed.
            val adUrl = HorizonRegistry.getAllAdsEndpoint(this)
            webView.webViewClient = object : FallbackWebViewClient(this@HomeActivity, adUrl) {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // After each page load, the script adds a fixed viewport tag and removes body
                    // margins, padding and overflow, so the page fills the view without scrolling,
                    // matching the disabled scroll bars. Every finished load appends one more meta
                    // tag.
                    view?.evaluateJavascript(
                        """
                        (function() {
                            var meta = document.createElement('meta');
                            meta.name = 'viewport';
                            meta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no';
                            document.getElementsByTagName('head')[0].appendChild(meta);
                            document.body.style.margin = '0';
                            document.body.style.padding = '0';
                            document.body.style.overflow = 'hidden';
                        })();
                    """.trimIndent(),
                        null
                    )
                }
            }
            (webView.webViewClient as FallbackWebViewClient).attach(webView)
        } catch (_: Throwable) {
            // Ignorar falhas de WebView
        }

    }

    private fun applySecureWindow() {
        WindowHelper.applySecure(window)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    /**
     * Returns false only for providers 3 and 8. Provider 8 otherwise uses the default homex
     * layout.
     */
    private fun shouldShowAdWebView(): Boolean {
        return providerType != 3 && providerType != 8
    }

}
