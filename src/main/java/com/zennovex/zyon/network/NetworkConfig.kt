/*
 * Builds the User-Agent from the given name, the Android release and the device model.
 */
package com.zennovex.zyon.network

import android.os.Build

object NetworkConfig {
    fun buildUserAgent(name: String) = "$name (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}
