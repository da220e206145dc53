/*
 * A packet carrying one owner name string, with the same layout as the kick packet. Only the type
 * id tells the two apart on the wire.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record IslandTitlePayload(String ownerName) implements CustomPacketPayload {
	public static final Type<IslandTitlePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("portableisland", "island_title"));
	/**
	 * STRING_UTF8 writes a VarInt length and then the UTF-8 bytes, and composite passes the
	 * decoded string to the constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, IslandTitlePayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8,
		IslandTitlePayload::ownerName,
		IslandTitlePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
