package com.zennovex.zyon.utils

object NativePlaybackUtils {
    /** The next of [count] aspect modes, back to the first after the last. */
    fun nextAspectRatioIndex(index: Int, count: Int): Int = if (count <= 0) 0 else (index + 1) % count

    /** mm:ss, or h:mm:ss from one hour on. */
    fun formatTime(ms: Long): String {
        val total = ms.coerceAtLeast(0) / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }
}
