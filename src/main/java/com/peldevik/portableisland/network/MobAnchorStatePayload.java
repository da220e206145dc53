/*
 * A network payload on the portableisland mob_anchor_state channel that carries one flag saying
 * whether a mob anchor is present.
 */
package com.peldevik.portableisland.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MobAnchorStatePayload(boolean present) implements CustomPacketPayload {
    public static final Type<MobAnchorStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("portableisland", "mob_anchor_state")
    );

    /**
     * The flag is written as a single boolean and read back straight into the record constructor,
     * so field order and count must match on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobAnchorStatePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL,
                    MobAnchorStatePayload::present,
                    MobAnchorStatePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
