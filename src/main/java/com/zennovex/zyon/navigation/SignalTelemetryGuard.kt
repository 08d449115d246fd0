/*
 * Checks that a screen belongs to this application's own package.
 */
package com.zennovex.zyon.navigation

import android.app.Activity

/** First check of every screen: the screen must be one of this app's own components. */
object SignalTelemetryGuard {
    fun verify(activity: Activity) {
        // check throws IllegalStateException with the component's name when the packages differ.
        check(activity.componentName.packageName == activity.applicationContext.packageName) {
            "Tela de outro aplicativo: ${activity.componentName}"
        }
    }
}
