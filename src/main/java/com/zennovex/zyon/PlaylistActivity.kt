/*
 * The form's server, user and password are checked by the panel off the main thread, and the
 * accepted account is written to the database before control passes to MainActivity. The button
 * stays disabled while the request runs, so one tap makes one login. Any failure, whether from the
 * panel or from saving, ends in a toast carrying the exception message.
 */
package com.zennovex.zyon

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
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

/** The account form: an account the panel accepts is saved, then the launcher syncs and opens Home. */
class PlaylistActivity : AppCompatActivity() {
    private lateinit var edtServerUrl: EditText
    private lateinit var edtUsername: EditText
    private lateinit var edtPassword: EditText
    private lateinit var btnLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SignalTelemetryGuard.verify(this)
        WindowHelper.applySecure(window)
        setContentView(R.layout.activity_playlist)
        ActivityWindowUtils.setup(this)

        edtServerUrl = findViewById(R.id.edtServerUrl)
        edtUsername = findViewById(R.id.edtUsername)
        edtPassword = findViewById(R.id.edtPassword)
        btnLogin = findViewById(R.id.btnLogin)
        // Every tap re-reads the fields, so edits made after a failed attempt take effect.
        btnLogin.setOnClickListener { login() }
    }

    private fun login() {
        val server = edtServerUrl.text.toString().trim()
        val username = edtUsername.text.toString().trim()
        // The password is not trimmed, unlike the server and user, so leading or trailing spaces
        // are sent as typed.
        val password = edtPassword.text.toString()
        // Empty fields stop the login before any network call; a server made only of spaces counts
        // as empty after trim.
        if (server.isEmpty() || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_SHORT).show()
            return
        }
        // Disabled before the coroutine starts, so repeated taps cannot start a second login.
        btnLogin.isEnabled = false
        CoroutineLauncher.launchGuarded(this, "PlaylistActivity") {
            val result = withContext(Dispatchers.IO) {
                // saveAuth runs inside runCatching, so a failed save is reported like a rejected
                // login and MainActivity is not opened.
                runCatching {
                    PanelService(this@PlaylistActivity, AppDatabase.getInstance(this@PlaylistActivity))
                        .login(server, username, password)
                        .also { AppDatabase.getInstance(this@PlaylistActivity).saveAuth(it) }
                }
            }
            // Re-enabled on both outcomes; on success the activity finishes right after.
            btnLogin.isEnabled = true
            result.onSuccess {
                // The session store receives the same account that was just saved to the database.
                SessionStore.save(it)
                // MainActivity finds the saved account, syncs the catalog and opens Home.
                startActivity(Intent(this@PlaylistActivity, MainActivity::class.java))
                finish()
            }.onFailure {
                Toast.makeText(this@PlaylistActivity, getString(R.string.login_failed, it.message), Toast.LENGTH_LONG).show()
            }
        }
    }
}
