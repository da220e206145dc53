/*
 * A signal packet with no fields, where its arrival alone carries the message. The codec writes no
 * bytes, and each read returns a new empty record.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AquaticLifeRejectedPayload() implements CustomPacketPayload {
	public static final Type<AquaticLifeRejectedPayload> TYPE = new Type<>(
		Identifier.fromNamespaceAndPath("portableisland", "aquatic_life_rejected")
	);
	/**
	 * Unlike the unit codecs used by some other payloads here, this codec builds a fresh instance
	 * on every decode.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AquaticLifeRejectedPayload> CODEC = StreamCodec.of(
		(buf, value) -> {
		},
		buf -> new AquaticLifeRejectedPayload()
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
