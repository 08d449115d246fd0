/*
 * Keeps a stream together with its info response and hands both, unchanged, to the activity's
 * applyVodDetails when execute runs.
 */
package com.zennovex.zyon

import com.zennovex.zyon.models.VodInfoResponse
import com.zennovex.zyon.models.VodStream

internal class LoadVodDetailsApply(
    private val activity: VodActivity,
    private val stream: VodStream,
    private val response: VodInfoResponse
) {
    fun execute() {
        activity.applyVodDetails(stream, response)
    }
}
