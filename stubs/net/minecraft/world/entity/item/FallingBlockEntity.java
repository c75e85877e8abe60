// Stand-in for Minecraft's FallingBlockEntity (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block taken out of the world that falls and lands as a block again (or drops as an item where it cannot). */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.COBBLESTONE.defaultBlockState();
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Removes the block at pos and adds a falling entity for it. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Leaves air behind, where Minecraft's fall puts back the block's fluid, such as water
        // when the block was waterlogged.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(entity);
        return entity;
    }

    public void setHurtsEntities(float perDistance, int max) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = perDistance;
        this.fallDamageMax = max;
    }

    @Override
    protected double gravity() {
        return 0.04;
    }

    @Override
    protected void aiStep() {
        time++;
        if (time > 600) {
            dropAsItem();
            discard();
        }
    }

    @Override
    protected void onLanding(float distance) {
        if (hurtEntities) {
            float damage = Math.min((float) Math.floor(Math.ceil(distance - 1.0F) * fallDamagePerDistance), fallDamageMax);
            if (damage > 0) {
                for (Entity e : touching(0.0)) {
                    if (e instanceof LivingEntity living) living.hurt(damageSources().fallingBlock(this), damage);
                }
            }
        }
    }

    @Override
    protected void move() {
        super.move();
        if (!onGround() || isRemoved()) return;
        BlockPos pos = blockPosition();
        // Needs only a replaceable spot, without Minecraft's check that the falling block can
        // survive at that position.
        if (level().getBlockState(pos).canBeReplaced()) {
            level().setBlock(pos, blockState, 3);
        } else {
            dropAsItem();
        }
        discard();
    }

    private void dropAsItem() {
        Item item = Item.byName(blockState.getBlock().id());
        if (dropItem && item != null) spawnAtLocation(new ItemStack(item), 0.0F);
    }
}
