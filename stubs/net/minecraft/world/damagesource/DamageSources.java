// Stand-in for Minecraft's DamageSources (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The damage sources of one level. */
public class DamageSources {
    /**
     * These are fixed sources with set flags and the level is ignored, while the game takes damage
     * types from the level's registries.
     */
    private final DamageSource magic = plain("magic", false, true);
    private final DamageSource drown = plain("drown", false, true);
    private final DamageSource onFire = plain("onFire", true, true);
    private final DamageSource fall = plain("fall", false, true);
    private final DamageSource wither = plain("wither", false, true);
    private final DamageSource lightning = plain("lightningBolt", false, false);
    private final DamageSource outOfWorld = plain("outOfWorld", false, true);

    public DamageSources(Level level) {
    }

    private static DamageSource plain(String id, boolean fire, boolean bypassesArmor) {
        return new DamageSource(id, null, null, fire, bypassesArmor);
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource drown() {
        return drown;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource fall() {
        return fall;
    }

    public DamageSource wither() {
        return wither;
    }

    public DamageSource lightningBolt() {
        return lightning;
    }

    public DamageSource fellOutOfWorld() {
        return outOfWorld;
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob, false, false);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player, false, false);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return new DamageSource("arrow", arrow, owner, false, false);
    }

    /**
     * Blames no entity here; the game blames the falling block.
     */
    public DamageSource fallingBlock(Entity block) {
        return new DamageSource("fallingBlock", block, null, false, false);
    }
}
