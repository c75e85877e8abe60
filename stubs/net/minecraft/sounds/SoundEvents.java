// Stand-in for Minecraft's SoundEvents (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Each constant is built directly from its id and registered nowhere, while the game's SoundEvents
 * registers every sound in the sound-event registry; the holder constants pair a minecraft: id
 * with their sound.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = sound("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = sound("block.amethyst_block.resonate");
    public static final SoundEvent ARROW_SHOOT = sound("entity.arrow.shoot");
    public static final SoundEvent BEACON_ACTIVATE = sound("block.beacon.activate");
    public static final SoundEvent BREEZE_CHARGE = sound("entity.breeze.charge");
    public static final SoundEvent BREEZE_INHALE = sound("entity.breeze.inhale");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = sound("block.enchantment_table.use");
    public static final SoundEvent GENERIC_HURT = sound("entity.generic.hurt");
    public static final SoundEvent GENERIC_SPLASH = sound("entity.generic.splash");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = sound("entity.lightning_bolt.thunder");
    public static final SoundEvent MAGMA_CUBE_SQUISH = sound("entity.magma_cube.squish");
    public static final SoundEvent PORTAL_AMBIENT = sound("block.portal.ambient");
    public static final SoundEvent PORTAL_TRIGGER = sound("block.portal.trigger");
    public static final SoundEvent SCULK_BLOCK_CHARGE = sound("block.sculk.charge");
    public static final SoundEvent SCULK_BLOCK_PLACE = sound("block.sculk.place");
    public static final SoundEvent STONE_BREAK = sound("block.stone.break");
    public static final SoundEvent TOTEM_USE = sound("item.totem.use");
    public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT = sound("ui.cartography_table.take_result");
    public static final SoundEvent VILLAGER_CELEBRATE = sound("entity.villager.celebrate");
    public static final SoundEvent VILLAGER_NO = sound("entity.villager.no");
    public static final SoundEvent WARDEN_DEATH = sound("entity.warden.death");
    public static final SoundEvent WARDEN_EMERGE = sound("entity.warden.emerge");
    public static final SoundEvent WARDEN_HEARTBEAT = sound("entity.warden.heartbeat");
    public static final SoundEvent WARDEN_SONIC_CHARGE = sound("entity.warden.sonic_charge");
    public static final SoundEvent WEATHER_RAIN = sound("weather.rain");
    public static final SoundEvent WITHER_AMBIENT = sound("entity.wither.ambient");
    public static final SoundEvent WITHER_HURT = sound("entity.wither.hurt");
    public static final SoundEvent WITHER_SPAWN = sound("entity.wither.spawn");
    public static final Holder.Reference<SoundEvent> BREEZE_WIND_CHARGE_BURST = holder("entity.breeze_wind_charge.burst");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = holder("particle.soul_escape");
    public static final Holder.Reference<SoundEvent> WIND_CHARGE_BURST = holder("entity.wind_charge.wind_burst");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("item.armor.equip_netherite");

    private SoundEvents() {
    }

    private static SoundEvent sound(String path) {
        return new SoundEvent(ResourceLocation.parse(path));
    }

    private static Holder.Reference<SoundEvent> holder(String path) {
        return new Holder.Reference<>("minecraft:" + path, sound(path));
    }
}
