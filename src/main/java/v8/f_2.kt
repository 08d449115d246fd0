package v8

import android.content.Context

/**
 * Loads the app's native library, libzyon (PlayerManager's nativeIsVodUrl and
 * nativeSelectStreamUrl). The JVM binds a library to one class loader; loading it again from the
 * same one is a no-op.
 */
class f_2 {
    companion object a {
        fun f(context: Context) {
            System.loadLibrary("zyon")
        }
    }
}
