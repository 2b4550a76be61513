/*
 * Checks SoundManager on managers built with a null canvas: players 0, 2 and 3 hold the menu
 * music, enemy-die and punch clips. The tests cover dropping clips while one plays, skipping a
 * sound with no clip, and a failed load.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/**
 * SoundManager's rules, on a manager of its own.
 */
public class SoundManagerTest {
    private SoundManager sound;

    @After
    public void tearDown() {
        // Only stops when the load worked, since the failed-load test leaves every player null.
        if (this.sound.players[0] != null) {
            this.sound.stopAll();
        }
    }

    @Test
    public void clipAskedForDuringTheLastOnesLengthIsDroppedUnlessMoreThanThreeWait() throws Exception {
        this.sound = new SoundManager(null);
        this.sound.stopAll();
        Player[] players = this.sound.players;
        this.sound.playMenuMusic();
        Phone.waitFor(() -> players[0].getState() == Player.STARTED);
        // Three waiting after one is taken: all are dropped while the menu music's length runs.
        synchronized (this.sound) {
            this.sound.playEnemyDieSound();
            this.sound.playPunchSound();
            this.sound.playPunchSound();
            this.sound.playPunchSound();
        }
        // Gives a wrongly accepted clip time to start.
        Thread.sleep(150);
        assertEquals(Player.STARTED, players[0].getState());
        assertNotEquals(Player.STARTED, players[2].getState());
        // Four waiting: stopAll stops the music and opens the gate, so the one taken plays.
        synchronized (this.sound) {
            this.sound.playEnemyDieSound();
            for (int i = 0; i < 4; i++) {
                this.sound.playPunchSound();
            }
        }
        Phone.waitFor(() -> players[2].getState() == Player.STARTED);
        Thread.sleep(150);
        assertNotEquals(Player.STARTED, players[0].getState());
    }

    @Test
    public void soundWithNoClipIsSkippedAndTheNextOnePlays() {
        this.sound = new SoundManager(null);
        this.sound.stopAll();
        // Its players[3] starting shows the punch after it still plays.
        this.sound.playSound4();
        this.sound.playPunchSound();
        Phone.waitFor(() -> this.sound.players[3].getState() == Player.STARTED);
    }

    @Test
    public void failedLoadLeavesSoundDisabledAndEveryPlayerNull() {
        // soundPaths and soundEnabled are static and shared with the running game, so both are put
        // back in finally.
        String punch = SoundManager.soundPaths[3];
        SoundManager.soundPaths[3] = "/sound/missing.amr";
        try {
            this.sound = new SoundManager(null);
            assertFalse(GameCanvas.soundEnabled);
            for (int i = 0; i < this.sound.players.length; i++) {
                assertNull(this.sound.players[i]);
            }
        } finally {
            SoundManager.soundPaths[3] = punch;
            GameCanvas.soundEnabled = true;
        }
    }
}
