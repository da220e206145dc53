// Stand-in for Minecraft's FriendlyByteBuf: a heap ByteBuf with VarInts and length-prefixed UTF-8.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /** The default longest string, in characters. */
    public static final int MAX_STRING_LENGTH = 32767;

    /**
     * Owns a growable heap buffer, where Minecraft's FriendlyByteBuf wraps another ByteBuf and
     * forwards to it.
     */
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 64, Integer.MAX_VALUE);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int readVarInt() { return readVarInt(this); }

    public FriendlyByteBuf writeUtf(String text) {
        writeUtf(this, text);
        return this;
    }

    public String readUtf() { return readUtf(this); }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeUtf(ByteBuf buf, String text) {
        if (text.length() > MAX_STRING_LENGTH) throw new IllegalArgumentException("String too long: " + text.length());
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf) {
        int length = readVarInt(buf);
        // Fails with IllegalStateException, where Minecraft throws netty's DecoderException;
        // writeUtf likewise throws IllegalArgumentException for Minecraft's EncoderException.
        if (length < 0 || length > MAX_STRING_LENGTH * 3) throw new IllegalStateException("String too long: " + length + " bytes");
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long: " + text.length());
        return text;
    }
}
