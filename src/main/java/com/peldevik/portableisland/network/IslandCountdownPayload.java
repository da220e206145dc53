/*
 * A packet carrying a mode code and a number of seconds, both written as VarInts in that order and
 * read back in the same order.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandCountdownPayload(int mode, int seconds) implements CustomPacketPayload {
	/**
	 * These are the mode codes. The codec passes any int through unchanged and does not check that
	 * a read mode is one of them.
	 */
	public static final int CLEAR = 0;
	public static final int TELEPORT = 1;
	public static final int ANCHOR = 2;

	public static final Type<IslandCountdownPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("portableisland", "island_countdown"));
	/**
	 * For example, (TELEPORT, 5) encodes as the two bytes 1 and then 5, since each VarInt under
	 * 128 fits in a single byte.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandCountdownPayload> CODEC = StreamCodec.of(
		(buf, payload) -> {
			buf.writeVarInt(payload.mode());
			buf.writeVarInt(payload.seconds());
		},
		buf -> new IslandCountdownPayload(buf.readVarInt(), buf.readVarInt())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
