/*
 * A signal packet with no fields, identified only by its type id. Its body on the wire is empty.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandAnchorNotActivatedPayload() implements CustomPacketPayload {
	public static final Type<IslandAnchorNotActivatedPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("portableisland", "island_anchor_not_activated")
	);
	/**
	 * The unit codec returns this single instance on every decode, and it accepts any instance on
	 * encode because all empty records are equal.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandAnchorNotActivatedPayload> CODEC = StreamCodec.unit(
		new IslandAnchorNotActivatedPayload()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
