/*
 * A packet carrying an owner name and a number of seconds. The codec writes the name as a
 * length-prefixed UTF string, then the seconds as a VarInt, and reads them back in that same
 * order.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AnchorLifetimePayload(String ownerName, int seconds) implements CustomPacketPayload {
	public static final Type<AnchorLifetimePayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("portableisland", "anchor_lifetime")
	);
	public static final StreamCodec<RegistryFriendlyByteBuf, AnchorLifetimePayload> CODEC = StreamCodec.of(
		(buf, payload) -> {
			buf.writeUtf(payload.ownerName());
			// A VarInt keeps small counts to one byte, for example 30 takes one byte, while
			// negative values take five bytes.
			buf.writeVarInt(payload.seconds());
		},
		buf -> new AnchorLifetimePayload(buf.readUtf(), buf.readVarInt())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
