/*
 * A network payload on the portableisland mob_returned_to_overworld channel that carries the name
 * of a mob as one string.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MobReturnedToOverworldPayload(String mobName) implements CustomPacketPayload {
    public static final Type<MobReturnedToOverworldPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("portableisland", "mob_returned_to_overworld")
    );

    /**
     * The name is written as a length-prefixed UTF-8 string and decoded back into the record
     * constructor, so both ends must use this same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobReturnedToOverworldPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    MobReturnedToOverworldPayload::mobName,
                    MobReturnedToOverworldPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
