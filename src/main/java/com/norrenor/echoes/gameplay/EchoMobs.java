package com.norrenor.echoes.gameplay;

import com.norrenor.echoes.EchoesoftheWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The three <b>Echo Mobs</b>: Miner, Warrior and Death.
 *
 * <p>These are NOT new entity types. They are regular vanilla mobs (Zombie,
 * Stray, Husk) that get super-buffed and tagged with the <code>echoesoftheworld:echo_type</code>
 * persistent-data string, so they drop custom loot and behave like minibosses.
 *
 * <p>Every Echo mob:
 * <ul>
 *   <li>Max HP multiplied by 2.0 + 0.5 &times; tier.</li>
 *   <li>Permanent fire resistance.</li>
 *   <li>Permanent glow + a type-specific particle aura.</li>
 *   <li>Drops guaranteed Echo Shards; Death mobs have a chance to drop an Echo Heart.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "echoesoftheworld")
public final class EchoMobs {

    /**
     * Static-only event holder; never instantiated.
     */
    private EchoMobs() {}

    /** NBT key -> one of the TYPE_* constants. */
    public static final String NBT_ECHO_TYPE = "echoesoftheworld:echo_type";
    /** NBT key -> int tier. */
    public static final String NBT_ECHO_TIER = "echoesoftheworld:echo_tier";

    // ------------------------------------------------------------------
    // Type tags
    // ------------------------------------------------------------------
    public static final String TYPE_MINER   = "miner";
    public static final String TYPE_WARRIOR = "warrior";
    public static final String TYPE_DEATH   = "death";

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Applies the Echo buff + NBT tag + weapon loadout to an already-spawned mob.
     * Caller is responsible for position, target, level add, and tier selection.
     *
     * @param tier  buff magnitude (higher tier = stronger).
     */
    public static void initEcho(Mob mob, String type, int tier) {
        // Tags are written first so the tick, death and hit handlers recognise the mob even if no
        // attribute is present.
        CompoundTag tag = mob.getPersistentData();
        tag.putString(NBT_ECHO_TYPE, type);
        tag.putInt(NBT_ECHO_TIER, tier);

        AttributeInstance hp = mob.getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance dmg = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        AttributeInstance spd = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        AttributeInstance arm = mob.getAttribute(Attributes.ARMOR);
        AttributeInstance kbr = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);

        // HP and damage multipliers scale with tier
        double hpMul = 2.0 + 0.5 * tier;          // T1=2.5x, T5=4.5x
        // Worked example: tier 2 gives 3.0x HP and 2.4x damage; zombie base 20 HP becomes 60.
        double dmgMul = 1.6 + 0.4 * tier;         // T1=2.0x, T5=3.6x
        if (hp != null) {
            hp.setBaseValue(hp.getBaseValue() * hpMul);
            // Health is raised to the new maximum, otherwise the mob would keep its old health
            // under a higher cap.
            mob.setHealth((float) hp.getBaseValue());
        }
        if (dmg != null) dmg.setBaseValue(dmg.getBaseValue() * dmgMul);
        // Tier 2 gives 1.2x speed; armour rises by 4 + tier, so +6 at tier 2.
        if (spd != null) spd.setBaseValue(spd.getBaseValue() * (1.1 + 0.05 * tier));
        if (arm != null) arm.setBaseValue(arm.getBaseValue() + 4.0 + tier);
        // Knockback resistance is set, not scaled, so it is 0.5 for every tier.
        if (kbr != null) kbr.setBaseValue(0.5);

        // Permanent glow and fire immunity via hidden potion effects.
        mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, Integer.MAX_VALUE, 0, true, false, false));
        // Integer.MAX_VALUE duration makes the effects last for the mob's life; hidden particles
        // keep only the custom aura visible.
        mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, true, false, false));

        mob.setInvulnerable(false);
        mob.setPersistenceRequired();

        // Loadout
        switch (type) {
            // Unknown types fall through every case and get no weapon, but keep the buffs and
            // tags.
            case TYPE_MINER -> {
                mob.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(Items.NETHERITE_PICKAXE));
                // Keep zombie miners adult.
                if (mob instanceof Zombie zombie) {
                    zombie.setBaby(false);
                }
            }
            case TYPE_WARRIOR -> {
                mob.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(Items.BOW));
            }
            case TYPE_DEATH -> {
                mob.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(Items.NETHERITE_SWORD));
            }
        }
    }

    /** @return the echo type or "" if not tagged. */
    public static String getEchoType(Entity e) {
        if (e == null) return "";
        CompoundTag tag = e.getPersistentData();
        // Returns the tag's default for a missing key; isEcho treats an empty result as untagged.
        return tag.getString(NBT_ECHO_TYPE);
    }

    /** Tier as stored in NBT. */
    public static int getEchoTier(Entity e) {
        if (e == null) return 0;
        // A missing tier reads as 0; the death handler raises it to at least 1.
        return e.getPersistentData().getInt(NBT_ECHO_TIER);
    }

    /** True if this entity is an Echo Mob. */
    public static boolean isEcho(Entity e) {
        return e != null && !getEchoType(e).isEmpty();
    }

    // ------------------------------------------------------------------
    // Per-tick aura + skill hooks
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (!isEcho(entity)) return;
        // Ordered so the NBT read is skipped for client entities; non-Mob tagged entities are
        // ignored.
        if (!(entity instanceof Mob mob) || !mob.isAlive()) return;

        long t = level.getGameTime();
        String type = getEchoType(entity);

        // --- Aura particles every 5 ticks ---
        if (t % 5L == 0L) {
            switch (type) {
                case TYPE_MINER -> level.sendParticles(ParticleTypes.LARGE_SMOKE,
                        mob.getX(), mob.getY() + 1.0, mob.getZ(),
                        1, 0.1, 0.2, 0.1, 0.005);
                case TYPE_WARRIOR -> level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        mob.getX(), mob.getY() + 1.0, mob.getZ(),
                        1, 0.1, 0.1, 0.1, 0.0);
                case TYPE_DEATH -> level.sendParticles(ParticleTypes.SOUL,
                        mob.getX(), mob.getY() + 1.0, mob.getZ(),
                        1, 0.1, 0.1, 0.1, 0.0);
            }
        }

        // --- Signature skills every ~5 s if they have a target ---
        LivingEntity target = mob.getTarget();
        // Skills need a target; the aura above still runs without one.
        if (target == null) return;

        // All echo mobs use the same game-time check, so their skills fire on the same tick.
        if (t % 100L == 0L) { // 5 s
            switch (type) {
                case TYPE_MINER -> {
                    // "Rompitore di muri": short blindness pulse at the target.
                    target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                    level.playSound(null, mob.blockPosition(), SoundEvents.STONE_BREAK,
                            SoundSource.HOSTILE, 0.8f, 0.7f);
                }
                case TYPE_WARRIOR -> {
                    // "Arciere infernale": triple-shot of arrows at the target.
                    fireArrowSalvo(level, mob, target, 3);
                    level.playSound(null, mob.blockPosition(), SoundEvents.ARROW_SHOOT,
                            SoundSource.HOSTILE, 0.8f, 0.9f);
                }
                case TYPE_DEATH -> {
                    // "Falce della Morte": Wither + slow pulse at the target.
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
                    level.sendParticles(ParticleTypes.SOUL,
                            mob.getX(), mob.getY() + 1.0, mob.getZ(),
                            8, 0.6, 0.4, 0.6, 0.02);
                    level.playSound(null, mob.blockPosition(), SoundEvents.WITHER_AMBIENT,
                            SoundSource.HOSTILE, 0.6f, 0.6f);
                }
            }
        }
    }

    private static void fireArrowSalvo(ServerLevel level, Mob shooter, LivingEntity target, int count) {
        for (int i = 0; i < count; i++) {
            Arrow arrow = new Arrow(level, shooter, new ItemStack(Items.ARROW), null);
            double dx = target.getX() - shooter.getX();
            // Vertical aim uses a third of the target's height, measured from the arrow's spawn
            // height, not the shooter's feet.
            double dy = target.getY(0.3333) - arrow.getY();
            double dz = target.getZ() - shooter.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Adds 20% of horizontal distance to the lift to make up for the arc; inaccuracy 4.0
            // spreads the three arrows.
            arrow.shoot(dx, dy + dist * 0.2, dz, 1.6f, 4.0f);
            arrow.setBaseDamage(arrow.getBaseDamage() + 1.0);
            arrow.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0));
            level.addFreshEntity(arrow);
        }
    }

    // ------------------------------------------------------------------
    // Death loot
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onEchoDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (!isEcho(victim)) return;

        String type = getEchoType(victim);
        // Clamped to 1 so untagged-tier mobs still get normal rolls.
        int tier = Math.max(1, getEchoTier(victim));

        // Guaranteed shard drop — counts scale with tier.
        int shardCount = 1 + level.random.nextInt(2 + tier);
        ItemStack shards = new ItemStack(EchoesoftheWorld.ECHO_SHARD.get(), shardCount);
        victim.spawnAtLocation(shards, 0.0f);

        // Type-specific loot
        switch (type) {
            case TYPE_MINER -> {
                victim.spawnAtLocation(new ItemStack(Items.RAW_IRON, 1 + level.random.nextInt(2)), 0.0f);
            }
            case TYPE_WARRIOR -> {
                victim.spawnAtLocation(new ItemStack(Items.ARROW, 2 + level.random.nextInt(3)), 0.0f);
            }
            case TYPE_DEATH -> {
                // Echo Heart chance scales with tier
                if (level.random.nextFloat() < 0.10f + 0.05f * tier)
                    victim.spawnAtLocation(new ItemStack(EchoesoftheWorld.ECHO_HEART.get(), 1), 0.0f);
            }
        }

        // Soul wisp on the spot to hint at loot.
        BlockPos p = victim.blockPosition();
        level.sendParticles(ParticleTypes.SOUL,
                p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5,
                14, 0.4, 0.5, 0.4, 0.05);
        level.playSound(null, p, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 1.0f, 0.8f);

        // Reward the killing player with a short absorption buff.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            killer.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 0, true, false, true));
            killer.displayClientMessage(Component.translatable("echoesoftheworld.msg.echo_slain"), true);
        }
    }

    // ------------------------------------------------------------------
    // Darkness on players hit by an Echo mob
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onEchoHit(LivingDamageEvent.Pre event) {
        DamageSource src = event.getSource();
        if (src == null) return;
        Entity attacker = src.getEntity();
        // isEcho handles null, so damage with no attacking entity passes through unchanged.
        if (!isEcho(attacker)) return;
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player player) {
            // Applied in the Pre phase, so darkness lands even if the damage is later cancelled or
            // reduced to zero.
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0, true, false, true));
        }
    }
}
