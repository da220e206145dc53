/*
 * An empty network payload on the portableisland mob_anchor_required channel: receiving it is the
 * whole message.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MobAnchorRequiredPayload() implements CustomPacketPayload {
    public static final Type<MobAnchorRequiredPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("portableisland", "mob_anchor_required")
    );

    /**
     * Nothing is written or read, so each decode just builds a new instance, and adding a field
     * would need both lambdas changed together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobAnchorRequiredPayload> CODEC =
            StreamCodec.of((buf, payload) -> {}, buf -> new MobAnchorRequiredPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
