/*
 * A signal packet with no fields, identified only by its type id. Encoding writes nothing and
 * decoding constructs a new empty record, so the packet body on the wire is empty.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HostileMobRejectedPayload() implements CustomPacketPayload {
	public static final Type<HostileMobRejectedPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("portableisland", "hostile_mob_rejected")
	);
	/**
	 * Both lambdas ignore the buffer, so reading consumes no bytes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, HostileMobRejectedPayload> CODEC = StreamCodec.of(
		(buf, value) -> {
		},
		buf -> new HostileMobRejectedPayload()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
