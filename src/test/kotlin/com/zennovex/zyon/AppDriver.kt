package com.zennovex.zyon

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennovex.zyon.services.SessionStore
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Stubs

/** Drives the app as a user would under Robolectric: launches screens, follows the ones they start, reads texts. */
object AppDriver {
    const val USER = "demo"
    const val PASSWORD = "demo123"

    val app get() = RuntimeEnvironment.getApplication()

    /** A fresh install whose provider setting points at the stand-ins; returns the panel URL. */
    fun freshInstall(): String {
        SessionStore.save(null)
        return Stubs.startFor(app).panel
    }

    fun idleUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    /** Like idleUntil, but lets the clock run (50 ms a step) so players and delayed work advance. */
    fun playUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /** The screen [from] starts next, launched as the system would. */
    fun next(from: Activity): Activity {
        var started: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity?.also { started = it } != null }
        val intent = started!!
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Launcher, account form and sync, as on a first start: returns the home screen. */
    fun signIn(): HomeActivity {
        val panel = freshInstall()
        val form = next(launch(MainActivity::class.java))
        form.findViewById<EditText>(R.id.edtServerUrl).setText(panel)
        form.findViewById<EditText>(R.id.edtUsername).setText(USER)
        form.findViewById<EditText>(R.id.edtPassword).setText(PASSWORD)
        form.findViewById<View>(R.id.btnLogin).performClick()
        return next(next(form)) as HomeActivity
    }

    /** The cards a list shows, laid out on a large screen. */
    fun cards(list: RecyclerView): List<View> {
        list.measure(
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 4000, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun titles(list: RecyclerView) = cards(list).map { it.findViewById<TextView>(R.id.txtCardTitle).text.toString() }

    fun card(list: RecyclerView, title: String) = cards(list).first {
        it.findViewById<TextView>(R.id.txtCardTitle).text.toString() == title
    }

    /** Every text and hint the screen shows, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is EditText -> listOf(view.text.toString().ifEmpty { "[${view.hint}]" })
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
