package com.evdedex.infra.controller

import com.evdedex.infra.log.AppLogger

class PlayingAudioManager
{
    companion object
    {
        private const val TAG = "PlayingAudioManager"
    }

    // A set, so adding the same playable twice keeps one entry. Membership depends on
    // AudioPlayable's equals and hashCode.
    val currentlyPlaying: MutableSet<AudioPlayable> = HashSet()

    // Only records the item. It never stops others, so callers go through addPlayingAndStopOthers.
    private fun addPlaying(audioPlayable: AudioPlayable)
    {
        AppLogger.d(TAG, "addPlaying: adding $audioPlayable")
        currentlyPlaying.add(audioPlayable)
        AppLogger.d(TAG, this.toString())
    }

    /**
     * Add an [AudioPlayable] and stop all others that might be currently playing
     * @param audioPlayable The added audio item to play
     */
    fun addPlayingAndStopOthers(audioPlayable: AudioPlayable)
    {
        AppLogger.d(TAG, "addPlayingAndStopOthers: adding $audioPlayable")
        // Others are stopped before the new item is added, so the new one is never stopped by this
        // call.
        stopAllCurrentlyPlaying()
        addPlaying(audioPlayable)
    }

    /**
     * Remove audio playable from this class management, does not stop its actual playing
     * @param audioPlayable The audio item to remove
     */
    fun removePlaying(audioPlayable: AudioPlayable)
    {
        AppLogger.d(TAG, "removePlaying: removing $audioPlayable")
        currentlyPlaying.remove(audioPlayable)
        AppLogger.d(TAG, this.toString())
    }

    /**
     * Remove and stop playing specific item
     * @param audioPlayable The added audio item to remove and stop playing
     */
    fun stopPlaying(audioPlayable: AudioPlayable)
    {
        AppLogger.d(TAG, "stopPlaying: stopping and removing $audioPlayable")
        // stop() runs before removal, because removePlaying alone leaves playback running.
        audioPlayable.stop()
        removePlaying(audioPlayable)
    }

    /**
     * Stop and remove all currently stored playables
     */
    fun stopAllCurrentlyPlaying()
    {
        currentlyPlaying.toList().forEach { stopPlaying(it) }
        AppLogger.d(TAG, this.toString())
    }

    override fun toString(): String
    {
        return "Currently in list ${currentlyPlaying.size} items. $currentlyPlaying"
    }
}
