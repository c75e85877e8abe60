// Stand-in for Minecraft's TagKey (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A tag with its members (ids "namespace:path"), as the game's tag files would fill it. */
public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<String> members;

    TagKey(String path, String... members) {
        this.location = ResourceLocation.parse(path);
        this.members = Set.of(members);
    }

    /** Stand-in hook: is the entry with this id in the tag. */
    public boolean contains(String id) {
        return members.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
