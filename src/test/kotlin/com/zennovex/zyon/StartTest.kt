/*
 * Checks the first-start path: signing in, the home header and the synced catalogue, the account
 * form's refusals, and a manual sync from the update tile reporting both success and failure.
 */
package com.zennovex.zyon

import android.view.View
import android.widget.EditText
import com.zennovex.zyon.AppDriver.USER
import com.zennovex.zyon.AppDriver.idleUntil
import com.zennovex.zyon.AppDriver.launch
import com.zennovex.zyon.AppDriver.next
import com.zennovex.zyon.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartSignsInSyncsAndOpensHome() {
        val home = AppDriver.signIn()
        idleUntil { home.findViewById<android.widget.TextView>(R.id.usu).text == USER }
        // The usu view must show USER and dat the date 31/12/2030 once the first sync is done.
        assertEquals("31/12/2030", home.findViewById<android.widget.TextView>(R.id.dat).text.toString())
        val db = AppDatabase.getInstance(home)
        // A limit of 100 is above both counts, so the sizes are the full stored totals of 7 live
        // entries and 30 movies.
        assertEquals(7, db.searchLive(USER, "", 100).size)
        assertEquals(30, db.searchVod(USER, "", 100).size)
    }

    @Test
    fun accountFormRefusesEmptyFieldsAndWrongPassword() {
        val panel = AppDriver.freshInstall()
        val form = next(launch(MainActivity::class.java))
        assertTrue(form is PlaylistActivity)
        form.findViewById<EditText>(R.id.edtServerUrl).setText(panel)
        form.findViewById<EditText>(R.id.edtUsername).setText(USER)
        // No password has been entered yet, so the form refuses before contacting the server.
        form.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals("Preencha servidor, usuário e senha", ShadowToast.getTextOfLatestToast())

        form.findViewById<EditText>(R.id.edtPassword).setText("wrong")
        form.findViewById<View>(R.id.btnLogin).performClick()
        // A wrong password fails only after the request returns, so the test waits for the toast;
        // the form then stays open and no auth is saved.
        idleUntil { ShadowToast.getTextOfLatestToast().startsWith("Não foi possível entrar") }
        assertFalse(form.isFinishing)
        assertNull(AppDatabase.getInstance(form).getSavedAuth())
    }

    @Test
    fun updateTileResyncsAndReportsSuccess() {
        val home = AppDriver.signIn()
        home.findViewById<View>(R.id.updatelayout).performClick()
        // next must return the sync screen started by the tile; waiting for it to finish lets its
        // result code and intent be read from the shadow.
        val sync = next(home)
        idleUntil { sync.isFinishing }
        val result = org.robolectric.Shadows.shadowOf(sync)
        assertEquals(android.app.Activity.RESULT_OK, result.resultCode)
        assertEquals("Atualizado com sucesso", result.resultIntent.getStringExtra("extra_sync_message"))
        assertTrue(result.resultIntent.getBooleanExtra("extra_sync_success", false))
    }

    @Test
    fun failedManualSyncReturnsFailureWithItsMessage() {
        val home = AppDriver.signIn()
        val db = AppDatabase.getInstance(home)
        // Appending /gone to the saved server URL makes the panel answer 404, so the manual sync
        // finishes cancelled, with the HTTP status in its message.
        db.saveAuth(db.getSavedAuth()!!.let { it.copy(serverUrl = it.serverUrl + "/gone") })
        home.findViewById<View>(R.id.updatelayout).performClick()
        val sync = next(home)
        idleUntil { sync.isFinishing }
        val result = org.robolectric.Shadows.shadowOf(sync)
        assertEquals(android.app.Activity.RESULT_CANCELED, result.resultCode)
        assertFalse(result.resultIntent.getBooleanExtra("extra_sync_success", true))
        assertTrue(result.resultIntent.getStringExtra("extra_sync_message")!!.startsWith("Falha ao atualizar: HTTP 404"))
    }
}
