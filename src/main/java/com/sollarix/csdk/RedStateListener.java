/*
 * Callbacks through which the game hears of the red-packet activity's state and its packet counts.
 */
package com.sollarix.csdk;

/**
 * The red-packet activity: onRedState with the user's token when the role takes part, then each
 * count of packets available.
 */
public interface RedStateListener {
    void onRedAvailable(int available);

    void onRedState(String token);
}
