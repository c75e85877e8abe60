/*
 * Scales hostile mobs when they pick a player as a target. onChangeTarget reads the player's kill
 * count for that mob type and the player's first-seen time from WorldEchoSavedData, and
 * knowledgeTier turns them into a tier from 0 to 4. applyTier then gives the mob long-lasting
 * effects and extra max health, and callForReinforcements points nearby untargeted hostiles at the
 * same player. The applied tier is kept in the mob's persistent data, so a mob is only upgraded
 * again when a higher tier comes. A thread-local flag is held while recruits are retargeted, so
 * any target-change events raised during recruiting are ignored.
 */
package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.data.WorldEchoSavedData;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Adaptive hostile mobs. The longer you survive in a world, the more <em>dangerous</em> the mobs become as they
 * learn from their encounters with you. Progression combines:
 * <ul>
 *   <li>kill count per player (tracked in {@code WorldEchoSavedData});</li>
 *   <li>real-world days elapsed since the player was first seen.</li>
 * </ul>
 *
 * <p>Mechanics:
 * <ol>
 *   <li>When a hostile mob acquires a player target, its <em>knowledge tier</em> of that player is evaluated.
 *       If high enough, it receives permanent potion effects (speed, strength, resistance, regeneration)
 *       scaling with the tier.</li>
 *   <li>Once stats are applied, the mob "calls" nearby idle hostiles to help (same type at tier 1, same type or
 *       class at tier 2, any hostile from tier 3).</li>
 * </ol>
 *
 * <p>Farm animals are never scaled or recruited.
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class MobLearningHandler {

    /**
     * Persistent-data key for the highest tier already applied to a mob. An absent key reads as 0,
     * so a fresh mob accepts any tier of 1 or more.
     */
    public static final String NBT_TIER_APPLIED = "EchoesAdaptedTier";
    public static final String NBT_TARGET_PLAYER = "EchoesAdaptedTargetPlayer";

    /**
     * Types excluded from scaling and recruiting no matter which class checks they pass.
     */
    private static final Set<EntityType<?>> FARM_ANIMALS = Set.of(
            EntityType.COW, EntityType.PIG, EntityType.SHEEP,
            EntityType.CHICKEN, EntityType.RABBIT, EntityType.MOOSHROOM,
            EntityType.COD, EntityType.SALMON, EntityType.PUFFERFISH, EntityType.TROPICAL_FISH);

    /** tag to avoid infinite reinforcement recursion. */
    private static final ThreadLocal<Boolean> IN_REINFORCEMENT = ThreadLocal.withInitial(() -> false);

    private MobLearningHandler() {
    }

    public static boolean isFarmAnimal(LivingEntity e) {
        return FARM_ANIMALS.contains(e.getType());
    }

    /**
     * The order of checks matters: hostile, villager and horse types return false before the farm
     * and Animal/WaterAnimal checks, so an Animal that also implements Enemy counts as not
     * passive.
     */
    public static boolean isPassive(LivingEntity e) {
        if (e instanceof Enemy) return false;
        if (e instanceof Villager) return false;
        if (e instanceof AbstractHorse) return false;
        if (isFarmAnimal(e)) return true;
        return e instanceof Animal
                || e instanceof WaterAnimal;
    }

    /** Returns 0..4 based on kill count + real days played. */
    public static int knowledgeTier(int kills, long realDaysPlayed) {
        // Thresholds are checked in ascending order so the last one met wins: 30 kills gives 2,
        // and 499 gives 3.
        int t = 0;
        if (kills >= 5) t = 1;
        if (kills >= 25) t = 2;
        if (kills >= 100) t = 3;
        if (kills >= 500) t = 4;
        // age adds to escalation: +1 tier per 7 real days (capped at 4).
        t = Math.min(4, t + (int) (realDaysPlayed / 7));
        // Worked example: 30 kills (tier 2) after 15 real days adds 15/7 = 2, giving 4; 600 kills
        // after 30 days still returns 4 because of the cap.
        return t;
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Ignores target changes raised while callForReinforcements retargets recruits, so a
        // recruit neither scales itself nor calls further mobs.
        if (IN_REINFORCEMENT.get()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!(event.getNewAboutToBeSetTarget() instanceof ServerPlayer player)) return;
        // Only Enemy mobs count; the next check drops listed farm types even if they pass.
        if (!(mob instanceof Enemy)) return;
        if (isFarmAnimal(mob)) return;

        WorldEchoSavedData data = WorldEchoSavedData.get(level);
        // Kills are looked up per player and per entity type id, so only the types a player has
        // killed learn about that player.
        String typeKey = EntityType.getKey(mob.getType()).toString();
        int kills = data.getKillCount(player.getUUID(), typeKey);
        // The first-seen time is initialised on the first lookup, so a new player starts at zero
        // days.
        long firstSeen = data.getOrInitFirstSeenMillis(player.getUUID());
        // Whole real days, rounded down: 36 hours since first seen gives 1.
        long realDays = (System.currentTimeMillis() - firstSeen) / (1000L * 60L * 60L * 24L);
        int tier = knowledgeTier(kills, realDays);
        // Tier 0 means no scaling and no call for help.
        if (tier <= 0) return;

        // Scaling comes first. Reinforcements are called on every qualifying target change, even
        // when the mob was already scaled.
        applyTier(mob, tier);
        callForReinforcements(level, mob, player, tier);
    }

    private static void applyTier(Mob mob, int tier) {
        CompoundTag pdata = mob.getPersistentData();
        int current = pdata.getInt(NBT_TIER_APPLIED);
        // Tiers never repeat or drop: a mob stored at 2 ignores tier 1 or 2 calls but takes the
        // tier 3 set.
        if (current >= tier) return; // already scaled
        pdata.putInt(NBT_TIER_APPLIED, tier);

        // Effects are ambient, with particles hidden and the icon shown.
        int dur = Integer.MAX_VALUE; // "permanent" effects
        // Amplifiers are zero-based, so tier 4's DAMAGE_BOOST amplifier of 2 is Strength III.
        switch (tier) {
            case 1 -> {
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 0, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, 0, true, false, true));
            }
            case 2 -> {
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 0, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, 0, true, false, true));
            }
            case 3 -> {
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, dur, 0, true, false, true));
            }
            case 4 -> {
                mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, dur, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, dur, 2, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, dur, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, dur, 1, true, false, true));
                mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, dur, 0, true, false, true));
            }
            default -> {
            }
        }

        // bonus intrinsic: higher max health
        AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            // The current base is multiplied, so upgrades compound: a 20 HP mob becomes 23 at tier
            // 1, then 23 × 1.45 = 33.35 at tier 3, not 20 × 1.45.
            double factor = 1.0 + 0.15 * tier; // +15%/t
            double base = hp.getBaseValue();
            hp.setBaseValue(base * factor);
            // Health is set to the new maximum, so an upgrade also fully heals the mob.
            mob.setHealth((float) hp.getValue());
        }

        if (mob.level() instanceof ServerLevel sl) {
            // The particle count grows with tier, from 12 at tier 1 to 24 at tier 4, and the sound
            // pitch rises from 0.9 to 1.2.
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    mob.getX(), mob.getY() + mob.getBbHeight(), mob.getZ(),
                    8 + tier * 4, 0.3, 0.3, 0.3, 0.02);
            sl.playSound(null, mob.blockPosition(), SoundEvents.SCULK_BLOCK_CHARGE,
                    SoundSource.HOSTILE, 0.7F, 0.8F + tier * 0.1F);
        }
    }

    /**
     * The search radius and the cap grow with tier: tier 1 searches 8 blocks around the leader's
     * box and recruits up to 6, while tier 4 searches 14 blocks and recruits up to 12.
     */
    private static void callForReinforcements(ServerLevel level, Mob leader, ServerPlayer target, int tier) {
        // The flag is set before any setTarget call, and the finally block clears it even if
        // recruiting throws.
        IN_REINFORCEMENT.set(true);
        int recruited = 0;
        try {
            double radius = 6 + tier * 2.0;
            AABB aabb = leader.getBoundingBox().inflate(radius);
            List<Mob> nearby = level.getEntitiesOfClass(Mob.class, aabb,
                    m -> m != leader && m.isAlive() && m.getTarget() == null
                            && m instanceof Enemy);
            int maxRecruit = 4 + tier * 2;
            for (Mob m : nearby) {
                if (recruited >= maxRecruit) break;
                boolean accept;
                // Tier 1 accepts only the leader's exact entity type, and tier 2 also accepts the
                // same Java class; tier 3 and up accept any untargeted hostile found.
                if (tier == 1) accept = m.getType() == leader.getType();
                else if (tier == 2) accept = m.getType() == leader.getType() || m.getClass() == leader.getClass();
                else accept = true;
                if (!accept) continue;
                // These checks drop farm types and animal classes even when they implement Enemy.
                if (isFarmAnimal(m)) continue;
                if (m instanceof Animal) continue;
                if (m instanceof WaterAnimal) continue;
                m.setTarget(target);
                m.setLastHurtByMob(target);
                recruited++;
            }
        } finally {
            IN_REINFORCEMENT.set(false);
        }
        // Feedback plays only when at least one mob answered. The volume adds 0.05 per recruit,
        // capped at +0.5, so 4 recruits give 0.6.
        if (recruited > 0) {
            level.sendParticles(ParticleTypes.WAX_OFF,
                    leader.getX(), leader.getY() + 0.6, leader.getZ(), 6 + recruited,
                    0.5, 0.4, 0.5, 0.0);
            level.playSound(null, leader.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE,
                    SoundSource.HOSTILE, 0.4F + Math.min(0.5F, recruited * 0.05F), 1.4F);
            // From tier 3 up, the player is told on the action bar how many mobs answered.
            if (tier >= 3) {
                target.displayClientMessage(Component.translatable(
                        "echoesoftheworld.msg.mob_call_help", recruited), true);
            }
        }
    }

    /** Currently a no-op hook. */
    public static void onTickReminder(Mob mob) {
        if (mob == null) return;
    }

    private static boolean isPlayerOf(Player p, ServerPlayer sp) {
        return p != null && sp != null && p.getUUID().equals(sp.getUUID());
    }

}
