package com.selmemex.smart_movement.main.basefragment;

/**
 * Back key of the shown settings page. MainActivity hands the key to the listener it holds (see
 * KeyDownBaseFragment) instead of handling it itself.
 */
public interface KeyDownListener {
	void onKeyDown();
}
