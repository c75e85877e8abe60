// Stand-in for Minecraft's Arrow (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An arrow that may carry effects for what it hits. */
public class Arrow extends AbstractArrow {
    private final List<MobEffectInstance> effects = new ArrayList<>();

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    /** Shot by owner: starts at the owner's eyes. */
    public Arrow(Level level, LivingEntity owner, ItemStack pickup, ItemStack firedFromWeapon) {
        // Ignores pickup and firedFromWeapon, which the game keeps on the arrow.
        this(EntityType.ARROW, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(new MobEffectInstance(effect));
    }

    @Override
    protected void doPostHurtEffects(LivingEntity target) {
        for (MobEffectInstance e : effects) {
            target.addEffect(new MobEffectInstance(e));
        }
    }
}
