/*
 * Netherite-tier sword that adds magic damage on each hit by a server player. It then uses that
 * player's corruption minus harmony, read from WorldEchoSavedData, either to punish the target or
 * to heal the attacker.
 */
package com.norrenor.echoes.item;

import com.norrenor.echoes.data.PlayerEchoStats;
import com.norrenor.echoes.data.WorldEchoSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class EchoBladeItem extends SwordItem {
    public EchoBladeItem(Properties properties) {
        super(
                Tiers.NETHERITE,
                properties
                        .fireResistant()
                        .rarity(Rarity.RARE)
                        .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.4F))
        );
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        boolean ok = super.hurtEnemy(stack, target, attacker);

        if (!(attacker instanceof ServerPlayer sp) || !(sp.level() instanceof ServerLevel sl)) {
            return ok;
        }

        // Every hit from a server player also deals a flat 3 magic damage; the damage cooldown the
        // sword hit just started is cleared first, or the extra damage would be swallowed.
        target.invulnerableTime = 0;
        target.hurt(sl.damageSources().magic(), 3.0F);

        PlayerEchoStats stats = WorldEchoSavedData.get(sl).getPlayerStats(sp.getUUID());
        int alignment = stats.corruption() - stats.harmony();

        // Positive alignment adds alignment / 15 magic damage, capped at 12, and applies Wither II
        // for 4 seconds. For example, alignment 90 gives 6, and 180 or more gives 12.
        // Invulnerability is cleared again because the hit above restarted it.
        if (alignment > 0) {
            float bonus = Math.min(12.0F, alignment / 15.0F);
            target.invulnerableTime = 0;
            target.hurt(sl.damageSources().magic(), bonus);
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 1));
        } else {
            sp.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false, true));
        }

        return ok;
    }
}
