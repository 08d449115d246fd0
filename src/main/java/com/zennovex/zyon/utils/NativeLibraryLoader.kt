package com.zennovex.zyon.utils

import android.content.Context

/**
 * Loads the app's native library, libzyon (PlayerManager's nativeIsVodUrl and
 * nativeSelectStreamUrl). The JVM binds a library to one class loader; loading it again from the
 * same one is a no-op.
 */
object NativeLibraryLoader {
    fun load(context: Context) {
        System.loadLibrary("zyon")
    }
}
