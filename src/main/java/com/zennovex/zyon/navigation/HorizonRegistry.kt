/*
 * Builds the provider's endpoint addresses from one base. The base is read on every call, so a
 * changed base_url applies from the next request.
 */
package com.zennovex.zyon.navigation

import android.content.Context
import com.zennovex.zyon.R

/**
 * The provider's web endpoints (configuration, ad banner, sport agenda), under one base URL: the
 * "base_url" setting of the "horizon" preferences, or R.string.horizon_base_url when unset.
 */
object HorizonRegistry {
    /**
     * Trailing slashes are dropped so each appended path has a single separator.
     */
    private fun base(context: Context) =
        (context.getSharedPreferences("horizon", Context.MODE_PRIVATE).getString("base_url", null)
            ?: context.getString(R.string.horizon_base_url)).trimEnd('/')

    fun getConfigEndpoint(context: Context) = base(context) + "/config.json"
    fun getAllAdsEndpoint(context: Context) = base(context) + "/ads.html"
    fun getSportEndpoint(context: Context) = base(context) + "/sport.html"
}
