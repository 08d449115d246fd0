package com.zennovex.zyon.utils

import android.app.Activity
import android.widget.Toast
import com.zennovex.zyon.R
import com.zennovex.zyon.database.AppDatabase
import com.zennovex.zyon.models.SavedAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The saved account, read off the main thread; without one the screen says so and closes. */
suspend fun Activity.savedAuthOrClose(): SavedAuth? {
    val auth = withContext(Dispatchers.IO) { AppDatabase.getInstance(this@savedAuthOrClose).getSavedAuth() }
    if (auth == null) {
        Toast.makeText(this, R.string.no_saved_account, Toast.LENGTH_SHORT).show()
        finish()
    }
    return auth
}
