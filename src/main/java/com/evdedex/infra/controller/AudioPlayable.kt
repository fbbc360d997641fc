package com.evdedex.infra.controller

/** An audio item that PlayingAudioManager can stop. */
interface AudioPlayable {

    /**
     * Stops this item's playback. What stopping means is up to each implementer.
     */
    fun stop()
}
