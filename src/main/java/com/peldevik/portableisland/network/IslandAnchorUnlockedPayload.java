/*
 * A signal packet with no fields, identified only by its type id, with an empty body on the wire.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandAnchorUnlockedPayload() implements CustomPacketPayload {
	public static final Type<IslandAnchorUnlockedPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("portableisland", "island_anchor_unlocked")
	);
	/**
	 * The unit codec writes no bytes and hands back this same instance on every decode, so
	 * receivers cannot tell one packet from another.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandAnchorUnlockedPayload> CODEC = StreamCodec.unit(
		new IslandAnchorUnlockedPayload()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
