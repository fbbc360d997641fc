/*
 * Checks that addPlayingAndStopOthers runs the stop callback of each player already in the
 * currently playing list, and leaves only the new one there.
 */
package com.evdedex.infra.controller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayingAudioManagerTest {

    @Test
    public void addingOneStopsAllThatArePlaying() {
        List<String> stopped = new ArrayList<>();
        PlayingAudioManager manager = new PlayingAudioManager();
        manager.addPlayingAndStopOthers(() -> stopped.add("a"));
        // b goes straight into the list, without stopping anything, so two players are in it
        // before c is added.
        manager.getCurrentlyPlaying().add(() -> stopped.add("b"));

        manager.addPlayingAndStopOthers(() -> stopped.add("c"));

        assertEquals(2, stopped.size());
        assertEquals(1, manager.getCurrentlyPlaying().size());
    }
}
