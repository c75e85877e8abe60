// Stand-in for Minecraft's FriendlyByteBuf (Minecraft 1.21.1 / NeoForge 21.1 host, not served by any registry): plain but working.
package net.minecraft.network;

import java.util.Arrays;

/** A growable big-endian byte buffer with separate read and write positions. */
public class FriendlyByteBuf {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    /**
     * Minecraft's FriendlyByteBuf has no such constructor; it always wraps a Netty ByteBuf given
     * to it.
     */
    public FriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    /** Internal: a buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public FriendlyByteBuf writeShort(int value) {
        writeByte(value >> 8);
        return writeByte(value);
    }

    public FriendlyByteBuf writeInt(int value) {
        writeShort(value >> 16);
        return writeShort(value);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("read past the end of the buffer (" + writerIndex + " bytes)");
        }
        return bytes[readerIndex++];
    }

    public short readShort() {
        int high = readByte() & 0xFF;
        return (short) (high << 8 | (readByte() & 0xFF));
    }

    public int readInt() {
        int high = readShort() & 0xFFFF;
        return high << 16 | (readShort() & 0xFFFF);
    }

    /** Internal: bytes written and not read yet. */
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** Internal: a copy of the written bytes. */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }

    private void ensure(int more) {
        if (writerIndex + more > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + more));
        }
    }
}
