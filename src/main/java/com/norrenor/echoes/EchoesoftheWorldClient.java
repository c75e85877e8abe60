package com.norrenor.echoes;

import com.norrenor.echoes.client.EchoCloudParticle;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = EchoesoftheWorld.MODID, dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = EchoesoftheWorld.MODID, value = Dist.CLIENT)
public class EchoesoftheWorldClient {
    /**
     * Runs only on the client distribution, next to the common mod constructor.
     */
    public EchoesoftheWorldClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        // Do not forget to add translations for your config options to the en_us.json file.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // Some client setup code
        EchoesoftheWorld.LOGGER.info("HELLO FROM CLIENT SETUP");
        // Reads the logged-in user, which exists only on the client.
        EchoesoftheWorld.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }

    @SubscribeEvent
    static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // The sprite set provider lets each echo cloud particle pick its texture from the
        // particle's sprite list.
        event.registerSpriteSet(EchoParticles.ECHO_CLOUD.get(), EchoCloudParticle.Provider::new);
    }
}
