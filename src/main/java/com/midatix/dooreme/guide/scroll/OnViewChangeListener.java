/*
 * Single-method callback that passes its implementer one int value.
 */
package com.midatix.dooreme.guide.scroll;

public interface OnViewChangeListener {
	public abstract void OnViewChange(int view);
}
