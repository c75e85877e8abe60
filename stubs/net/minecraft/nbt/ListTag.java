// Stand-in for Minecraft's NBT tags (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** A list of tags of one type; the type is the first element's (none while empty). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    byte elementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    private void check(Tag tag) {
        byte id = NbtIo.id(Objects.requireNonNull(tag, "null tag in a list"));
        if (list.isEmpty()) type = id;
        else if (id != type) throw new UnsupportedOperationException("Cannot add a tag of type " + id + " to a list of type " + type);
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public String toString() {
        return list.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]"));
    }
}
