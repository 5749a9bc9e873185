package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret Native engine's player interface.
 */
public interface INativePlayer {
    /** What the app registers to receive one of the game's messages. */
    interface INativeInterface {
        void callback(String message);
    }
}
