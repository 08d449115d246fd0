/*
 * The saved account is read off the main thread. Without an account the screen forwards to the
 * account form. With one, it runs a full catalog sync, turns any failure into a status message,
 * and then either opens Home or, in manual mode, hands the outcome back. A failed sync still
 * reaches Home, with a toast, so the user is never stuck on this screen.
 */
package com.zennovex.zyon

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.navigation.SignalTelemetryGuard
import com.zennovex.zyon.services.PanelService
import com.zennovex.zyon.services.SessionStore
import com.zennovex.zyon.utils.ActivityWindowUtils
import com.zennovex.zyon.utils.CoroutineLauncher
import com.zennovex.zyon.utils.WindowHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The launcher: with no saved account it opens the account form; with one it syncs the whole
 * catalog and opens the home menu. Started with extra_manual_full_sync it only syncs and returns
 * the outcome (extra_sync_success, extra_sync_message) to its caller.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        WindowHelper.applySecure(window)
        setContentView(R.layout.activity_main)
        ActivityWindowUtils.setup(this)

        // Both extras default to false, so a plain launch syncs without the forced refresh and
        // then opens Home.
        val manualSync = intent.getBooleanExtra("extra_manual_full_sync", false)
        val forceRefresh = intent.getBooleanExtra("extra_force_full_refresh", false)
        val status = findViewById<TextView>(R.id.txtStatus)
        CoroutineLauncher.launchGuarded(this, "MainActivity") {
            val database = AppDatabase.getInstance(this@MainActivity)
            // The account lookup runs on IO; a null result means no account was ever saved.
            val auth = withContext(Dispatchers.IO) { database.getSavedAuth() }
            if (auth == null) {
                // PlaylistActivity starts this screen again after a successful login, so the sync
                // runs then.
                startActivity(Intent(this@MainActivity, PlaylistActivity::class.java))
                finish()
                return@launchGuarded
            }
            status.setText(R.string.syncing)
            val error = withContext(Dispatchers.IO) {
                // syncAll's exception is captured as a value rather than thrown, so the code below
                // always runs and the error message feeds sync_failed.
                runCatching { PanelService(this@MainActivity, database).syncAll(auth, forceRefresh) }.exceptionOrNull()
            }
            val message = if (error == null) getString(R.string.sync_success) else getString(R.string.sync_failed, error.message)
            status.text = message
            // Manual mode returns RESULT_OK or RESULT_CANCELED with the same message shown in the
            // status text.
            if (manualSync) {
                setResult(
                    if (error == null) RESULT_OK else RESULT_CANCELED,
                    Intent().putExtra("extra_sync_success", error == null).putExtra("extra_sync_message", message)
                )
            } else {
                if (error != null) Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).show()
                // Only the path to Home calls SessionStore.save; a manual sync does not.
                SessionStore.save(auth)
                // NEW_TASK with CLEAR_TASK makes Home the only activity in a fresh task, so Back
                // cannot return to this screen.
                startActivity(
                    Intent(this@MainActivity, HomeActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
            // Runs on both paths; in manual mode the result set above reaches the caller once this
            // finishes.
            finish()
        }
    }
}
