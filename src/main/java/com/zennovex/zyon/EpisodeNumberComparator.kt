/*
 * Orders series episodes by ascending episode number, using Kotlin's compareValues.
 */
package com.zennovex.zyon

import com.zennovex.zyon.models.SeriesEpisode

class EpisodeNumberComparator : Comparator<SeriesEpisode> {
    override fun compare(a: SeriesEpisode, b: SeriesEpisode): Int {
        return compareValues(a.episodeNumber, b.episodeNumber)
    }
}
