/*
 * A signal packet with no fields, identified only by its type id, and its body is empty on the
 * wire.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandAnchorMovedPayload() implements CustomPacketPayload {
	public static final Type<IslandAnchorMovedPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("portableisland", "island_anchor_moved")
	);
	/**
	 * StreamCodec.unit writes nothing and always decodes to this one shared instance. Its equality
	 * check on encode passes for any instance, since the record has no components.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandAnchorMovedPayload> CODEC = StreamCodec.unit(
		new IslandAnchorMovedPayload()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
