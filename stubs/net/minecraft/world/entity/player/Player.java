// Stand-in for Minecraft's Player (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.GameOutput;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: name (offline UUID from it), inventory, item cooldowns, experience, game mode, sneaking, chat and action-bar
 * messages; on death "[chat] name died" and a respawn at 0 64 0 with full health and no effects.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private String gameMode = "survival";
    private final Map<String, Integer> heard = new TreeMap<>();
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        setPos(0.0, 64.0, 0.0);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    /** Internal: this player heard the sound. */
    public void hear(String sound) {
        heard.merge(sound, 1, Integer::sum);
    }

    /** Internal: the sounds heard since the last call, by id, with how many times each. */
    public Map<String, Integer> takeHeard() {
        Map<String, Integer> sounds = new TreeMap<>(heard);
        heard.clear();
        return sounds;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    protected double gravity() {
        return isSpectator() ? 0.0 : super.gravity();
    }

    // ---- equipment through the inventory ----

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.OFFHAND_SLOT);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND_SLOT, stack);
    }

    @Override
    protected ItemStack getArmorSlot(int slot) {
        return inventory.getArmor(slot);
    }

    /** Internal: puts an armor piece on its slot (the console's wear line); false if it is no armor. */
    public boolean equipArmor(ItemStack stack) {
        if (!(stack.getItem() instanceof ArmorItem armor) || armor.getType().armorSlot() < 0) return false;
        inventory.setItem(Inventory.ARMOR_START + armor.getType().armorSlot(), stack);
        return true;
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws a stack from the player's eyes; it can be picked up after 2 seconds. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        double yaw = Math.toRadians(getYRot());
        item.setDeltaMovement(-Math.sin(yaw) * 0.3, 0.1, Math.cos(yaw) * 0.3);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    // ---- experience, game mode, sneaking ----

    public void giveExperiencePoints(int points) {
        // Level and progress are recomputed from the total here, so levels set apart from points
        // are lost; the game adds the points to the current progress.
        totalExperience = Math.max(0, totalExperience + points);
        int rest = totalExperience;
        int level = 0;
        while (rest >= xpNeeded(level)) {
            rest -= xpNeeded(level);
            level++;
        }
        experienceLevel = level;
        experienceProgress = rest / (float) xpNeeded(level);
    }

    private static int xpNeeded(int level) {
        if (level >= 30) return 112 + (level - 30) * 9;
        return level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /** Internal: "survival", "creative", "adventure" or "spectator". */
    public void setGameMode(String mode) {
        this.gameMode = mode;
    }

    public String gameMode() {
        return gameMode;
    }

    public boolean isCreative() {
        return "creative".equals(gameMode);
    }

    public boolean isSpectator() {
        return "spectator".equals(gameMode);
    }

    /** Internal: the sneak key. */
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
        setPose(sneaking ? Pose.CROUCHING : Pose.STANDING);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        boolean outOfWorld = "outOfWorld".equals(source.getMsgId());
        return (isCreative() || isSpectator()) && !outOfWorld || super.isInvulnerableTo(source);
    }

    // ---- messages ----

    public void sendSystemMessage(Component message) {
        GameOutput.line("chat", message.getString());
    }

    /** In the action bar when actionBar is true, else in chat. */
    public void displayClientMessage(Component message, boolean actionBar) {
        GameOutput.line(actionBar ? "actionbar" : "chat", message.getString());
    }

    // ---- combat ----

    /**
     * Internal: the hit after AttackEntityEvent was not cancelled: attack damage (with effects) plus the main-hand
     * item's bonus; then the item's hurtEnemy, which wears it when it answers true.
     */
    public void attack(Entity target) {
        ItemStack stack = getItemInHand(InteractionHand.MAIN_HAND);
        // No attack-strength scaling, critical hits, sweep or knockback here, unlike the game's
        // attack.
        float damage = (float) (attackDamage() + stack.getItem().attackDamageBonus());
        if (!target.hurt(damageSources().playerAttack(this), damage)) return;
        if (target instanceof LivingEntity living && !stack.isEmpty()
                && stack.getItem().hurtEnemy(stack, living, this)) {
            stack.damageItem(1);
        }
    }

    /** Internal: kills the target by hand, with a player-attack source. */
    public void killByHand(Entity target) {
        if (!(target instanceof LivingEntity living)) {
            target.discard();
            return;
        }
        DamageSource source = damageSources().playerAttack(this);
        // A player who died here has already respawned alive: only a hit that did not land is finished off.
        if (!living.hurt(source, Float.MAX_VALUE) && living.isAlive()) living.killWith(source);
    }

    @Override
    protected void afterDeath(DamageSource source) {
        GameOutput.line("chat", name + " died");
        respawn();
    }

    /** Back at spawn (0 64 0) with full health and no effects. */
    protected void respawn() {
        // The body that died is gone, as a new player entity would be: mobs hunting it let go of their target.
        for (Entity e : level().allEntities()) {
            if (e instanceof Mob m && m.getTarget() == this) m.setTarget(null);
        }
        revive();
        setPos(0.0, 64.0, 0.0);
    }
}
