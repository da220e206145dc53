// Stand-in for Minecraft's LocalPlayer: the client's copy of its player, reading the server player's
// position, hand and crouch.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    private final ServerPlayer source;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getGameProfile());
        this.source = source;
    }

    /**
     * Reads the server player live, where Minecraft's LocalPlayer holds its own position, updated
     * from packets.
     */
    @Override
    public double getX() { return source.getX(); }

    @Override
    public double getY() { return source.getY(); }

    @Override
    public double getZ() { return source.getZ(); }

    @Override
    public boolean isCrouching() { return source.isCrouching(); }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) { return source.getItemInHand(hand); }
}
