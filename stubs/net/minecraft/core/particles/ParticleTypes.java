// Stand-in for Minecraft's ParticleTypes (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType ANGRY_VILLAGER = named(new SimpleParticleType(false), "angry_villager");
    public static final SimpleParticleType BUBBLE_COLUMN_UP = named(new SimpleParticleType(false), "bubble_column_up");
    public static final SimpleParticleType BUBBLE_POP = named(new SimpleParticleType(false), "bubble_pop");
    public static final SimpleParticleType CLOUD = named(new SimpleParticleType(false), "cloud");
    public static final SimpleParticleType DRAGON_BREATH = named(new SimpleParticleType(false), "dragon_breath");
    public static final SimpleParticleType END_ROD = named(new SimpleParticleType(false), "end_rod");
    /**
     * Every type here passes false, but in Minecraft explosion and explosion_emitter are created
     * with overrideLimiter true.
     */
    public static final SimpleParticleType EXPLOSION = named(new SimpleParticleType(false), "explosion");
    public static final SimpleParticleType EXPLOSION_EMITTER = named(new SimpleParticleType(false), "explosion_emitter");
    public static final SimpleParticleType FLAME = named(new SimpleParticleType(false), "flame");
    public static final SimpleParticleType FLASH = named(new SimpleParticleType(false), "flash");
    public static final SimpleParticleType HEART = named(new SimpleParticleType(false), "heart");
    public static final SimpleParticleType LARGE_SMOKE = named(new SimpleParticleType(false), "large_smoke");
    public static final SimpleParticleType LAVA = named(new SimpleParticleType(false), "lava");
    public static final SimpleParticleType POOF = named(new SimpleParticleType(false), "poof");
    public static final SimpleParticleType PORTAL = named(new SimpleParticleType(false), "portal");
    public static final SimpleParticleType RAIN = named(new SimpleParticleType(false), "rain");
    public static final SimpleParticleType SCULK_SOUL = named(new SimpleParticleType(false), "sculk_soul");
    public static final SimpleParticleType SMOKE = named(new SimpleParticleType(false), "smoke");
    public static final SimpleParticleType SOUL = named(new SimpleParticleType(false), "soul");
    public static final SimpleParticleType SOUL_FIRE_FLAME = named(new SimpleParticleType(false), "soul_fire_flame");
    public static final SimpleParticleType SPLASH = named(new SimpleParticleType(false), "splash");
    public static final SimpleParticleType WAX_OFF = named(new SimpleParticleType(false), "wax_off");
    public static final SimpleParticleType WITCH = named(new SimpleParticleType(false), "witch");
    public static final ParticleType<BlockParticleOption> BLOCK = named(new ParticleType<>(false) {
    }, "block");

    private ParticleTypes() {
    }

    /**
     * This only sets the id that ParticleType.toString returns. Unlike Minecraft, it puts no type
     * in the built-in particle type registry.
     */
    private static <T extends ParticleType<?>> T named(T type, String path) {
        type.name = "minecraft:" + path;
        return type;
    }
}
