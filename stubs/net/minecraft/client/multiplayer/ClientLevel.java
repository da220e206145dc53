// Stand-in for Minecraft's ClientLevel: the client's view of its player's server level; records
// particles and local sounds.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel source;

    public ClientLevel(ServerLevel source) {
        this.source = source;
    }

    public ServerLevel source() { return source; }

    @Override
    public ResourceKey<Level> dimension() { return source.dimension(); }

    @Override
    public boolean isClientSide() { return true; }

    @Override
    public MinecraftServer getServer() { return source.getServer(); }

    @Override
    public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }

    /**
     * Changes nothing and returns false, unlike Minecraft, where a client level's setBlock does
     * update its blocks.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return false; }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particles.merge(particle.toString(), 1, Integer::sum);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch, boolean distanceDelay) {
        // Volume, pitch and distanceDelay are ignored; only the sound and position are logged.
        getServer().events.add(String.format("client sound %s at %.2f %.2f %.2f", sound, x, y, z));
    }
}
