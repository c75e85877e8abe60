/*
 * Four eruption stages, ordered from DORMANT to ERUPTING.
 */
package com.norrenor.echoes.gameplay.volcano;

public enum VolcanoPhase {
    DORMANT,
    ACTIVE,
    UNSTABLE,
    ERUPTING;

    /**
     * Out-of-range ordinals, such as -1 or 4, fall back to DORMANT.
     */
    public static VolcanoPhase byOrdinal(int o) {
        VolcanoPhase[] all = values();
        if (o < 0 || o >= all.length) return DORMANT;
        return all[o];
    }
}
