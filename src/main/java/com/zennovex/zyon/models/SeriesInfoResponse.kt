package com.zennovex.zyon.models

/** The panel's get_series_info: episodes by season number. */
data class SeriesInfoResponse(val episodes: Map<String, List<SeriesEpisode>>?)
