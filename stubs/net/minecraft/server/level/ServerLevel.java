// Stand-in for Minecraft's ServerLevel: changed blocks over a flat floor, entities, forced chunks,
// the weather cycle and precipitation ticks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Map<Long, BlockState> changed = new HashMap<>();
    private int changedMinY = Integer.MAX_VALUE;
    private int changedMaxY = Integer.MIN_VALUE;
    private final List<Entity> entities = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    @Override
    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public boolean isClientSide() { return false; }

    @Override
    public MinecraftServer getServer() { return server; }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    /** The unchanged world: the overworld is grass at y 63 over dirt and stone, the nether netherrack below 64. */
    private BlockState floor(int y) {
        if (dimension.equals(OVERWORLD)) {
            return y == 63 ? Blocks.GRASS_BLOCK.defaultBlockState() : y >= 60 && y < 63 ? Blocks.DIRT.defaultBlockState()
                    : y < 60 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
        }
        if (dimension.equals(NETHER) && y < 64) return Blocks.NETHERRACK.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (y >= changedMinY && y <= changedMaxY) {
            BlockState state = changed.get(key(pos.getX(), y, pos.getZ()));
            if (state != null) return state;
        }
        return floor(y);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here, whereas in Minecraft they choose which neighbour updates and
        // client syncs follow.
        if (pos.getY() < getMinY() || pos.getY() >= getMaxY()) return false;
        changed.put(key(pos.getX(), pos.getY(), pos.getZ()), state);
        changedMinY = Math.min(changedMinY, pos.getY());
        changedMaxY = Math.max(changedMaxY, pos.getY());
        return true;
    }

    /** Every changed block, by "x y z". */
    public Map<String, String> changedBlocks() {
        Map<String, String> all = new HashMap<>();
        changed.forEach((k, state) -> all.put((int) (k >> 38) + " " + (int) (k << 52 >> 52) + " " + (int) (k << 26 >> 38), state.toString()));
        return all;
    }

    /**
     * The body is empty in this stub, whereas Minecraft loads or generates the chunk and returns
     * it.
     */
    public void getChunk(int chunkX, int chunkZ) {
    }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return server.getDataStorage(); }
    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }
    public void addFreshEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id) return entity;
        return null;
    }

    /** One game tick: the weather cycle, one column of each forced or occupied chunk, and portals at players' feet. */
    public void tick() {
        advanceWeatherCycle();
        Set<ChunkPos> chunks = new LinkedHashSet<>(chunkSource.getForcedChunks());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this) chunks.add(new ChunkPos(player.blockPosition().getX() >> 4, player.blockPosition().getZ() >> 4));
        }
        int tick = server.getTickCount();
        // One column per chunk is picked from the tick count and all 256 are walked in turn, e.g.
        // tick 17 gives x offset 1 and z offset 1, whereas Minecraft picks a random column.
        for (ChunkPos chunk : chunks) tickPrecipitation(new BlockPos(chunk.x() * 16 + (tick & 15), 0, chunk.z() * 16 + (tick >> 4 & 15)));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BlockState feet = getBlockState(player.blockPosition());
            if (player.level() == this && feet.getBlock() instanceof NetherPortalBlock portal) {
                portal.entityInside(feet, this, player.blockPosition(), player, InsideBlockEffectApplier.NONE, true);
            }
        }
    }

    /** Water on top of the column freezes; while it rains, snow gathers on a solid top. */
    public void tickPrecipitation(BlockPos column) {
        for (int y = getMaxY() - 1; y >= getMinY(); y--) {
            BlockPos top = new BlockPos(column.getX(), y, column.getZ());
            BlockState state = getBlockState(top);
            if (state.isAir()) continue;
            if (state.is(Blocks.WATER)) setBlockAndUpdate(top, Blocks.ICE.defaultBlockState());
            else if (isRaining() && !state.canBeReplaced()) setBlockAndUpdate(top.above(), Blocks.SNOW.defaultBlockState());
            return;
        }
    }

    /** Moves the server's one weather countdown on by one; at zero the rain, and the thunder with it, flips. */
    private void advanceWeatherCycle() {
        // A single fixed countdown flips rain and thunder together here, whereas Minecraft runs
        // separate randomised timers for them.
        if (--server.weatherCountdown <= 0) {
            server.raining = !server.raining;
            server.thundering = server.raining;
            server.weatherCountdown = MinecraftServer.WEATHER_PERIOD;
        }
    }
}
