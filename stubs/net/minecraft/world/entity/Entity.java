// Stand-in for Minecraft's Entity (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Anything in a level: position, rotation, motion with gravity, ground from the blocks below and drag,
 * a box from its type's size, UUID, persistent data, custom name, fire and pose.
 */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private int id;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private double dx;
    private double dy;
    private double dz;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    protected boolean sneaking;
    public float fallDistance;
    public boolean hurtMarked;
    public int invulnerableTime;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // ---- ticking ----

    /** One game tick: fire and void, then the entity's own step (effects, AI), then motion. */
    public void tick() {
        // In the game, Entity.tick runs only the base tick and each subclass moves itself. This
        // stub runs the entity's own step and then the motion for every entity.
        tickCount++;
        if (level == null || removed) return;
        baseTick();
        if (removed) return;
        aiStep();
        if (removed) return;
        move();
    }

    protected void baseTick() {
        if (remainingFireTicks > 0) {
            if (isInLiquid()) {
                remainingFireTicks = 0;
            } else {
                if (this instanceof LivingEntity && remainingFireTicks % 20 == 0) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        if (y < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    /** The entity's own behaviour before it moves; nothing for a plain entity. */
    protected void aiStep() {
    }

    protected double gravity() {
        return 0.0;
    }

    /** Applies gravity, moves by the motion, lands on the first solid block below its box, then drag. */
    protected void move() {
        boolean inLiquid = isInLiquid();
        dy -= inLiquid ? gravity() / 4 : gravity();
        double nx = x + dx;
        double ny = y + dy;
        double nz = z + dz;
        boolean landed = false;
        // Only landing while falling is checked. Boxes pass through walls and ceilings here,
        // unlike the game's full block collision.
        if (dy <= 0) {
            // Lands on the first solid block under any part of the box.
            double h = getBbWidth() / 2.0 - 1.0E-7;
            down:
            for (int b = (int) Math.floor(y - 1.0E-4); b >= (int) Math.floor(ny); b--) {
                for (int bx = (int) Math.floor(nx - h); bx <= (int) Math.floor(nx + h); bx++) {
                    for (int bz = (int) Math.floor(nz - h); bz <= (int) Math.floor(nz + h); bz++) {
                        if (isSolid(level.getBlockState(new BlockPos(bx, b, bz))) && ny < b + 1) {
                            ny = b + 1;
                            landed = true;
                            break down;
                        }
                    }
                }
            }
        }
        if (!landed && ny < y) fallDistance += (float) (y - ny);
        x = nx;
        y = ny;
        z = nz;
        onGround = landed;
        if (landed) {
            dy = 0;
            if (fallDistance > 0) onLanding(fallDistance);
            fallDistance = 0;
        }
        if (inLiquid) fallDistance = 0;
        double ground = landed ? 0.546 : 0.91;
        double liquid = inLiquid ? 0.8 : 1.0;
        dx *= ground * liquid;
        dz *= ground * liquid;
        dy *= 0.98 * liquid;
    }

    /** Called on touching the ground after a fall of the given distance. */
    protected void onLanding(float distance) {
    }

    protected static boolean isSolid(BlockState state) {
        return state.blocksMotion();
    }

    public boolean isInLiquid() {
        return level.getBlockState(blockPosition()).liquid();
    }

    public boolean onGround() {
        return onGround;
    }

    public void discard() {
        if (removed) return;
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** Invulnerable entities take only out-of-world damage. */
    public boolean isInvulnerableTo(DamageSource source) {
        // Reads only the flag and the out-of-world message id. The game decides by damage type
        // tags, lets creative players hurt invulnerable entities and counts removed entities as
        // invulnerable.
        return invulnerable && !"outOfWorld".equals(source.getMsgId());
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    // ---- position, rotation, motion ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The height at this fraction of the entity's box (0 feet, 1 top). */
    public double getY(double fraction) {
        return y + getBbHeight() * fraction;
    }

    public double getEyeY() {
        // Eye height is always 0.85 of the box height here; in the game some types set their own
        // eye height.
        return y + getBbHeight() * 0.85;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return new Vec3(dx, dy, dz);
    }

    public void setDeltaMovement(Vec3 motion) {
        setDeltaMovement(motion.x, motion.y, motion.z);
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(dx + x, dy + y, dz + z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double ax = x - px;
        double ay = y - py;
        double az = z - pz;
        return ax * ax + ay * ay + az * az;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    // ---- size ----

    /** Multiplies the type's size (living entities: the scale attribute, slimes: their size). */
    protected float dimensionScale() {
        return 1.0F;
    }

    public float getBbWidth() {
        return type.getWidth() * dimensionScale();
    }

    public float getBbHeight() {
        return type.getHeight() * dimensionScale();
    }

    public AABB getBoundingBox() {
        double h = getBbWidth() / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + getBbHeight(), z + h);
    }

    /** Sizes are computed from the type and scale each time, so there is nothing to refresh. */
    public void refreshDimensions() {
    }

    /** Internal: the other entities of this level (players included) whose box touches this box grown by r. */
    protected List<Entity> touching(double r) {
        List<Entity> out = new ArrayList<>();
        if (level == null) return out;
        AABB box = getBoundingBox().inflate(r);
        List<Entity> all = new ArrayList<>(level.allEntities());
        for (Player p : levelPlayers()) {
            if (!all.contains(p)) all.add(p);
        }
        for (Entity e : all) {
            if (e != this && !e.isRemoved() && e.getBoundingBox().intersects(box)) out.add(e);
        }
        return out;
    }

    /** Internal: the players of this level. */
    protected List<Player> levelPlayers() {
        List<Player> out = new ArrayList<>();
        if (level instanceof ServerLevel sl) {
            out.addAll(sl.players());
        } else if (level != null) {
            for (Entity e : level.allEntities()) {
                if (e instanceof Player p) out.add(p);
            }
        }
        return out;
    }

    // ---- data, names, state ----

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component getName() {
        // Falls back to a literal English name built from the id, where the game gives a
        // translatable name for the type.
        return customName != null ? customName : Component.literal(type.getDisplayName());
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public boolean isShiftKeyDown() {
        return sneaking;
    }

    /** Drops a stack here as an item entity (nothing for an empty stack). */
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        // Drops on the client side too; the game returns null there without dropping anything.
        if (stack.isEmpty() || level == null) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    @Override
    public String toString() {
        return type.id() + "#" + id;
    }
}
