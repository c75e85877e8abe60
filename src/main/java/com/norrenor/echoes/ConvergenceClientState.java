/*
 * Client-side timers for a short camera shake and a graded earthquake, raised through the begin
 * methods and counted down and read each tick by ConvergenceCameraHandler.
 */
package com.norrenor.echoes;

public final class ConvergenceClientState {
    public static int shakeTicksRemaining = 0;

    public static int earthquakeTicksRemaining = 0;
    public static int earthquakeIntensity = 0; // 1 low, 2 medium, 3 high
    public static int earthquakeInitialDuration = 0;

    private ConvergenceClientState() {}

    public static void beginShake(int ticks) {
        shakeTicksRemaining = Math.max(shakeTicksRemaining, ticks);
    }

    public static void beginEarthquake(int intensity, int ticks) {
        if (ticks <= 0) {
            return;
        }

        // Keep the strongest of the active and the new effect.
        if (intensity > earthquakeIntensity || ticks > earthquakeTicksRemaining) {
            // Each field grows on its own: intensity 3 with 10 ticks left, then intensity 1 for 40
            // ticks, gives intensity 3 for 40 ticks.
            earthquakeIntensity = Math.max(earthquakeIntensity, intensity);
            earthquakeTicksRemaining = Math.max(earthquakeTicksRemaining, ticks);
            earthquakeInitialDuration = Math.max(earthquakeInitialDuration, ticks);
        }
    }
}
