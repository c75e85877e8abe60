/*
 * Registers the echo armor material in the echoesoftheworld namespace through a DeferredRegister
 * and exposes it as a Holder for EchoArmorItem. ECHO resolves only once ARMOR_MATERIALS has been
 * registered to the mod event bus.
 */
package com.norrenor.echoes.item;

import com.norrenor.echoes.EchoesoftheWorld;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EchoArmorMaterial {
    private EchoArmorMaterial() {}

    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "echoesoftheworld");

    /**
     * The arguments are, in order: defense per slot, enchantability 20, the netherite equip sound,
     * the repair ingredient, one texture layer, toughness 3.5 and knockback resistance 0.15. BODY
     * is the slot used by animal armor.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ECHO =
            ARMOR_MATERIALS.register("echo", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        map.put(ArmorItem.Type.BOOTS, 3);
                        map.put(ArmorItem.Type.LEGGINGS, 6);
                        map.put(ArmorItem.Type.CHESTPLATE, 8);
                        map.put(ArmorItem.Type.HELMET, 3);
                        map.put(ArmorItem.Type.BODY, 11);
                    }),
                    20,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(EchoesoftheWorld.ECHO_SHARD.get()),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("echoesoftheworld", "echo"))),
                    3.5F,
                    0.15F
            ));

    public static Holder<ArmorMaterial> get() {
        return ECHO;
    }
}
