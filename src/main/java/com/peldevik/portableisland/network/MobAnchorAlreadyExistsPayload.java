/*
 * An empty network payload on the portableisland mob_anchor_already_exists channel: its arrival
 * alone is the signal.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MobAnchorAlreadyExistsPayload() implements CustomPacketPayload {
    public static final Type<MobAnchorAlreadyExistsPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("portableisland", "mob_anchor_already_exists")
    );

    /**
     * The writer leaves the buffer untouched and the reader consumes nothing, so both sides must
     * agree the payload has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobAnchorAlreadyExistsPayload> CODEC =
            StreamCodec.of((buf, payload) -> {}, buf -> new MobAnchorAlreadyExistsPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
