// Stand-in for Minecraft's MagmaCube (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A slime of the nether: armoured by its size, harder hitting, immune to fire and to falls. */
public class MagmaCube extends Slime {
    public MagmaCube(EntityType<? extends MagmaCube> type, Level level) {
        super(type, level);
    }

    @Override
    public void setSize(int size, boolean resetHealth) {
        super.setSize(size, resetHealth);
        getAttribute(Attributes.ARMOR).setBaseValue(getSize() * 3);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(getSize() + 2);
    }

    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) {
        return source.isFire() || super.isInvulnerableTo(source);
    }

    @Override
    protected void onLanding(float distance) {
    }
}
