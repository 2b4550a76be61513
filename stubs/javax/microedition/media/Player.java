package javax.microedition.media;

/**
 * Stand-in for the phone's media player, put before MicroEmulator on the classpath (whose media
 * API can't play AMR, reports a MIDI clip's duration as 0 and closes a clip when it ends). Only
 * the members SoundManager calls; Manager.createPlayer makes them.
 */
public interface Player {
    int PREFETCHED = 300;
    int STARTED = 400;

    void realize() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    long setMediaTime(long now) throws MediaException;

    long getDuration();

    void setLoopCount(int count);

    int getState();
}
