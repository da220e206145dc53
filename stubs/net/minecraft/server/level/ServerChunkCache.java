// Stand-in for Minecraft's ServerChunkCache: keeps the set of forced chunks.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final Set<ChunkPos> forced = new LinkedHashSet<>();

    /**
     * Only the set changes here; Minecraft also adds or removes a forced chunk ticket.
     */
    public void updateChunkForced(ChunkPos pos, boolean add) {
        if (add) forced.add(pos);
        else forced.remove(pos);
    }

    public Set<ChunkPos> getForcedChunks() { return forced; }
}
