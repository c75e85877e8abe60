// Stand-in for Minecraft's client (Minecraft) (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.GameOutput;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client of the singleplayer game, in the same process as the server: its player and level
 * follow one server player; each client tick runs queued work, ticks particles, posts
 * ClientTickEvent.Post and draws a frame (camera, fog, GUI layers).
 */
public class Minecraft {
    private static final int GUI_WIDTH = 480;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public ClientLevel level;
    public LocalPlayer player;

    private final User user;
    private final LayeredDraw guiLayers = new LayeredDraw();
    private final Camera camera = new Camera();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ServerPlayer followed;
    private List<String> lastFrame = List.of();

    private Minecraft(User user) {
        this.user = user;
        guiLayers.add(VanillaGuiLayers.HOTBAR, (graphics, delta) -> {
        });
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Internal: creates the client (before the mods load); a later start in the process reuses it. */
    public static Minecraft start(String userName) {
        if (instance == null || !instance.user.getName().equals(userName)) {
            instance = new Minecraft(new User(userName));
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public boolean isPaused() {
        // Always false here; Minecraft reports true while a singleplayer game is paused.
        return false;
    }

    /** Internal: the GUI layers (mods add theirs in RegisterGuiLayersEvent). */
    public LayeredDraw guiLayers() {
        return guiLayers;
    }

    /** Internal: this client now plays that server player. */
    public void connect(ServerPlayer serverPlayer) {
        followed = serverPlayer;
        level = null;
        follow();
    }

    /** Internal: leaves the world. */
    public void disconnect() {
        followed = null;
        level = null;
        player = null;
        tasks.clear();
        particleEngine.clear();
        lastFrame = List.of();
    }

    /** Internal: a sound this client played for itself reaches the player it plays. */
    public void hearLocally(String sound) {
        if (followed != null) followed.hear(sound);
    }

    /** Internal: whether this client plays that server player. */
    public boolean isPlayedBy(ServerPlayer serverPlayer) {
        return followed != null && followed == serverPlayer;
    }

    /** Internal: runs the task on the client thread at its next tick. */
    public CompletableFuture<Void> queueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                task.run();
                done.complete(null);
            } catch (RuntimeException e) {
                done.completeExceptionally(e);
                throw e;
            }
        });
        return done;
    }

    /** Internal: what the GUI layers drew in the last frame. */
    public List<String> lastFrame() {
        return lastFrame;
    }

    /** Internal: one client tick, then one frame. */
    public void clientTick() {
        if (followed == null) {
            return;
        }
        follow();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame();
    }

    private void follow() {
        if (level == null || level.source() != followed.level()) {
            level = new ClientLevel((ServerLevel) followed.level());
            player = new LocalPlayer(level, followed.getName().getString());
        }
        player.setPos(followed.getX(), followed.getY(), followed.getZ());
        player.setYRot(followed.getYRot());
        player.setXRot(followed.getXRot());
    }

    private void renderFrame() {
        camera.setPosition(new Vec3(player.getX(), player.getEyeY(), player.getZ()));
        float yaw = player.getYRot();
        float pitch = player.getXRot();
        ViewportEvent.ComputeCameraAngles angles =
                NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera, yaw, pitch, 0.0F));
        if (angles.getYaw() != yaw || angles.getPitch() != pitch || angles.getRoll() != 0.0F) {
            GameOutput.line("camera", String.format(Locale.ROOT, "yaw=%.2f pitch=%.2f roll=%.2f",
                    angles.getYaw(), angles.getPitch(), angles.getRoll()));
        }
        float[] fog = fogColor(level);
        ViewportEvent.ComputeFogColor fogEvent =
                NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, fog[0], fog[1], fog[2]));
        if (fogEvent.getRed() != fog[0] || fogEvent.getGreen() != fog[1] || fogEvent.getBlue() != fog[2]) {
            GameOutput.line("fog", String.format(Locale.ROOT, "%.3f %.3f %.3f",
                    fogEvent.getRed(), fogEvent.getGreen(), fogEvent.getBlue()));
        }
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH);
        // The partial tick is always 0, whereas Minecraft passes the frame's real progress between
        // ticks.
        guiLayers.render(graphics, runsNormally -> 0.0F);
        lastFrame = graphics.drawn();
    }

    /** The plain fog colour of the dimension. */
    private static float[] fogColor(Level level) {
        // A fixed colour per dimension, unlike Minecraft, which blends fog from biome, time of day
        // and weather.
        return switch (level.dimension().location().toString()) {
            case "minecraft:the_nether" -> new float[] {0.2F, 0.03F, 0.03F};
            case "minecraft:the_end" -> new float[] {0.04F, 0.03F, 0.05F};
            default -> new float[] {0.75F, 0.85F, 1.0F};
        };
    }
}
