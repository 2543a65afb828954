/*
 * Stand-in for the Nokia UI API's tone player, which no package registry serves: it keeps the
 * state that MusicPlayer reads and plays nothing. On a Nokia phone the phone's own class is used
 * instead.
 */
package com.nokia.mid.sound;

public class Sound {

    private static final int PLAYING = 0;
    private static final int STOPPED = 1;

    private int state = STOPPED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        state = STOPPED;
    }

    public void play(int loop) {
        state = PLAYING;
    }

    public void stop() {
        state = STOPPED;
    }

    public void setGain(int gain) {
    }

    public int getState() {
        return state;
    }
}
