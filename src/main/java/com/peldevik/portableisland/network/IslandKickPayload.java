/*
 * A packet carrying one owner name string. Its codec is built with StreamCodec.composite, which
 * reads the field with ByteBufCodecs.STRING_UTF8 and passes it to the record constructor.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandKickPayload(String ownerName) implements CustomPacketPayload {
	public static final Type<IslandKickPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("portableisland", "island_kick"));
	/**
	 * composite pairs one codec with one getter, so adding a record component means adding another
	 * codec and getter pair here, in component order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandKickPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8,
		IslandKickPayload::ownerName,
		IslandKickPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
