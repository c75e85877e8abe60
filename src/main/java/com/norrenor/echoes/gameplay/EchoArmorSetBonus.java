package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.EchoesoftheWorld;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Full Echo Warden Armor set bonus: when a player wears the
 * complete set (head + chest + legs + feet), they:
 * - make nearby Echo mobs glow (refreshed every 3 seconds via GLOWING effect)
 * - take 35% less damage from Echo mobs
 * - receive a small resistance bonus
 *
 * <p>Implemented via periodic tick refresh and a damage event. The bonus
 * ends when the player unequips any piece.
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoArmorSetBonus {

    private EchoArmorSetBonus() {}

    public static boolean wearsFullSet(LivingEntity le) {
        if (!(le instanceof Player p)) return false;
        // Armor slot indices run feet 0 to head 3.
        ItemStack head = p.getInventory().getArmor(3);
        ItemStack chest = p.getInventory().getArmor(2);
        ItemStack legs  = p.getInventory().getArmor(1);
        ItemStack feet  = p.getInventory().getArmor(0);
        // All four pieces are required; missing any one removes every bonus.
        return head.is(EchoesoftheWorld.ECHO_HELMET.get())
                && chest.is(EchoesoftheWorld.ECHO_CHESTPLATE.get())
                && legs.is(EchoesoftheWorld.ECHO_LEGGINGS.get())
                && feet.is(EchoesoftheWorld.ECHO_BOOTS.get());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!wearsFullSet(p)) return;
        // Refresh resistance effect every 40 ticks (2 s, lasts 3 s).
        long t = p.level().getGameTime();
        // Resistance lasts 60 ticks and is renewed every 40, so it never lapses while the set is
        // worn.
        if (t % 40L == 0L) {
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0,
                    /*ambient=*/true, /*visible=*/false, /*showIcon=*/true));
        }
        // Glowing: make Echo mobs within 16 blocks visible every 60 ticks
        if (t % 60L == 0L) {
            AABB area = p.getBoundingBox().inflate(16d);
            // The player is excluded; only entities that EchoMobs.isEcho accepts are taken, and
            // only living ones are given the effect.
            List<Entity> list = p.level().getEntities(p, area,
                    e -> EchoMobs.isEcho(e));
            for (Entity e : list) {
                if (e instanceof LivingEntity le) {
                    le.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0,
                            /*ambient=*/true, /*visible=*/false, /*showIcon=*/false));
                }
            }
        }
    }

    /**
     * Intercept incoming damage when the player is hit by an Echo mob
     * and reduce it by 35% if they wear the full set.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        if (!(victim instanceof Player p)) return;
        if (!wearsFullSet(p)) return;
        // Attacker may be null for environmental damage; it goes to isEcho as is.
        if (event.getSource() == null) return;
        Entity attacker = event.getSource().getEntity();
        if (!EchoMobs.isEcho(attacker)) return;

        float dmg = event.getNewDamage();
        // Uses the current adjusted amount, so this reduction stacks on any earlier changes: 10
        // becomes 6.5.
        event.setNewDamage(dmg * 0.65f);
    }
}
