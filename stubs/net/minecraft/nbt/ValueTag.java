// Stand-in for Minecraft's NBT tags (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

/** The byte, int, float, double, int array and long array tags that CompoundTag's puts make. */
final class ValueTag implements Tag {
    final byte id;
    final Object value; // Byte, Integer, Float, Double, int[] or long[]

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String getAsString() {
        return value instanceof Number ? value.toString() : toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag other && other.id == id && Objects.deepEquals(other.value, value);
    }

    @Override
    public int hashCode() {
        return 31 * id + Arrays.deepHashCode(new Object[] {value});
    }

    @Override
    public String toString() {
        return switch (value) {
            case Byte b -> b + "b";
            case Float f -> f + "f";
            case Double d -> d + "d";
            case int[] a -> IntStream.of(a).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
            case long[] a -> LongStream.of(a).mapToObj(x -> x + "L").collect(Collectors.joining(",", "[L;", "]"));
            default -> value.toString();
        };
    }
}
