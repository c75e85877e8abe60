package com.norrenor.echoes.gameplay.tsunami;

/**
 * Lifetime phase of a tsunami, saved by ordinal. WARNING and CRESTING build the
 * wave at its origin, ROLLING moves it, DISSIPATING and EVAPORATING wind it down
 * and drain the water it placed.
 */
public enum TsunamiPhase {
    /**
     * The saved ordinal is the position here, so inserting or reordering constants changes what
     * stored waves load as.
     */
    WARNING,
    CRESTING,
    ROLLING,
    DISSIPATING,
    EVAPORATING;

    /**
     * An index outside the enum range falls back to EVAPORATING, so an unreadable wave is
     * cleaned up instead of flooding.
     */
    public static TsunamiPhase byOrdinal(int o) {
        TsunamiPhase[] all = values();
        return (o < 0 || o >= all.length) ? EVAPORATING : all[o];
    }
}
