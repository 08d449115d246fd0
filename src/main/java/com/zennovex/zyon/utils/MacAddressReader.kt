package com.zennovex.zyon.utils

import android.content.Context
import java.net.NetworkInterface

/** The hardware address of the device's first network interface that has one, blank when none. */
object MacAddressReader {
    fun read(context: Context): String = runCatching {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { !it.isLoopback }
            .firstNotNullOfOrNull { it.hardwareAddress?.takeIf { mac -> mac.size == 6 } }
            ?.joinToString(":") { "%02X".format(it) }
    }.getOrNull() ?: ""
}
