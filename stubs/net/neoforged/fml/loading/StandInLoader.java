// Stand-in for FancyModLoader's mod discovery and loading (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.RegistryContents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the mods through META-INF/neoforge.mods.toml on the classpath, constructs their @Mod
 * classes, registers their @EventBusSubscriber classes and runs the loading events. Mods load
 * once per process; a later game start reuses them and reads their configs again.
 */
public final class StandInLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** The host's own packages share the classpath root; they are not part of the mod. */
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/");
    private static final Dist DIST = Dist.CLIENT;
    private static List<LoadedMod> loaded;

    private StandInLoader() {}

    public record LoadedMod(String modId, IEventBus modBus, ModContainer container, List<Object> instances) {
    }

    /** Loads every mod (once per process) with the client's Minecraft already created; returns them. */
    public static synchronized List<LoadedMod> load(Path runDir, Minecraft mc) {
        if (loaded != null) {
            LOGGER.info("Mods already loaded in this process: reading their configs again");
            loaded.forEach(m -> m.container().reloadConfigs(runDir.resolve("config")));
            return loaded;
        }
        ClassLoader classLoader = StandInLoader.class.getClassLoader();
        List<LoadedMod> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(classLoader.getResources(MODS_TOML))) {
                mods.add(construct(readModId(url), classNames(url), runDir, classLoader));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the classpath: " + e, e);
        }
        if (mods.isEmpty()) {
            LOGGER.warn("No {} on the classpath: no mods loaded", MODS_TOML);
        }
        for (String registry : RegistryContents.postingOrder()) {
            for (LoadedMod mod : mods) {
                int before = RegistryContents.entries(registry).size();
                mod.modBus().post(new RegisterEvent(registry));
                List<String> added = RegistryContents.entries(registry).keySet().stream().skip(before).toList();
                if (!added.isEmpty()) {
                    LOGGER.info("Registered {} {} entries for {}: {}", added.size(), registry, mod.modId(), String.join(", ", added));
                }
            }
        }
        for (LoadedMod mod : mods) {
            // The setup events reach each mod in turn on the calling thread; NeoForge dispatches
            // FMLCommonSetupEvent and FMLClientSetupEvent to mods in parallel on worker threads.
            mod.modBus().post(new FMLCommonSetupEvent());
            mod.modBus().post(new RegisterPayloadHandlersEvent());
        }
        for (LoadedMod mod : mods) {
            mod.modBus().post(new FMLClientSetupEvent());
            mod.modBus().post(new RegisterParticleProvidersEvent(mc.particleEngine));
            mod.modBus().post(new RegisterGuiLayersEvent(mc.guiLayers()));
        }
        LOGGER.info("GUI layers, bottom first: {}", String.join(", ", mc.guiLayers().ids()));
        buildCreativeTabs();
        loaded = List.copyOf(mods);
        return loaded;
    }

    private static String readModId(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = new TomlParser().parse(reader).get("mods");
            if (mods == null || mods.isEmpty() || mods.get(0).get("modId") == null) {
                throw new IllegalStateException(url + " has no [[mods]] entry with a modId");
            }
            // Only the first [[mods]] entry is read, so a file that declares several mods yields a
            // single mod here; NeoForge loads every [[mods]] entry of the file.
            return mods.get(0).get("modId");
        }
    }

    /** The class names under the classpath root (folder or jar) that holds the mods.toml. */
    private static List<String> classNames(URL url) throws IOException {
        List<String> files = new ArrayList<>();
        if (url.getProtocol().equals("jar")) {
            try (ZipFile jar = new ZipFile(((JarURLConnection) url.openConnection()).getJarFileURL().getFile())) {
                jar.stream().map(ZipEntry::getName).forEach(files::add);
            }
        } else {
            Path root;
            try {
                root = Path.of(url.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(Files::isRegularFile).forEach(p -> files.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        return files.stream()
                .filter(f -> f.endsWith(".class") && !f.endsWith("module-info.class"))
                .filter(f -> HOST_PACKAGES.stream().noneMatch(f::startsWith))
                .map(f -> f.substring(0, f.length() - ".class".length()).replace('/', '.'))
                .sorted()
                .toList();
    }

    private static LoadedMod construct(String modId, List<String> classNames, Path runDir, ClassLoader classLoader) {
        LOGGER.info("Loading mod {} ({} classes)", modId, classNames.size());
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, runDir.resolve("config")) {
        };
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames) {
            Class<?> c;
            try {
                // Every listed class is loaded, though not initialised, just to read its
                // annotations, and a class that fails to link is skipped with a warning; NeoForge
                // finds @Mod and @EventBusSubscriber classes from a bytecode scan without loading
                // them.
                c = Class.forName(name, false, classLoader);
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {}: {}", name, e.toString());
                continue;
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(DIST)) {
                modClasses.add(c);
            }
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                    && Arrays.asList(sub.value()).contains(DIST)) {
                subscribers.add(c);
            }
        }
        // Classes for every side first, then the side-only ones.
        modClasses.sort(Comparator.comparing((Class<?> c) -> c.getAnnotation(Mod.class).dist().length < Dist.values().length));
        List<Object> instances = new ArrayList<>();
        for (Class<?> c : modClasses) {
            instances.add(instantiate(c, modBus, container));
            LOGGER.info("Constructed mod class {}", c.getName());
        }
        for (Class<?> c : subscribers) {
            int count = subscribe(c, modBus);
            LOGGER.info("Registered event subscriber {} ({} listeners)", c.getName(), count);
        }
        return new LoadedMod(modId, modBus, container, List.copyOf(instances));
    }

    private static Object instantiate(Class<?> c, IEventBus modBus, ModContainer container) {
        Map<Class<?>, Object> injectable = Map.of(IEventBus.class, modBus, ModContainer.class, container, Dist.class, DIST);
        for (Constructor<?> ctor : c.getDeclaredConstructors()) {
            if (!injectable.keySet().containsAll(Arrays.asList(ctor.getParameterTypes()))) {
                continue;
            }
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(injectable::get).toArray();
            try {
                ctor.setAccessible(true);
                return ctor.newInstance(args);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod class " + c.getName() + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod class " + c.getName(), e);
            }
        }
        throw new IllegalStateException("Mod class " + c.getName()
                + " has no constructor taking only IEventBus, ModContainer and Dist");
    }

    /** Each static @SubscribeEvent method goes to the bus of its event type: mod-bus events to the mod bus. */
    @SuppressWarnings("unchecked")
    private static int subscribe(Class<?> c, IEventBus modBus) {
        Method[] methods = c.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        int count = 0;
        for (Method m : methods) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) {
                continue;
            }
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalStateException(c.getName() + "." + m.getName()
                        + " must be static and take one event to be an @EventBusSubscriber listener");
            }
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            // The bus is chosen from the event type, and the annotation's bus() is ignored; in
            // NeoForge the annotation's bus() picks the bus, and a mod-bus event listened for on
            // the game bus is refused.
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            m.setAccessible(true);
            listen(bus, sub.priority(), sub.receiveCanceled(), type, m);
            count++;
        }
        return count;
    }

    private static <T extends Event> void listen(IEventBus bus, EventPriority priority, boolean receiveCanceled,
            Class<T> type, Method method) {
        bus.addListener(priority, receiveCanceled, type, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) {
                    throw r;
                }
                if (e.getCause() instanceof Error err) {
                    throw err;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Runs each creative tab's display-items generator and logs what it put in, in order. */
    private static void buildCreativeTabs() {
        for (Map.Entry<String, Object> e : RegistryContents.entries("minecraft:creative_mode_tab").entrySet()) {
            CreativeModeTab tab = (CreativeModeTab) e.getValue();
            // Each tab's contents are built once, here at load, so they can be logged; in
            // Minecraft the tabs build their display items when the creative inventory needs them.
            List<String> contents = tab.buildContents().stream().map(stack -> stack.getItem().id()).toList();
            LOGGER.info("Creative tab {} \"{}\" holds {} items: {}", e.getKey(), tab.getDisplayName().getString(),
                    contents.size(), String.join(", ", contents));
        }
    }
}
