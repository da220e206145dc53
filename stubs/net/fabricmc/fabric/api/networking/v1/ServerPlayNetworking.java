// Stand-in for Fabric API's ServerPlayNetworking: encodes a payload to bytes and hands it to the player;
// the client's player decodes it for its receiver. Every payload is logged, decoded, for the console.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Unlike Fabric, which queues a packet for the connection, this stub encodes and decodes
        // at once and hands the payload to the client player directly.
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.clientboundPlay().codec(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        RegistryFriendlyByteBuf wire = new RegistryFriendlyByteBuf();
        codec.encode(wire, payload);
        CustomPacketPayload received = codec.decode(wire);
        player.level().getServer().events.add("payload to " + player.getGameProfile().name() + ": " + received);
        if (Minecraft.getInstance().isClientPlayer(player)) ClientPlayNetworking.handle(received);
    }

    private ServerPlayNetworking() {}
}
