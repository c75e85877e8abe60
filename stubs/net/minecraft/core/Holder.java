// Stand-in for Minecraft's Holder (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

/** A registered value; a Reference knows its id, which answers tag questions. */
public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    class Reference<T> implements Holder<T> {
        private final String id;
        private final T value;

        /** id as "namespace:path". */
        public Reference(String id, T value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tag.contains(id);
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
