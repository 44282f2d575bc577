/*
 * Callbacks a study card uses for swipes, sound playback and flipping.
 */
package com.veldaza.v2020.ldgengvoca.view;

public interface VocaViewListener {
    void swipeUp();

    void swipeDown();

    void playSound(String path, int viewType, int seq, int playCount, OnPlayCompletedListener listener);

    void clickFlip();
}
