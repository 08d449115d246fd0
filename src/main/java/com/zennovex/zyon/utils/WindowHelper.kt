package com.zennovex.zyon.utils

import android.view.Window
import android.view.WindowManager

/** Keeps the window's content out of screenshots and screen recordings. */
object WindowHelper {
    fun applySecure(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
