/*
 * A packet carrying one mob name. The codec writes it with writeUtf and reads it with readUtf,
 * giving a VarInt length prefix followed by UTF-8 bytes.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandMobTeleportedPayload(String mobName) implements CustomPacketPayload {
	public static final Type<IslandMobTeleportedPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("portableisland", "island_mob_teleported"));
	/**
	 * The hand-written lambdas produce the same wire form as a STRING_UTF8 composite, but both
	 * directions must be edited together if a field is added.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandMobTeleportedPayload> CODEC = StreamCodec.of(
		(buf, payload) -> buf.writeUtf(payload.mobName()),
		buf -> new IslandMobTeleportedPayload(buf.readUtf())
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
