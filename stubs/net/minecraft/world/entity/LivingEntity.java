// Stand-in for Minecraft's LivingEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * A creature: attributes, health, effects that tick down, equipment, and hurt -> LivingDamageEvent.Pre -> health ->
 * LivingDeathEvent -> drops, then the death animation (20 ticks, still ticking) and removal.
 */
public abstract class LivingEntity extends Entity {
    private static final List<Holder<Attribute>> COMMON = List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED,
            Attributes.ARMOR, Attributes.KNOCKBACK_RESISTANCE, Attributes.SCALE);

    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    protected final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    protected final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    private float absorption;
    private boolean dead;
    private int deathTime;
    private float lastHurt;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> a : COMMON) {
            attributes.put(a.value(), new AttributeInstance(a, a.value().getDefaultValue()));
        }
        type.defaultAttributes().forEach((a, v) -> attributes.put(a.value(), new AttributeInstance(a, v)));
        health = getMaxHealth();
    }

    // ---- attributes and health ----

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    protected double attributeValue(Holder<Attribute> attribute) {
        AttributeInstance a = getAttribute(attribute);
        return a == null ? 0.0 : a.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) attributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // Heals with no NeoForge heal event; the game posts one, which handlers can use to change
        // or cancel the amount.
        if (health > 0) setHealth(health + amount);
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    protected float dimensionScale() {
        return (float) attributeValue(Attributes.SCALE);
    }

    @Override
    protected double gravity() {
        return 0.08;
    }

    /** Attack damage with strength (+3 a level) and weakness (-4 a level). */
    public double attackDamage() {
        double d = attributeValue(Attributes.ATTACK_DAMAGE);
        MobEffectInstance strength = getEffect(MobEffects.DAMAGE_BOOST);
        MobEffectInstance weakness = getEffect(MobEffects.WEAKNESS);
        if (strength != null) d += 3.0 * (strength.getAmplifier() + 1);
        if (weakness != null) d -= 4.0 * (weakness.getAmplifier() + 1);
        return Math.max(0.0, d);
    }

    /** Movement speed with speed (+20% a level) and slowness (-15% a level). */
    public double movementSpeed() {
        double s = attributeValue(Attributes.MOVEMENT_SPEED);
        MobEffectInstance speed = getEffect(MobEffects.MOVEMENT_SPEED);
        MobEffectInstance slow = getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        if (speed != null) s *= 1.0 + 0.2 * (speed.getAmplifier() + 1);
        if (slow != null) s *= Math.max(0.0, 1.0 - 0.15 * (slow.getAmplifier() + 1));
        return s;
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        if (isDeadOrDying()) return false;
        MobEffect kind = effect.getEffect().value();
        MobEffectInstance old = effects.get(kind);
        // A weaker effect is simply refused here. The game keeps a longer, weaker one hidden under
        // the stronger one and restores it when that ends. No NeoForge effect events are posted
        // here.
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration())) {
            return false;
        }
        effects.put(kind, new MobEffectInstance(effect));
        if (kind == MobEffects.ABSORPTION.value()) {
            absorption = Math.max(absorption, 4.0F * (effect.getAmplifier() + 1));
        }
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return new ArrayList<>(effects.values());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = effects.remove(effect.value());
        if (old != null) onEffectRemoved(old);
        return old != null;
    }

    public void removeAllEffects() {
        for (MobEffectInstance e : getActiveEffects()) removeEffect(e.getEffect());
    }

    private void onEffectRemoved(MobEffectInstance effect) {
        if (effect.getEffect() == MobEffects.ABSORPTION || effect.getEffect().value() == MobEffects.ABSORPTION.value()) {
            absorption = 0.0F;
        }
    }

    /** Regeneration heals, poison and wither hurt, at their vanilla-like intervals; then every effect ticks down. */
    private void tickEffects() {
        for (MobEffectInstance e : getActiveEffects()) {
            if (isDeadOrDying() || isRemoved()) return;
            MobEffect kind = e.getEffect().value();
            int amp = e.getAmplifier();
            if (kind == MobEffects.REGENERATION.value() && due(e, 50 >> amp)) {
                heal(1.0F);
            } else if (kind == MobEffects.POISON.value() && due(e, 25 >> amp) && health > 1.0F) {
                hurt(damageSources().magic(), 1.0F);
            } else if (kind == MobEffects.WITHER.value() && due(e, 40 >> amp)) {
                hurt(damageSources().wither(), 1.0F);
            }
            if (effects.get(kind) == e && !e.tickDown()) {
                effects.remove(kind);
                onEffectRemoved(e);
            }
        }
    }

    private static boolean due(MobEffectInstance e, int interval) {
        return interval <= 0 || e.getDuration() % interval == 0;
    }

    @Override
    protected void aiStep() {
        // The death animation: the body stays a second (still ticking, as in the game), then goes.
        if (dead && ++deathTime >= 20) discard();
        if (invulnerableTime > 0) invulnerableTime--;
        if (health > getMaxHealth()) health = getMaxHealth();
        tickEffects();
    }

    // ---- damage and death ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level() == null || level().isClientSide() || isRemoved() || dead || isDeadOrDying()) return false;
        if (isInvulnerableTo(source) || amount <= 0) return false;
        if (source.isFire() && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
        actuallyHurt(source, dealt);
        if (attacker != null && source.getDirectEntity() != null) {
            Entity direct = source.getDirectEntity();
            knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
            hurtMarked = true;
        }
        // Only a survivor answers its attacker: a killing hit goes straight to death.
        if (attacker instanceof LivingEntity living && !isDeadOrDying()) onHurtBy(living);
        if (isDeadOrDying()) die(source);
        return true;
    }

    private void actuallyHurt(DamageSource source, float amount) {
        if (!source.bypassesArmor()) {
            float armor = (float) attributeValue(Attributes.ARMOR);
            float toughness = 0.0F;
            for (int i = 0; i < 4; i++) {
                if (getArmorSlot(i).getItem() instanceof ArmorItem armorItem) {
                    armor += armorItem.getDefense();
                    toughness += armorItem.getToughness();
                }
            }
            float f = 2.0F + toughness / 4.0F;
            float g = Math.max(armor * 0.2F, Math.min(20.0F, armor - amount / f));
            amount *= 1.0F - g / 25.0F;
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !"outOfWorld".equals(source.getMsgId())) {
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        // Only the Pre damage event is posted. The game also posts LivingIncomingDamageEvent
        // before any reduction and LivingDamageEvent.Post afterwards, and it applies protection
        // enchantments, which this stub skips.
        LivingDamageEvent.Pre event = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        amount = event.getNewDamage();
        if (amount <= 0) return;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        setHealth(health - amount);
    }

    /** Hook for mobs that answer an attacker (hostiles take it as target). */
    protected void onHurtBy(LivingEntity attacker) {
    }

    public void knockback(double strength, double towardX, double towardZ) {
        // No LivingKnockBackEvent is posted here, unlike NeoForge, which lets handlers change or
        // cancel the knockback.
        strength *= 1.0 - attributeValue(Attributes.KNOCKBACK_RESISTANCE);
        double len = Math.sqrt(towardX * towardX + towardZ * towardZ);
        if (strength <= 0 || len < 1.0E-4) return;
        double mx = getDeltaMovement().x / 2 - towardX / len * strength;
        double mz = getDeltaMovement().z / 2 - towardZ / len * strength;
        double my = onGround() ? Math.min(0.4, getDeltaMovement().y / 2 + strength) : getDeltaMovement().y;
        setDeltaMovement(mx, my, mz);
    }

    @Override
    protected void onLanding(float distance) {
        // Uses a fixed 3-block safe distance, so jump boost does not lessen fall damage here as it
        // does in the game.
        float damage = (float) Math.ceil(distance - 3.0F);
        if (damage > 0) hurt(damageSources().fall(), damage);
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    /** Internal: kills with this source even when the hurt itself was refused (the console's kill line). */
    public void killWith(DamageSource source) {
        if (dead || isRemoved()) return;
        health = 0.0F;
        die(source);
    }

    /** Posts LivingDeathEvent (cancelled: stays alive); else drops, rewards the killer and goes. */
    protected void die(DamageSource source) {
        if (dead) return;
        LivingDeathEvent event = NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (((ICancellableEvent) event).isCanceled()) {
            // A cancelled death leaves the entity at 1 health here; the game leaves health as it
            // was.
            if (health <= 0) health = 1.0F;
            return;
        }
        dead = true;
        dropDeathLoot(source);
        if (source.getEntity() instanceof Player killer && !(this instanceof Player)) {
            // Experience goes straight to the killer here, while the game drops experience orbs
            // where the entity died.
            killer.giveExperiencePoints(getType().experience());
        }
        afterDeath(source);
    }

    protected void dropDeathLoot(DamageSource source) {
        for (EntityType.Drop drop : getType().drops()) {
            Item item = Item.byName(drop.item());
            int count = drop.min() + level().random.nextInt(drop.max() - drop.min() + 1);
            if (item != null && count > 0) spawnAtLocation(new ItemStack(item, count), 0.0F);
        }
    }

    /** What follows an uncancelled death: the death animation, then removal (players respawn instead). */
    protected void afterDeath(DamageSource source) {
    }

    /** Internal: back to life after a respawn. */
    protected void revive() {
        dead = false;
        deathTime = 0;
        invulnerableTime = 0;
        removeAllEffects();
        absorption = 0.0F;
        health = getMaxHealth();
        setRemainingFireTicks(0);
        fallDistance = 0;
        setDeltaMovement(0, 0, 0);
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
    }

    // ---- equipment ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems[hand.ordinal()] = stack;
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Armor slot 0 feet .. 3 head. */
    protected ItemStack getArmorSlot(int slot) {
        return armorItems[slot];
    }
}
