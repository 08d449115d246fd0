package com.zennovex.zyon.utils

/**
 * Touching this object loads the native library the integrations rest on; on a device where it
 * cannot load, the initializer fails and the caller turns those integrations off.
 */
object IntegrationGuard {
    init {
        System.loadLibrary("zyon")
    }
}
