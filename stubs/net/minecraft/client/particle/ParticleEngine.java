// Stand-in for Minecraft's ParticleEngine (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.neoforge.registries.RegistryContents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's particles: each one received is counted by type; a type with a registered provider
 * becomes a live particle, ticked until it expires.
 */
public class ParticleEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger("ParticleEngine");
    private static final int MAX_PARTICLES = 16384;
    private static final Pattern TEXTURES = Pattern.compile("\"textures\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
    private final ArrayDeque<Particle> particles = new ArrayDeque<>();
    private final Map<String, Integer> received = new TreeMap<>();

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        String id = idOf(type);
        List<TextureAtlasSprite> sprites = loadSprites(id);
        providers.put(type, registration.create(new Sprites(sprites)));
        LOGGER.info("Registered particle provider for {} ({} sprites)", id, sprites.size());
    }

    /** A particle reaches the client (sent by the server or added by the client level). */
    @SuppressWarnings("unchecked")
    public void receive(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleType<?> type = options.getType();
        received.merge(idOf(type), 1, Integer::sum);
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(type);
        ClientLevel level = Minecraft.getInstance() == null ? null : Minecraft.getInstance().level;
        if (provider == null || level == null) {
            return;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, dx, dy, dz);
        if (particle != null) {
            particle.typeId = idOf(type);
            // One queue of at most 16384 for all particles, oldest dropped first; Minecraft keeps
            // such a queue for each render type.
            if (particles.size() >= MAX_PARTICLES) {
                particles.removeFirst();
            }
            particles.add(particle);
        }
    }

    public void tick() {
        for (Particle p : particles.toArray(new Particle[0])) {
            p.tick();
        }
        particles.removeIf(p -> !p.isAlive());
    }

    /** Internal: leaving the world removes every particle and forgets the counts. */
    public void clear() {
        particles.clear();
        received.clear();
    }

    /** Internal: the live particles. */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    /** Internal: how many particles of each type reached the client since the last call. */
    public Map<String, Integer> takeReceived() {
        Map<String, Integer> counts = new TreeMap<>(received);
        received.clear();
        return counts;
    }

    /** Internal: the live particles of a type, counted by class ("EchoCloudParticle" -> n). */
    public Map<String, Integer> live(String typeId) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Particle p : particles) {
            if (typeId.equals(p.typeId)) counts.merge(p.getClass().getSimpleName(), 1, Integer::sum);
        }
        return counts;
    }

    /** Internal: "namespace:path" of a particle type. */
    public static String idOf(ParticleType<?> type) {
        String id = RegistryContents.idOf("minecraft:particle_type", type);
        return id != null ? id : type.toString();
    }

    /** The textures listed in assets/&lt;ns&gt;/particles/&lt;path&gt;.json, or one named after the type. */
    private static List<TextureAtlasSprite> loadSprites(String id) {
        int colon = id.indexOf(':');
        String file = "assets/" + id.substring(0, colon) + "/particles/" + id.substring(colon + 1) + ".json";
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                Matcher list = TEXTURES.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (list.find()) {
                    Matcher name = QUOTED.matcher(list.group(1));
                    while (name.find()) {
                        sprites.add(new TextureAtlasSprite(name.group(1)));
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Could not read {}: {}", file, e.toString());
        }
        if (sprites.isEmpty()) {
            sprites.add(new TextureAtlasSprite(id));
        }
        return sprites;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private record Sprites(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            int last = sprites.size() - 1;
            // Clamped to the list, and the last sprite when lifetime <= 0; Minecraft's sprite set
            // does neither. With 3 sprites, age 5 and lifetime 10: 5 * 2 / 10 picks sprite 1.
            return sprites.get(lifetime <= 0 ? last : Math.max(0, Math.min(last, age * last / lifetime)));
        }
    }
}
