// Stand-in for Minecraft's NBT tags (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The file form of a CompoundTag: gzip of a root entry (type id, name "", payload). A compound's payload is its
 * entries (type id, name, payload) closed by TAG_END; a list's is its element type, its size and the payloads.
 */
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * This gzips the tag, unlike Minecraft, where write(CompoundTag, Path) stores it uncompressed
     * and writeCompressed is the gzip form.
     */
    public static void write(CompoundTag tag, Path file) throws IOException {
        Path dir = file.toAbsolutePath().getParent();
        if (dir != null) Files.createDirectories(dir);
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(tag, out);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * This expects gzip, so a file saved uncompressed by Minecraft's write cannot be read here; in
     * Minecraft, read(Path) takes uncompressed data and readCompressed takes gzip.
     */
    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag is not a compound in " + file);
            in.readUTF();
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
        }
    }

    static byte id(Tag tag) {
        return switch (tag) {
            case null -> Tag.TAG_END;
            case CompoundTag c -> Tag.TAG_COMPOUND;
            case ListTag l -> Tag.TAG_LIST;
            case LongTag l -> Tag.TAG_LONG;
            case StringTag s -> Tag.TAG_STRING;
            case ValueTag v -> v.id;
            default -> throw new IllegalArgumentException("Unknown tag " + tag.getClass().getName());
        };
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case CompoundTag c -> {
                for (String key : c.getAllKeys()) {
                    Tag t = c.get(key);
                    out.writeByte(id(t));
                    out.writeUTF(key);
                    writePayload(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            case ListTag l -> {
                out.writeByte(l.elementType());
                out.writeInt(l.size());
                for (Tag t : l) writePayload(t, out);
            }
            case LongTag l -> out.writeLong(l.getAsLong());
            case StringTag s -> out.writeUTF(s.getAsString());
            case ValueTag v -> {
                switch (v.value) {
                    case Byte b -> out.writeByte(b);
                    case Integer i -> out.writeInt(i);
                    case Float f -> out.writeFloat(f);
                    case Double d -> out.writeDouble(d);
                    case int[] a -> {
                        out.writeInt(a.length);
                        for (int x : a) out.writeInt(x);
                    }
                    case long[] a -> {
                        out.writeInt(a.length);
                        for (long x : a) out.writeLong(x);
                    }
                    default -> throw new IllegalStateException("Bad value " + v.value);
                }
            }
            default -> throw new IllegalArgumentException("Unknown tag " + tag.getClass().getName());
        }
    }

    /**
     * Unlike Minecraft, no NbtAccounter limits nesting depth or size here. A type not listed
     * below, such as the short and byte-array tags that Minecraft reads, throws IOException.
     */
    private static Tag readPayload(byte id, DataInput in) throws IOException {
        return switch (id) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in));
                }
                yield c;
            }
            case Tag.TAG_LIST -> {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < size; i++) l.add(readPayload(type, in));
                yield l;
            }
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE -> new ValueTag(id, in.readByte());
            case Tag.TAG_INT -> new ValueTag(id, in.readInt());
            case Tag.TAG_FLOAT -> new ValueTag(id, in.readFloat());
            case Tag.TAG_DOUBLE -> new ValueTag(id, in.readDouble());
            case Tag.TAG_INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                yield new ValueTag(id, a);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                yield new ValueTag(id, a);
            }
            default -> throw new IOException("Unknown tag type " + id);
        };
    }
}
