package com.norrenor.echoes.gameplay.tornado;

/**
 * Lifetime phase of a tornado. FORMING and DISSIPATING ramp the tornado in and
 * out gradually, so neither seed nor expiry is instant.
 */
public enum TornadoPhase {
    FORMING,
    ACTIVE,
    DISSIPATING;

    public static TornadoPhase byOrdinal(int o) {
        TornadoPhase[] all = values();
        // Unknown or out-of-range saved ordinals load as ACTIVE, at full intensity, rather than
        // throwing.
        return (o < 0 || o >= all.length) ? ACTIVE : all[o];
    }
}
