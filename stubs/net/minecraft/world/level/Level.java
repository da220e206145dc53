// Stand-in for Minecraft's Level: dimension, blocks, the shared weather, sounds and particles.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.parse("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.parse("the_nether"));

    public abstract ResourceKey<Level> dimension();
    public abstract boolean isClientSide();
    public abstract MinecraftServer getServer();
    public abstract BlockState getBlockState(BlockPos pos);
    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean isRaining() { return getServer().raining; }
    public boolean isThundering() { return getServer().thundering; }

    /**
     * The height limits are fixed for every dimension here, unlike Minecraft, which takes them
     * from each dimension's type, so the nether's are not its own.
     */
    public int getMinY() { return -64; }
    public int getMaxY() { return 320; }
    public long getGameTime() { return getServer().getTickCount(); }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        getServer().events.add(String.format("sound %s in %s at %.2f %.2f %.2f", sound, dimension().identifier(), x, y, z));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }
}
