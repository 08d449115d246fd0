package com.zennovex.zyon.utils

import android.content.Context

/** The active viewer profile, kept on the device; null while none is chosen. */
object ProfileStore {
    fun getActiveProfileId(context: Context): String? =
        context.getSharedPreferences("profiles", Context.MODE_PRIVATE).getString("active_profile_id", null)
}
