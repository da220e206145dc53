/*
 * A packet carrying a single night flag, which ByteBufCodecs.BOOL encodes as one byte.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandTimePayload(boolean night) implements CustomPacketPayload {
	public static final Type<IslandTimePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("portableisland", "island_time"));
	/**
	 * composite reads the flag with BOOL and hands it straight to the record constructor, so true
	 * and false are the only values.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandTimePayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.BOOL,
		IslandTimePayload::night,
		IslandTimePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
