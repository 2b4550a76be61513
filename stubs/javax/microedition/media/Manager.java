package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

/**
 * Stand-in for the phone's media manager (see Player): a MIDI clip plays through Java's own
 * sequencer and synthesizer; an AMR clip, which nothing here decodes, is timed from its AMR-NB
 * frames and plays silently.
 */
public final class Manager {
    /** Payload bytes of an AMR-NB frame, by the frame type in bits 3 to 6 of its first byte. */
    private static final int[] AMR_FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        // A null type throws NullPointerException here, whereas MMAPI's createPlayer accepts null
        // and works the type out.
        if (type.equals("audio/amr")) {
            if (data.length < 6 || !new String(data, 0, 6, "ISO-8859-1").equals("#!AMR\n")) {
                throw new MediaException("not an AMR-NB clip");
            }
            int frames = 0;
            for (int i = 6; i < data.length; i += 1 + AMR_FRAME_SIZES[(data[i] >> 3) & 15]) {
                frames++;
            }
            return new Clip(null, frames * 20000L);
        }
        try {
            Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
            return new Clip(sequence, sequence.getMicrosecondLength());
        } catch (Exception e) {
            throw new MediaException("can't open the clip: " + e);
        }
    }

    /** One clip; sequence is null for a silent one. */
    private static final class Clip implements Player, MetaEventListener {
        private final Sequence sequence;
        private final long duration;
        private Sequencer sequencer;
        private int loopCount = 1;
        private long startedAt;
        private volatile int state = 100;

        Clip(Sequence sequence, long duration) {
            this.sequence = sequence;
            this.duration = duration;
        }

        public void realize() throws MediaException {
            if (this.sequence != null && this.sequencer == null) {
                try {
                    // Connected to the default synthesizer, which opens with it.
                    this.sequencer = MidiSystem.getSequencer();
                    this.sequencer.open();
                    this.sequencer.setSequence(this.sequence);
                    this.sequencer.addMetaEventListener(this);
                } catch (Exception e) {
                    throw new MediaException("can't open the clip: " + e);
                }
            }
            this.state = PREFETCHED;
        }

        public void start() throws MediaException {
            realize();
            if (this.sequencer != null) {
                this.sequencer.setLoopCount(this.loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : this.loopCount - 1);
                this.sequencer.start();
            }
            this.startedAt = System.currentTimeMillis();
            this.state = STARTED;
        }

        public void stop() {
            if (this.sequencer != null) {
                this.sequencer.stop();
            }
            this.state = PREFETCHED;
        }

        /** The end of the last loop: the clip is back at its start, ready to play again. */
        public void meta(MetaMessage message) {
            if (message.getType() == 47) {
                this.sequencer.setTickPosition(0);
                this.state = PREFETCHED;
            }
        }

        public long setMediaTime(long now) {
            if (this.sequencer != null) {
                this.sequencer.setMicrosecondPosition(now);
            }
            return now;
        }

        public long getDuration() {
            return this.duration;
        }

        public void setLoopCount(int count) {
            // Takes any count, even 0 or while started, whereas MMAPI's Player throws for both.
            this.loopCount = count;
        }

        public int getState() {
            // A silent clip ends once its loops' time has passed.
            if (this.sequencer == null && this.state == STARTED && this.loopCount > 0
                    && System.currentTimeMillis() >= this.startedAt + this.loopCount * this.duration / 1000) {
                this.state = PREFETCHED;
            }
            return this.state;
        }
    }
}
