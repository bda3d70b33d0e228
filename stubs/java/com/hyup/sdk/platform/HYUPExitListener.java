package com.hyup.sdk.platform;

/**
 * Part of the HYUP stand-in.
 */
public interface HYUPExitListener {
    void onGameExit();
}
