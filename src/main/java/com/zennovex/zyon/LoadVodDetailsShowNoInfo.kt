/*
 * Shows the catalog's own facts for a movie when the details response arrived without an info
 * block.
 */
package com.zennovex.zyon

import com.zennovex.zyon.models.VodStream

internal class LoadVodDetailsShowNoInfo(
    private val activity: VodActivity,
    private val stream: VodStream
) {
    /**
     * Same call as LoadVodDetailsShowFailed, with only the stream passed.
     */
    fun execute() {
        activity.showVodDetails(stream)
    }
}
