/*
 * Builds a movie's playback address from the account and from the stream's id and extension. A
 * trailing slash on the server is dropped so the path has a single separator.
 */
package com.zennovex.zyon.navigation

import android.content.Context

object DeltaStreamMux {
    /** The panel's movie file: <server>/movie/<user>/<password>/<id>.<ext>. */
    fun buildVodStreamUrl(
        context: Context, serverUrl: String, username: String, password: String, streamId: String, extension: String
    ) = "${serverUrl.trimEnd('/')}/movie/$username/$password/$streamId.$extension"
}
