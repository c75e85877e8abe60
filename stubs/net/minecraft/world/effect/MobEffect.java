// Stand-in for Minecraft's MobEffect (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.effect;

/** A kind of status effect; what it does is applied by LivingEntity. */
public class MobEffect {
    private final String id;
    private final boolean beneficial;

    public MobEffect(String id, boolean beneficial) {
        this.id = id;
        this.beneficial = beneficial;
    }

    /** "minecraft:regeneration". */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
