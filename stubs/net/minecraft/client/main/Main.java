// Stand-in for the game's start (net.minecraft.client.main.Main) as a console game (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.GameOutput;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The console game: the mods load, a world starts in the run folder with the player "Dev", and
 * each line read is what a player does (see the README). Usage: {@code Main [runDir] [--biome ID]}.
 */
public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Main");
    private static final String[] ARMOR_SLOTS = {"feet", "legs", "chest", "head"};
    private final MinecraftServer server;
    private final Minecraft mc;
    private final ServerPlayer player;
    private final Map<String, Integer> permissions = new HashMap<>();
    private boolean stopped;

    /**
     * Unlike Minecraft's own client entry point, which reads named options such as --gameDir and
     * --username and opens the game window, this one takes a bare run folder and --biome, plays
     * each line of standard input as the player Dev until quit or end of input, and then saves.
     */
    public static void main(String[] args) throws IOException {
        Path runDir = Path.of("run");
        String biome = "minecraft:plains";
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--biome") && i + 1 < args.length) {
                biome = args[++i];
            } else {
                runDir = Path.of(args[i]);
            }
        }
        Main game = new Main(runDir, biome);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!game.stopped && (line = in.readLine()) != null) {
            game.execute(line);
        }
        game.stop();
    }

    /** Loads the mods, starts the server in runDir/world and joins the player "Dev" at 0 64 0. */
    public Main(Path runDir, String biome) {
        try {
            Files.createDirectories(runDir.resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mc = Minecraft.start("Dev");
        StandInLoader.load(runDir, mc);
        server = new MinecraftServer(runDir.resolve("world"), biome);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        LOGGER.info("Server started in {} (biome {})", runDir.resolve("world"), server.biomeId());
        player = join("Dev", 4);
        mc.connect(player);
    }

    /** One line of input, as the player "Dev" (a failure prints a [fail] line; the game goes on). */
    public void execute(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        if (stopped) {
            GameOutput.line("fail", "The game has stopped");
            return;
        }
        try {
            run(player, text);
        } catch (LineException e) {
            GameOutput.line("fail", e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Line '{}' failed: {}", text, e.toString());
            e.printStackTrace();
            GameOutput.line("fail", "Error while running '" + text + "': " + e);
        }
    }

    /** Saves the world and leaves it. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        server.save();
        server.getPlayerList().getPlayers().forEach(ServerPlayer::disconnect);
        mc.disconnect();
        LOGGER.info("Saved the game and stopped");
    }

    private void run(ServerPlayer actor, String line) {
        if (line.startsWith("/")) {
            command(CommandSourceStack.forPlayer(actor, permissions.getOrDefault(name(actor), 0)), line);
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "tick" -> tick(w.length > 1 ? integer(w[1]) : 1);
            case "tp" -> teleport(actor, w);
            case "give" -> give(actor, w, false);
            case "offhand" -> give(actor, w, true);
            case "wear" -> wear(actor, w);
            case "sneak" -> sneak(actor, w);
            case "setblock" -> setBlock(actor, w);
            case "break" -> breakBlock(actor, w);
            case "place" -> place(actor, w);
            case "use" -> use(actor);
            case "useon" -> useOn(actor, w);
            case "summon" -> summon(actor, w);
            case "attack" -> attack(actor, w);
            case "kill" -> kill(actor, w);
            case "interact" -> interact(actor, w);
            case "trade" -> trade(actor);
            case "join" -> join(arg(w, 1, "join NAME"), 0);
            case "as" -> as(line, w);
            case "status" -> status(actor);
            case "entities" -> entities(actor, w.length > 1 ? number(w[1]) : 64.0);
            case "block" -> block(actor, w);
            case "particles" -> particles(actor);
            case "sounds" -> sounds(actor);
            case "hud" -> hud();
            case "save" -> {
                server.save();
                LOGGER.info("Saved the game");
            }
            case "quit" -> stop();
            default -> throw new LineException("Unknown line: " + line);
        }
    }

    // ---- commands, players ----

    private void command(CommandSourceStack source, String command) {
        try {
            server.getCommands().execute(command, source);
        } catch (CommandSyntaxException e) {
            GameOutput.line("fail", e.getMessage());
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed: {}", command, e.toString());
            e.printStackTrace();
            GameOutput.line("fail", "An unexpected error occurred trying to execute that command: " + e);
        }
    }

    private void as(String line, String[] w) {
        String who = arg(w, 1, "as NAME LINE");
        String rest = line.substring(line.indexOf(who, 2) + who.length()).strip();
        if (rest.isEmpty()) {
            throw new LineException("Usage: as NAME LINE");
        }
        if (who.equals("server")) {
            if (!rest.startsWith("/")) {
                throw new LineException("The server console only runs commands: as server /command");
            }
            command(CommandSourceStack.forConsole(server), rest);
            return;
        }
        ServerPlayer other = server.getPlayerList().getPlayerByName(who);
        if (other == null) {
            throw new LineException("No player named " + who);
        }
        run(other, rest);
    }

    private ServerPlayer join(String name, int permission) {
        if (name.equals("server")) {
            throw new LineException("\"server\" is the console's name, not a player's");
        }
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new LineException(name + " is already in the game");
        }
        ServerPlayer p = new ServerPlayer(server, server.overworld(), name);
        p.setGameMode("survival");
        p.moveTo(0.0, 64.0, 0.0);
        server.getPlayerList().add(p);
        permissions.put(name, permission);
        GameOutput.line("chat", name + " joined the game");
        return p;
    }

    private void tick(int n) {
        if (n < 0) {
            throw new LineException("tick needs a count of 0 or more");
        }
        for (int i = 0; i < n; i++) {
            server.tick();
            mc.clientTick();
        }
    }

    private void teleport(ServerPlayer actor, String[] w) {
        if (w.length < 4) {
            throw new LineException("Usage: tp X Y Z [dimension]");
        }
        ServerLevel target = actor.serverLevel();
        if (w.length > 4) {
            String id = w[4].contains(":") ? w[4] : "minecraft:" + w[4];
            target = null;
            for (ServerLevel level : server.getAllLevels()) {
                if (level.dimension().location().toString().equals(id)) {
                    target = level;
                }
            }
            if (target == null) {
                throw new LineException("Unknown dimension: " + w[4]);
            }
        }
        double x = coord(w[1], actor.getX());
        double y = coord(w[2], actor.getY());
        double z = coord(w[3], actor.getZ());
        actor.teleportTo(target, x, y, z);
        LOGGER.info("Teleported {} to {} in {}", name(actor), String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z),
                target.dimension().location());
    }

    // ---- items ----

    private void give(ServerPlayer actor, String[] w, boolean offhand) {
        Item item = item(arg(w, 1, (offhand ? "offhand" : "give") + " ITEM [COUNT]"));
        int count = w.length > 2 ? integer(w[2]) : 1;
        if (count < 1) {
            throw new LineException("The count must be at least 1");
        }
        ItemStack stack = new ItemStack(item, count);
        if (offhand) {
            actor.setItemInHand(InteractionHand.OFF_HAND, stack);
        } else if (actor.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            actor.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (!actor.addItem(stack)) {
            throw new LineException("No room in the inventory of " + name(actor));
        }
        LOGGER.info("Gave {} {} to {}{}", count, item.id(), name(actor), offhand ? " (offhand)" : "");
    }

    private void wear(ServerPlayer actor, String[] w) {
        Item item = item(arg(w, 1, "wear ITEM"));
        if (!actor.equipArmor(new ItemStack(item))) {
            throw new LineException(item.id() + " is not armor");
        }
        LOGGER.info("{} wears {}", name(actor), item.id());
    }

    private void use(ServerPlayer actor) {
        ItemStack stack = actor.getItemInHand(InteractionHand.MAIN_HAND);
        if (stack.isEmpty()) {
            throw new LineException("Nothing in the main hand of " + name(actor));
        }
        InteractionResultHolder<ItemStack> result = stack.getItem().use(actor.level(), actor, InteractionHand.MAIN_HAND);
        if (result.getObject() != stack) {
            actor.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
        }
        if (result.getResult() == InteractionResult.FAIL) {
            GameOutput.line("fail", name(actor) + " could not use " + stack.getItem().id());
        } else {
            LOGGER.info("{} used {}: {}", name(actor), stack.getItem().id(), result.getResult());
        }
    }

    private void trade(ServerPlayer actor) {
        actor.getStats().increment(Stats.CUSTOM.get(Stats.TRADED_WITH_VILLAGER), 1);
        LOGGER.info("{} traded with a villager ({} trades)", name(actor),
                actor.getStats().getValue(Stats.CUSTOM.get(Stats.TRADED_WITH_VILLAGER)));
    }

    private void sneak(ServerPlayer actor, String[] w) {
        String mode = arg(w, 1, "sneak on|off");
        if (!mode.equals("on") && !mode.equals("off")) {
            throw new LineException("Usage: sneak on|off");
        }
        actor.setSneaking(mode.equals("on"));
        LOGGER.info("{} sneaking: {}", name(actor), mode);
    }

    // ---- blocks ----

    private void setBlock(ServerPlayer actor, String[] w) {
        BlockPos pos = pos(actor, w, "setblock X Y Z BLOCK[prop=value]");
        BlockState state = state(arg(w, 4, "setblock X Y Z BLOCK[prop=value]"));
        actor.level().setBlock(pos, state, Block.UPDATE_ALL);
        LOGGER.info("Set {} {} {} to {}", pos.getX(), pos.getY(), pos.getZ(), actor.level().getBlockState(pos));
    }

    private void breakBlock(ServerPlayer actor, String[] w) {
        BlockPos pos = pos(actor, w, "break X Y Z");
        BlockState state = actor.level().getBlockState(pos);
        if (state.isAir()) {
            throw new LineException("Nothing to break at " + at(pos));
        }
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(actor.level(), pos, state, actor));
        if (event.isCanceled()) {
            LOGGER.info("Breaking {} at {} was cancelled", state, at(pos));
            return;
        }
        actor.level().destroyBlock(pos, !actor.isCreative());
        LOGGER.info("{} broke {} at {}", name(actor), state, at(pos));
    }

    private void place(ServerPlayer actor, String[] w) {
        BlockPos pos = pos(actor, w, "place X Y Z BLOCK");
        BlockState state = state(arg(w, 4, "place X Y Z BLOCK"));
        BlockState old = actor.level().getBlockState(pos);
        if (!old.canBeReplaced()) {
            throw new LineException("Cannot place at " + at(pos) + ": " + old + " is in the way");
        }
        actor.level().setBlock(pos, state, Block.UPDATE_ALL);
        BlockEvent.EntityPlaceEvent event =
                NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(actor.level(), pos, state, actor));
        if (event.isCanceled()) {
            actor.level().setBlock(pos, old, Block.UPDATE_ALL);
            LOGGER.info("Placing {} at {} was cancelled", state, at(pos));
            return;
        }
        LOGGER.info("{} placed {} at {}", name(actor), state, at(pos));
    }

    private void useOn(ServerPlayer actor, String[] w) {
        BlockPos pos = pos(actor, w, "useon X Y Z");
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(actor, InteractionHand.MAIN_HAND, pos));
        if (event.isCanceled()) {
            LOGGER.info("Right-click on {} at {} was handled ({})", actor.level().getBlockState(pos), at(pos),
                    event.getCancellationResult());
        } else {
            LOGGER.info("{} right-clicked {} at {}: nothing happens", name(actor), actor.level().getBlockState(pos), at(pos));
        }
    }

    private void block(ServerPlayer actor, String[] w) {
        BlockPos pos = pos(actor, w, "block X Y Z");
        BlockEntity be = actor.level().getBlockEntity(pos);
        GameOutput.line("block", at(pos) + " " + actor.level().getBlockState(pos) + (be == null ? "" : " " + be));
    }

    // ---- entities ----

    private void summon(ServerPlayer actor, String[] w) {
        if (w.length < 5) {
            throw new LineException("Usage: summon TYPE X Y Z");
        }
        EntityType<?> type = EntityType.byName(w[1]);
        if (type == null) {
            throw new LineException("Unknown entity: " + w[1]);
        }
        Entity e = type.create(actor.level());
        if (e == null) {
            throw new LineException("Cannot summon " + type.id());
        }
        e.moveTo(coord(w[2], actor.getX()), coord(w[3], actor.getY()), coord(w[4], actor.getZ()));
        actor.level().addFreshEntity(e);
        GameOutput.line("summon", e.getId() + " " + type.id() + " at " + xyz(e));
    }

    private void attack(ServerPlayer actor, String[] w) {
        Entity target = target(actor, w, "attack N");
        if (!(target instanceof LivingEntity)) {
            throw new LineException(target.getType().id() + " cannot be attacked");
        }
        AttackEntityEvent event = NeoForge.EVENT_BUS.post(new AttackEntityEvent(actor, target));
        if (event.isCanceled()) {
            LOGGER.info("{}'s attack on #{} was cancelled", name(actor), target.getId());
            return;
        }
        actor.attack(target);
        LOGGER.info("{} hit #{} {}{}", name(actor), target.getId(), target.getType().id(), health(target));
    }

    private void kill(ServerPlayer actor, String[] w) {
        Entity target = target(actor, w, "kill N");
        actor.killByHand(target);
        LOGGER.info("{} killed #{} {}{}", name(actor), target.getId(), target.getType().id(),
                target.isAlive() ? " (it lives on)" : "");
    }

    private void interact(ServerPlayer actor, String[] w) {
        Entity target = target(actor, w, "interact N");
        PlayerInteractEvent.EntityInteract event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(actor, InteractionHand.MAIN_HAND, target));
        if (event.isCanceled()) {
            LOGGER.info("{}'s interaction with #{} was refused ({})", name(actor), target.getId(), event.getCancellationResult());
        } else {
            LOGGER.info("{} interacted with #{} {}", name(actor), target.getId(), target.getType().id());
        }
    }

    private Entity target(ServerPlayer actor, String[] w, String usage) {
        int id = integer(arg(w, 1, usage));
        Entity target = actor.level().entityById(id);
        if (target == null || target.isRemoved()) {
            throw new LineException("No entity " + id + " in " + name(actor) + "'s dimension");
        }
        if (target == actor) {
            throw new LineException(name(actor) + " cannot do that to themselves");
        }
        return target;
    }

    // ---- what the player sees ----

    private void status(ServerPlayer actor) {
        GameOutput.line("status", name(actor) + " (" + actor.gameMode() + (actor.isShiftKeyDown() ? ", sneaking" : "") + (actor.isOnFire() ? ", on fire" : "")
                + ") at " + xyz(actor) + " in " + actor.level().dimension().location() + ", weather " + actor.level().weather());
        GameOutput.line("status", String.format(Locale.ROOT, "health %.1f/%.1f, experience level %d (%d points)",
                actor.getHealth(), actor.getMaxHealth(), actor.experienceLevel, actor.totalExperience));
        GameOutput.line("status", "effects: " + effects(actor));
        List<String> items = new ArrayList<>();
        Inventory inv = actor.getInventory();
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            if (!stack.isEmpty()) {
                items.add(slotName(inv, slot) + " " + stackText(stack));
            }
        }
        GameOutput.line("status", "inventory: " + (items.isEmpty() ? "empty" : String.join(", ", items)));
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            var id = inv.getItem(slot).get(net.minecraft.core.component.DataComponents.MAP_ID);
            var map = id == null ? null : ((ServerLevel) actor.level()).getMapData(id);
            if (map == null) continue;
            // What the map shows: its centre and scale, and each marker at the block it stands for.
            StringBuilder sb = new StringBuilder("map #" + id.id() + " centre " + map.centerX + " " + map.centerZ + " scale " + map.scale);
            for (var d : map.getDecorations()) {
                sb.append(", ").append(d.type().value().assetId()).append(" \"").append(d.name().getString()).append("\" at ")
                        .append(map.centerX + d.x() * (1 << map.scale) / 2).append(' ').append(map.centerZ + d.y() * (1 << map.scale) / 2);
            }
            GameOutput.line("status", sb.toString());
        }
    }

    /** The particles that reached the actor's client since the last such line; only the client's player has one. */
    private void particles(ServerPlayer actor) {
        Map<String, Integer> received = mc.isPlayedBy(actor) ? mc.particleEngine.takeReceived() : Map.of();
        if (received.isEmpty()) {
            GameOutput.line("particles", "none");
        }
        received.forEach((type, n) -> {
            StringJoiner live = new StringJoiner(", ", ", live ", "").setEmptyValue("");
            mc.particleEngine.live(type).forEach((cls, k) -> live.add(k + " " + cls));
            GameOutput.line("particles", type + " received " + n + live);
        });
    }

    /** The sounds the actor heard since the last such line. */
    private void sounds(ServerPlayer actor) {
        Map<String, Integer> heard = actor.takeHeard();
        if (heard.isEmpty()) {
            GameOutput.line("sounds", "none");
        }
        heard.forEach((sound, n) -> GameOutput.line("sounds", sound + " x" + n));
    }

    private void entities(ServerPlayer actor, double radius) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : actor.level().allEntities()) {
            if (e != actor && !e.isRemoved() && e.distanceToSqr(actor) <= radius * radius) {
                near.add(e);
            }
        }
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(actor)));
        if (near.isEmpty()) {
            GameOutput.line("entities", "none within " + radius);
        }
        for (Entity e : near) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getId()).append(' ').append(e.getType().id());
            if (e instanceof Player || e.getCustomName() != null) {
                sb.append(" \"").append(e.getName().getString()).append('"');
            }
            sb.append(" at ").append(xyz(e)).append(health(e));
            if (e instanceof net.minecraft.world.entity.item.ItemEntity item) sb.append(' ').append(stackText(item.getItem()));
            if (e instanceof Mob mob && !mob.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
                sb.append(" holding ").append(mob.getItemInHand(InteractionHand.MAIN_HAND).getItem().id());
            }
            if (e instanceof Mob mob && mob.getTarget() != null) {
                sb.append(" target ").append(mob.getTarget().getId());
            }
            if (e instanceof LivingEntity living && !living.getActiveEffects().isEmpty()) {
                sb.append(" effects ").append(effects(living));
            }
            GameOutput.line("entities", sb.toString());
        }
    }

    private void hud() {
        List<String> drawn = mc.lastFrame();
        if (drawn.isEmpty()) {
            GameOutput.line("hud", "nothing drawn");
        }
        drawn.forEach(d -> GameOutput.line("hud", d));
    }

    private static String effects(LivingEntity entity) {
        List<String> out = new ArrayList<>();
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            out.add(effect.getEffect() + " " + (effect.getAmplifier() + 1) + " (" + effect.getDuration() + " ticks)");
        }
        return out.isEmpty() ? "none" : String.join(", ", out);
    }

    private static String slotName(Inventory inv, int slot) {
        if (slot == Inventory.OFFHAND_SLOT) {
            return "offhand:";
        }
        if (slot >= Inventory.ARMOR_START) {
            int armor = slot - Inventory.ARMOR_START;
            return (armor < ARMOR_SLOTS.length ? ARMOR_SLOTS[armor] : "armor " + armor) + ":";
        }
        return (slot == inv.selected ? "hand " : "") + slot + ":";
    }

    private static String stackText(ItemStack stack) {
        String text = stack.getItem().id() + " x" + stack.getCount();
        var name = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        if (name != null) text += " \"" + name.getString() + "\"";
        var lore = stack.get(net.minecraft.core.component.DataComponents.LORE);
        if (lore != null) text += " lore \"" + String.join(" / ", lore.lines().stream().map(c -> c.getString()).toList()) + "\"";
        if (stack.isDamageableItem()) {
            text += " (damage " + stack.getDamageValue() + "/" + stack.getMaxDamage() + ")";
        }
        return text;
    }

    private static String health(Entity e) {
        return e instanceof LivingEntity l ? String.format(Locale.ROOT, " health %.1f/%.1f", l.getHealth(), l.getMaxHealth()) : "";
    }

    // ---- parsing ----

    private static String name(Player p) {
        return p.getName().getString();
    }

    private static String xyz(Entity e) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", e.getX(), e.getY(), e.getZ());
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String arg(String[] w, int i, String usage) {
        if (w.length <= i) {
            throw new LineException("Usage: " + usage);
        }
        return w[i];
    }

    private static Item item(String id) {
        Item item = Item.byName(id);
        if (item == null) {
            throw new LineException("Unknown item: " + id);
        }
        return item;
    }

    /** BLOCK or BLOCK[prop=value,...], e.g. minecraft:candle[lit=true]. */
    private static BlockState state(String spec) {
        int open = spec.indexOf('[');
        String id = open < 0 ? spec : spec.substring(0, open);
        Block block = Blocks.byName(id);
        if (block == null) {
            throw new LineException("Unknown block: " + id);
        }
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            if (!spec.endsWith("]")) {
                throw new LineException("Malformed block state: " + spec);
            }
            for (String prop : spec.substring(open + 1, spec.length() - 1).split(",")) {
                String[] kv = prop.split("=", 2);
                BlockState next = kv.length == 2 ? state.withProperty(kv[0].strip(), kv[1].strip()) : null;
                if (next == null) {
                    throw new LineException("Unknown property for " + id + ": " + prop);
                }
                state = next;
            }
        }
        return state;
    }

    private static BlockPos pos(Player actor, String[] w, String usage) {
        if (w.length < 4) {
            throw new LineException("Usage: " + usage);
        }
        return new BlockPos((int) Math.floor(coord(w[1], actor.getX())), (int) Math.floor(coord(w[2], actor.getY())),
                (int) Math.floor(coord(w[3], actor.getZ())));
    }

    /** A number, or ~ / ~N relative to base. */
    private static double coord(String s, double base) {
        if (s.startsWith("~")) {
            return base + (s.length() == 1 ? 0.0 : number(s.substring(1)));
        }
        return number(s);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new LineException("Not a number: " + s);
        }
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new LineException("Not a whole number: " + s);
        }
    }

    /** A refused line: printed as [fail]. */
    private static final class LineException extends RuntimeException {
        LineException(String message) {
            super(message);
        }
    }
}
