package com.veldaza.v2020.ldgengvoca.view;

/**
 * Single callback; it gets how many plays remain before the card blinks.
 */
public interface OnPlayCompletedListener {
	public abstract void onPlayCompleted(int remainedPlayCountToBlink);
}
