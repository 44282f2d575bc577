package com.veldaza.v2020.ldgengvoca.view;

/**
 * Single callback; viewType is whatever value the caller passes in.
 */
public interface OnPlayCompletedListener {
	public abstract void onPlayCompleted(int viewType);
}
