/*
 * Keeps one stream and, on each execute call, opens the activity's VOD dialog for it.
 */
package com.zennovex.zyon

import com.zennovex.zyon.models.VodStream

internal class MaybeOpenPendingVodDialog(
    private val activity: VodActivity,
    private val stream: VodStream
) {
    fun execute() {
        activity.showVodDialog(stream)
    }
}
