/*
 * Plays short audio clips on a background thread fed by a queue of requests. The constructor loads
 * one player per resource path, and any load failure turns sound off without starting the thread.
 * The public play methods append a clip index while holding the object lock and wake the thread.
 * The thread takes requests in order, clears a backlog of more than three, and hands each index to
 * playClip. playClip enforces a time gate from the static start time and duration, so requests
 * that arrive while a clip is still playing are dropped.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound manager for J2ME version
 */
public final class SoundManager implements Runnable {
    public static final String[] soundPaths = {
        "/sound/menu.mid",
        "/sound/levelup.mid",
        "/sound/enemydie.mid",
        "/sound/punch.amr"
    };
    public Player[] players;
    private GameCanvas canvas;
    /**
     * Pending clip indices, stored as Integer objects and accessed while holding this object's
     * lock.
     */
    private Vector queue;
    private boolean running;
    /**
     * Index of the last player started, or -1 when none has been started. playClip stops that
     * player before starting another.
     */
    private int currentIndex;
    /**
     * Static time gate shared by every instance: a new clip is refused until startTime plus
     * soundDuration, in milliseconds, has passed.
     */
    public static long soundDuration = 0L;
    public static long startTime = 0L;

    public SoundManager(GameCanvas canvas) {
        this.players = new Player[soundPaths.length];
        this.canvas = canvas;
        this.queue = new Vector(11);

        loadPlayers();
    }

    private void loadPlayers() {
        try {
            for (int i = 0; i < this.players.length; i++) {
                System.out.println(">>"+i);
                InputStream is = getClass().getResourceAsStream(soundPaths[i]);
                // Index 3 is the only AMR resource and the rest are MIDI. realize is called here
                // so that this work is done at load time rather than on first play.
                Player mp = Manager.createPlayer(is, i==3? "audio/amr" : "audio/midi");
                mp.setLoopCount(1);
                mp.realize();
                this.players[i] = mp;
            }
            this.currentIndex = -1;
            this.running = true;
            // Sound is switched on only after every player has loaded.
            GameCanvas.soundEnabled = true;
            Thread t = new Thread(this);
            // Minimum priority keeps audio handling from competing with other threads.
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        } catch (Exception e) {
            System.out.println("err in loadPlayers>>" + e);
            GameCanvas.soundEnabled = false;
            // Any failure discards all players, including those that loaded, and no consumer
            // thread is started, so queued requests are never played.
            for (int i = 0; i < this.players.length; i++) {
                this.players[i] = null;
            }
            this.currentIndex = -1;
        }
    }

    /**
     * Play menu music (index 0)
     */
    public final synchronized void playMenuMusic() {
        if (GameCanvas.soundEnabled) {
            queue.addElement(new Integer(0));
            notify();
        }
    }

    /**
     * Play level up music (index 1)
     */
    public final synchronized void playLevelUpMusic() {
        if (GameCanvas.soundEnabled) {
            queue.addElement(new Integer(1));
            notify();
        }
    }

    /**
     * Play enemy die sound (index 2)
     */
    public final synchronized void playEnemyDieSound() {
        if (GameCanvas.soundEnabled) {
            queue.addElement(new Integer(2));
            notify();
        }
    }

    /**
     * Play punch sound (index 3)
     */
    public final synchronized void playPunchSound() {
        if (GameCanvas.soundEnabled) {
            queue.addElement(new Integer(3));
            notify();
        }
    }

    /**
     * Play sound 4
     */
    public final synchronized void playSound4() {
        if (GameCanvas.soundEnabled) {
            queue.addElement(new Integer(4));
            notify();
        }
    }

    /**
     * Play sound 5
     */
    public final synchronized void playSound5() {
        if (GameCanvas.soundEnabled) {
            queue.addElement(new Integer(5));
            notify();
        }
    }

    /**
     * Play sound 6
     */
    public final synchronized void playSound6() {
        if (GameCanvas.soundEnabled) {
            queue.addElement(new Integer(6));
            notify();
        }
    }

    /**
     * Plays one clip unless the previous one is still within its duration; such requests are
     * dropped, not deferred, as is an index with no player (4 to 6).
     */
    private void playClip(int index) {
        if (System.currentTimeMillis() < startTime + soundDuration) {
            return;
        }
        
        if (index < this.players.length && this.players[index] != null) {
            try {
                // Stops the previous clip so that only one player sounds at a time.
                if (this.currentIndex != -1) {
                    this.players[this.currentIndex].stop();
                }
                try {
                    this.players[index].setMediaTime(0L);
                } catch(Exception e1) {
                    System.out.println("err in playClip setMediaTime>>" + e1);
                }
                // getDuration reports microseconds, so dividing by 1000 gives milliseconds; a
                // value of 2,500,000 holds the gate closed for 2500 ms. An unknown duration (-1)
                // becomes 0 and leaves the gate open.
                soundDuration = this.players[index].getDuration() / 1000L;
                startTime = System.currentTimeMillis();
                if (index == 0) {
                    // The menu track loops without end, but the gate covers only one pass of it.
                    this.players[index].setLoopCount(-1);
                }
                this.players[index].start();
                this.currentIndex = index;
            } catch (Exception e) {
                System.out.println("err in playClip>>" + e);
            }
        }
    }

    public final void run() {
        Integer soundType = null;
        while (true) {
            synchronized (this) {
                try {
                    // The condition is checked again after every wake-up, since stopAll also calls
                    // notify while leaving the queue empty.
                    while (this.running && this.queue.isEmpty()) {
                        wait();
                    }
                    if (!this.running) {
                        return;
                    }
                    soundType = (Integer)this.queue.firstElement();
                    this.queue.removeElementAt(0);
                } catch (InterruptedException e) {
                    System.out.println("err in run>>" + e);
                }
            }
            // This check runs outside the lock. If more than three requests are still waiting
            // after one is taken, stopAll discards them, and the clip just taken still plays
            // because the gate has been reset.
            if (this.queue.size() > 3) {
                stopAll();
            }
            playClip(soundType.intValue());
        }
    }

    /**
     * Resetting the timing gate lets the next clip play at once.
     */
    public final synchronized void stopAll() {
        try {
            startTime = 0L;
            soundDuration = 0L;
            for (int i = 0; i < this.players.length; i++) {
                if (this.players[i].getState() == Player.STARTED) {
                    this.players[i].stop();
                }
            }
            // Pending requests are dropped, and notify wakes the consumer, which goes back to
            // waiting once it finds the queue empty.
            this.queue.removeAllElements();
            notify();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
