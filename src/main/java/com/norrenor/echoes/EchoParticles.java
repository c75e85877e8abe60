/*
 * Registers the mod's one particle type, echo_cloud, in a deferred register that the mod
 * constructor attaches to the mod event bus; the client class pairs it with
 * EchoCloudParticle.Provider sprites.
 */
package com.norrenor.echoes;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EchoParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, EchoesoftheWorld.MODID);

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ECHO_CLOUD =
            PARTICLE_TYPES.register("echo_cloud", () -> new SimpleParticleType(false) {});

    private EchoParticles() {}
}
