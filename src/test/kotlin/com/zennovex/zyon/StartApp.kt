/*
 * Runs as a JUnit test under Robolectric so the screens can be opened and inspected without a
 * device, writing their texts to standard error.
 */
package com.zennovex.zyon

import android.app.Activity
import android.view.View
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: starts the stand-ins, launches the launcher activity on a fresh install and
 * prints the texts of each screen it leads to. With -Dzyon.login=user:password it also signs in to
 * the stand-in panel. Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun show(screen: Activity) {
        System.err.println("== ${screen.javaClass.simpleName}")
        AppDriver.texts(screen).forEach { System.err.println("   $it") }
    }

    @Test
    fun start() {
        val panel = AppDriver.freshInstall()
        val launcher = AppDriver.launch(MainActivity::class.java)
        show(launcher)
        var screen = AppDriver.next(launcher)
        show(screen)
        // Without the zyon.login property it stops after the first two screens. The value splits
        // at its first colon into user name and password, so a password may itself contain colons.
        val login = System.getProperty("zyon.login") ?: return
        screen.findViewById<EditText>(R.id.edtServerUrl).setText(panel)
        screen.findViewById<EditText>(R.id.edtUsername).setText(login.substringBefore(':'))
        screen.findViewById<EditText>(R.id.edtPassword).setText(login.substringAfter(':'))
        screen.findViewById<View>(R.id.btnLogin).performClick()
        // After login it moves two screens further, then waits until no text still reads -- before
        // printing.
        screen = AppDriver.next(AppDriver.next(screen))
        AppDriver.idleUntil { AppDriver.texts(screen).none { it == "--" } }
        show(screen)
    }
}
