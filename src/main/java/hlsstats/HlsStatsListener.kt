/*
 * Receives HlsStatsCollector's readings: one per tick, then the last one when collection stops.
 */
package hlsstats

import playerstats.ExoPlayerStats

interface HlsStatsListener {
    fun onStatsUpdate(stats: ExoPlayerStats)

    fun onSessionEnded(finalStats: ExoPlayerStats)
}
