package com.norrenor.echoes.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Client particle of echoesoftheworld:echo_cloud. It drifts with the velocity it was sent
 * with, slowed a little each tick and with no gravity, and fades out over its life.
 */
public class EchoCloudParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected EchoCloudParticle(ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // Velocity is multiplied by 0.96 each tick, so after 20 ticks about 0.44 of the starting
        // speed is left.
        this.friction = 0.96F;
        this.gravity = 0.0F;
        // No collision with blocks, so clouds drift through terrain.
        this.hasPhysics = false;
        this.quadSize = 0.5F;
        // 40 to 60 ticks, two to three seconds.
        this.setLifetime(40 + level.random.nextInt(21));
        // Picks the first frame at once, so the particle is never drawn without a sprite.
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick() removes the particle once its age runs out, and no frame or alpha is set
        // after that.
        if (this.isAlive()) {
            this.setSpriteFromAge(this.sprites);
            // Fully opaque when spawned, transparent at the end of its lifetime.
            this.alpha = 1.0F - (float) this.age / this.lifetime;
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is what lets the falling alpha show as a fade.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * One provider per registered type; every particle it makes shares its sprite set.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new EchoCloudParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
