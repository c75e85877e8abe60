/*
 * Mod entry point. Static deferred registers hold suppliers for twelve items and one creative tab,
 * and the constructor attaches them to the mod event bus, along with the armor-material and
 * particle registers, so the game builds the entries during its registration phase. The tab's icon
 * and contents call get() on item holders inside lambdas that run later, not at class load,
 * because the holders are empty until registration. The constructor also registers the common
 * config spec and a setup listener that only logs.
 */
package com.norrenor.echoes;

import com.norrenor.echoes.item.DangerMapItem;
import com.norrenor.echoes.item.EchoArmorItem;
import com.norrenor.echoes.item.EchoArmorMaterial;
import com.norrenor.echoes.item.EchoBladeItem;
import com.norrenor.echoes.item.EchoChronicleItem;
import com.norrenor.echoes.item.EchoHeartItem;
import com.norrenor.echoes.item.EchoShardItem;
import com.norrenor.echoes.item.ResonanceTotemItem;
import com.norrenor.echoes.item.WhisperCompassItem;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(EchoesoftheWorld.MODID)
public class EchoesoftheWorld {
    public static final String MODID = "echoesoftheworld";
    public static final Logger LOGGER = LogUtils.getLogger();
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    public static final DeferredItem<Item> ECHO_CHRONICLE = ITEMS.register("echo_chronicle",
            () -> new EchoChronicleItem(new Item.Properties().stacksTo(1)));
    /**
     * The chronicle, map and totem stack to 1, the shard to 64 and the heart to 8, while the
     * compass and blade get default Item.Properties.
     */
    public static final DeferredItem<Item> DANGER_MAP = ITEMS.register("danger_map",
            () -> new DangerMapItem(new Item.Properties().stacksTo(1)));
    /**
     * The echo core is a plain Item with no custom class; fireResistant keeps its dropped entity
     * from burning in fire or lava, and its stacks cap at 16.
     */
    public static final DeferredItem<Item> ECHO_CORE = ITEMS.register("echo_core",
            () -> new Item(new Item.Properties().stacksTo(16).fireResistant()));
    public static final DeferredItem<Item> RESONANCE_TOTEM = ITEMS.register("resonance_totem",
            () -> new ResonanceTotemItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> ECHO_SHARD = ITEMS.register("echo_shard",
            () -> new EchoShardItem(new Item.Properties().stacksTo(64)));
    public static final DeferredItem<Item> ECHO_HEART = ITEMS.register("echo_heart",
            () -> new EchoHeartItem(new Item.Properties().stacksTo(8)));
    public static final DeferredItem<Item> WHISPER_COMPASS = ITEMS.register("whisper_compass",
            () -> new WhisperCompassItem(new Item.Properties()));
    public static final DeferredItem<Item> ECHO_BLADE = ITEMS.register("echo_blade",
            () -> new EchoBladeItem(new Item.Properties()));
    /**
     * Each armor piece scales its slot's base durability by 40, so with the game's base values the
     * helmet gets 11 × 40 = 440 and the boots 13 × 40 = 520.
     */
    public static final DeferredItem<Item> ECHO_HELMET = ITEMS.register("echo_helmet",
            () -> new EchoArmorItem(ArmorItem.Type.HELMET,
                    new Item.Properties().durability(ArmorItem.Type.HELMET.getDurability(40))));
    public static final DeferredItem<Item> ECHO_CHESTPLATE = ITEMS.register("echo_chestplate",
            () -> new EchoArmorItem(ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(40))));
    public static final DeferredItem<Item> ECHO_LEGGINGS = ITEMS.register("echo_leggings",
            () -> new EchoArmorItem(ArmorItem.Type.LEGGINGS,
                    new Item.Properties().durability(ArmorItem.Type.LEGGINGS.getDurability(40))));
    public static final DeferredItem<Item> ECHO_BOOTS = ITEMS.register("echo_boots",
            () -> new EchoArmorItem(ArmorItem.Type.BOOTS,
                    new Item.Properties().durability(ArmorItem.Type.BOOTS.getDurability(40))));

    /**
     * The title resolves the key itemGroup.echoesoftheworld, and the order of the accept calls is
     * the order the items appear in the tab, with every registered item listed once.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ECHOES_TAB =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MODID))
                    .icon(() -> new ItemStack(ECHO_CHRONICLE.get()))
                    .displayItems((params, output) -> {
                        output.accept(ECHO_CHRONICLE.get());
                        output.accept(DANGER_MAP.get());
                        output.accept(ECHO_CORE.get());
                        output.accept(RESONANCE_TOTEM.get());
                        output.accept(ECHO_SHARD.get());
                        output.accept(ECHO_HEART.get());
                        output.accept(WHISPER_COMPASS.get());
                        output.accept(ECHO_BLADE.get());
                        output.accept(ECHO_HELMET.get());
                        output.accept(ECHO_CHESTPLATE.get());
                        output.accept(ECHO_LEGGINGS.get());
                        output.accept(ECHO_BOOTS.get());
                    })
                    .build());

    /**
     * NeoForge passes in the mod bus and container. Each DeferredRegister must be registered here,
     * because a register that is never attached adds no entries and the holders above would then
     * fail on get().
     */
    public EchoesoftheWorld(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        EchoArmorMaterial.ARMOR_MATERIALS.register(modEventBus);
        EchoParticles.PARTICLE_TYPES.register(modEventBus);
        // Config.SPEC becomes the COMMON config, which the client class exposes through NeoForge's
        // generated configuration screen.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Runs once on the common setup event, after registration, and only logs.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Echoes of the World initialized: memory systems online.");
    }
}
