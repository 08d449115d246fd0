package com.zennovex.zyon.utils

import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as launchIn

/** Starts work in a screen's lifecycle scope (cancelled with the screen); a failure is logged under its tag. */
object CoroutineLauncher {
    fun launch(
        owner: LifecycleOwner,
        tag: String,
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        onError: (Throwable) -> Unit = {},
        block: suspend CoroutineScope.() -> Unit
    ): Job = owner.lifecycleScope.launchIn(dispatcher + CoroutineExceptionHandler { _, error ->
        Log.e(tag, "Falha: ${error.message}", error)
        onError(error)
    }, block = block)

    /** On the main thread; a failure is only logged. */
    fun launchGuarded(owner: LifecycleOwner, tag: String, block: suspend CoroutineScope.() -> Unit): Job =
        launch(owner, tag, block = block)
}

fun LifecycleOwner.launch(
    tag: String,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    block: suspend CoroutineScope.() -> Unit
): Job = CoroutineLauncher.launch(this, tag, dispatcher, block = block)
