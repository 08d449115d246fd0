package com.zennovex.zyon

import com.zennovex.zyon.models.VodStream

internal class LoadVodDetailsShowC(
    private val activity: VodActivity,
    private val stream: VodStream
) {
    /**
     * Same call as LoadVodDetailsShowB, with only the stream passed.
     */
    fun execute() {
        activity.showVodDetails(stream)
    }
}
