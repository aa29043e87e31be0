package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, a device's player that no registry serves. It keeps the
 * state that the calls set and plays nothing.
 */
public class Sound {
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int RELEASED = 2;

    private byte[] data;
    private final int type;
    private int loops;
    private int state = STOPPED;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /** A loop count of 0 repeats without end. */
    public void play(int loops) {
        if (state != RELEASED) {
            this.loops = loops;
            state = PLAYING;
        }
    }

    public void stop() {
        if (state == PLAYING) {
            state = STOPPED;
        }
    }

    public void resume() {
        if (state == STOPPED) {
            state = PLAYING;
        }
    }

    public void release() {
        data = null;
        state = RELEASED;
    }
}
