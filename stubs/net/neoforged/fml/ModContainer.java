// Stand-in for FML's ModContainer (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModContainer {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModContainer");
    private final String modId;
    private Path configDir;
    private final Map<Class<?>, Object> extensions = new LinkedHashMap<>();
    private final List<Runnable> configLoads = new ArrayList<>();

    protected ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
    }

    public String getModId() {
        return modId;
    }

    /** Loads the spec from config/&lt;modid&gt;-&lt;type&gt;.toml at once (written with defaults when missing). */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        // NeoForge puts SERVER files in each world's serverconfig folder, not here.
        String name = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
        // NeoForge accepts any IConfigSpec; this stub only ModConfigSpec.
        if (!(spec instanceof ModConfigSpec modSpec)) {
            throw new IllegalArgumentException("Unsupported config spec " + spec.getClass().getName());
        }
        modSpec.load(configDir.resolve(name));
        configLoads.add(() -> modSpec.load(configDir.resolve(name)));
        LOGGER.info("Registered {} config for {}: {}", type, modId, "config/" + name);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<? extends T> point, T extension) {
        extensions.put(point, extension);
        LOGGER.info("Registered extension point {} for {}", point.getSimpleName(), modId);
    }

    /** Internal: reads every registered config file again from configDir (a new game start in the same process). */
    public void reloadConfigs(Path configDir) {
        this.configDir = configDir;
        configLoads.forEach(Runnable::run);
    }
}
