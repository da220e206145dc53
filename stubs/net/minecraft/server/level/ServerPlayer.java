// Stand-in for Minecraft's ServerPlayer: a player on the server.
package net.minecraft.server.level;

import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private double fallDistance;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    /**
     * The relative flags and setCamera are ignored, and the move always reports success.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yaw, float pitch, boolean setCamera) {
        moveTo(level, x, y, z, yaw, pitch);
        return true;
    }

    public void resetFallDistance() { fallDistance = 0; }
}
