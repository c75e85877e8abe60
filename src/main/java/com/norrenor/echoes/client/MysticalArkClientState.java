/*
 * Holds the client's view of the Mystical Ark effect: an active flag and a tick count in volatile
 * fields. update clamps negative counts to 0, and intensity is 1 when active and 0 otherwise.
 */
package com.norrenor.echoes.client;

public final class MysticalArkClientState {
    private static volatile boolean active = false;
    private static volatile int remainingTicks = 0;

    private MysticalArkClientState() {}

    public static void update(boolean active, int remainingTicks) {
        MysticalArkClientState.active = active;
        MysticalArkClientState.remainingTicks = Math.max(0, remainingTicks);
    }

    public static boolean isActive() {
        return active;
    }

    public static int remainingTicks() {
        return remainingTicks;
    }

    public static float intensity() {
        if (!active) {
            return 0.0f;
        }
        return 1.0f;
    }
}
