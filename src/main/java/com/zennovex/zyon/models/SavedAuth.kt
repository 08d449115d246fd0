package com.zennovex.zyon.models

/** The account the app is signed in with; expDate is the panel's exp_date (seconds since the epoch). */
data class SavedAuth(
    val username: String,
    val password: String,
    val serverUrl: String,
    val expDate: String?
)
