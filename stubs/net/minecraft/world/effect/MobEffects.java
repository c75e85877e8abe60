// Stand-in for Minecraft's MobEffects (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", true);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", false);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", true);
    public static final Holder<MobEffect> JUMP = register("jump_boost", true);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", true);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", true);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", true);
    public static final Holder<MobEffect> BLINDNESS = register("blindness", false);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", true);
    public static final Holder<MobEffect> HUNGER = register("hunger", false);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", false);
    public static final Holder<MobEffect> POISON = register("poison", false);
    public static final Holder<MobEffect> WITHER = register("wither", false);
    public static final Holder<MobEffect> ABSORPTION = register("absorption", true);
    public static final Holder<MobEffect> GLOWING = register("glowing", false);
    public static final Holder<MobEffect> LUCK = register("luck", true);
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village", true);
    public static final Holder<MobEffect> DARKNESS = register("darkness", false);

    private MobEffects() {}

    /**
     * Builds a holder from the id with no registry behind it, unlike the game, which registers
     * each effect. Only these few vanilla effects exist here.
     */
    private static Holder<MobEffect> register(String name, boolean beneficial) {
        String id = "minecraft:" + name;
        return new Holder.Reference<>(id, new MobEffect(id, beneficial));
    }
}
