package com.norrenor.echoes.data;

/**
 * Statistiche del giocatore.
 * Contatori cumulativi + Allineamento corrente (Corruzione/Armonia).
 */
public record PlayerEchoStats(
        // Allineamento corrente
        int corruption,
        int harmony,
        // Contatori cumulativi
        int deaths,
        int kills,
        int blocksMined,
        int blocksPlaced,
        int passiveKills    // mob passivi uccisi
) {
    /**
     * Neutral player with no history: zero alignment and zero counters.
     */
    public static PlayerEchoStats empty() {
        return new PlayerEchoStats(0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Applica un delta di corruzione. Se i punti sono positivi e il giocatore
     * ha armonia, l'armonia viene consumata prima dell'overflow.
     * Se i punti sono negativi riduce solo la corruzione (minimo 0).
     */
    public PlayerEchoStats withCorruption(int delta) {
        // Harmony is spent first. With harmony 10 and delta 15: absorbed = 10, harmony 0,
        // corruption +5. The two values never grow together from one gain.
        if (delta > 0) {
            int absorbed = Math.min(this.harmony, delta);
            int newHarmony = this.harmony - absorbed;
            int newCorruption = this.corruption + (delta - absorbed);
            return new PlayerEchoStats(newCorruption, newHarmony, deaths, kills, blocksMined, blocksPlaced, passiveKills);
        }
        // A zero or negative delta only lowers corruption, clamped at 0, and leaves harmony
        // unchanged. Delta 0 returns an equal copy.
        int newCorruption = Math.max(0, corruption + delta);
        return new PlayerEchoStats(newCorruption, harmony, deaths, kills, blocksMined, blocksPlaced, passiveKills);
    }

    /**
     * Applica un delta di armonia. Se i punti sono positivi e il giocatore
     * ha corruzione, la corruzione viene consumata prima dell'overflow.
     * Se i punti sono negativi riduce solo l'armonia (minimo 0).
     */
    public PlayerEchoStats withHarmony(int delta) {
        // Mirror of withCorruption. With corruption 4 and delta 10: absorbed = 4, corruption 0,
        // harmony +6.
        if (delta > 0) {
            int absorbed = Math.min(this.corruption, delta);
            int newCorruption = this.corruption - absorbed;
            int newHarmony = this.harmony + (delta - absorbed);
            return new PlayerEchoStats(newCorruption, newHarmony, deaths, kills, blocksMined, blocksPlaced, passiveKills);
        }
        // A zero or negative delta only lowers harmony, clamped at 0, and leaves corruption
        // unchanged.
        int newHarmony = Math.max(0, harmony + delta);
        return new PlayerEchoStats(corruption, newHarmony, deaths, kills, blocksMined, blocksPlaced, passiveKills);
    }

    /**
     * Cumulative counters add the delta with no clamping and no effect on alignment.
     */
    public PlayerEchoStats withDeaths(int delta) {
        return new PlayerEchoStats(corruption, harmony, deaths + delta, kills, blocksMined, blocksPlaced, passiveKills);
    }

    public PlayerEchoStats withKills(int delta) {
        return new PlayerEchoStats(corruption, harmony, deaths, kills + delta, blocksMined, blocksPlaced, passiveKills);
    }

    public PlayerEchoStats withBlocksMined(int delta) {
        return new PlayerEchoStats(corruption, harmony, deaths, kills, blocksMined + delta, blocksPlaced, passiveKills);
    }

    public PlayerEchoStats withBlocksPlaced(int delta) {
        return new PlayerEchoStats(corruption, harmony, deaths, kills, blocksMined, blocksPlaced + delta, passiveKills);
    }

    public PlayerEchoStats withPassiveKills(int delta) {
        return new PlayerEchoStats(corruption, harmony, deaths, kills, blocksMined, blocksPlaced, passiveKills + delta);
    }

    /**
     * Azzera l'allineamento corrente.
     * I contatori cumulativi (deaths, kills, ecc.) NON vengono toccati.
     */
    public PlayerEchoStats withResetAlignment() {
        // Only the first two fields are zeroed; every cumulative counter is carried over.
        return new PlayerEchoStats(0, 0, deaths, kills, blocksMined, blocksPlaced, passiveKills);
    }
}
