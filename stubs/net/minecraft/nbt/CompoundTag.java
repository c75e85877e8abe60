// Stand-in for Minecraft's NBT tags (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/** Named tags. A getter gives 0, "" or an empty value when the key is absent or holds another type. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** True when the key holds a tag of this type; TAG_ANY_NUMERIC (99) matches every number type. */
    public boolean contains(String key, int type) {
        byte id = NbtIo.id(tags.get(key));
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, Objects.requireNonNull(value, "null tag for " + key));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, new ValueTag(TAG_FLOAT, value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new ValueTag(TAG_DOUBLE, value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putLongArray(String key, long[] value) {
        tags.put(key, new ValueTag(TAG_LONG_ARRAY, Objects.requireNonNull(value)));
    }

    /** A UUID is kept as an int array of 4 (most significant first). */
    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof long[] a ? a : new long[0];
    }

    public boolean hasUUID(String key) {
        return intArray(key).length == 4;
    }

    /** The UUID under the key; the nil UUID when there is none. */
    public UUID getUUID(String key) {
        int[] a = intArray(key);
        // Minecraft throws here instead of giving the nil UUID.
        if (a.length != 4) return new UUID(0L, 0L);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key when it is empty or holds tags of this type, else a new empty list. */
    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    private Number number(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof LongTag l) return l.getAsLong();
        return tag instanceof ValueTag v && v.value instanceof Number n ? n : 0;
    }

    private int[] intArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value instanceof int[] a ? a : new int[0];
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return tags.entrySet().stream()
                .map(e -> (e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.quote(e.getKey())) + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
