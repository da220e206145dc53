/*
 * Saves one island record per owner with the world, keyed by the owner's UUID string. Each record
 * holds the owner's return position and dimension, a door position, a guest expiry time, and
 * generated and night flags. IslandData.get fetches or creates the instance from the level's data
 * storage, put replaces an owner's record and marks the data dirty, and allocatePlot picks the
 * next plot index.
 */
package com.peldevik.portableisland.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class IslandData extends SavedData {
    public record IslandRecord(UUID owner, int plot, int overworldX, int overworldY, int overworldZ, String overworldDimension,
                               int doorX, int doorY, int doorZ, long guestUntil, boolean generated, boolean night) {
        /**
         * The field names are the saved keys. night is optional and falls back to false, so saves
         * without it still load, while every other field is required.
         */
        public static final Codec<IslandRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.xmap(UUID::fromString, UUID::toString).fieldOf("owner").forGetter(IslandRecord::owner),
                Codec.INT.fieldOf("plot").forGetter(IslandRecord::plot),
                Codec.INT.fieldOf("overworld_x").forGetter(IslandRecord::overworldX),
                Codec.INT.fieldOf("overworld_y").forGetter(IslandRecord::overworldY),
                Codec.INT.fieldOf("overworld_z").forGetter(IslandRecord::overworldZ),
                Codec.STRING.fieldOf("overworld_dimension").forGetter(IslandRecord::overworldDimension),
                Codec.INT.fieldOf("door_x").forGetter(IslandRecord::doorX),
                Codec.INT.fieldOf("door_y").forGetter(IslandRecord::doorY),
                Codec.INT.fieldOf("door_z").forGetter(IslandRecord::doorZ),
                Codec.LONG.fieldOf("guest_until").forGetter(IslandRecord::guestUntil),
                Codec.BOOL.fieldOf("generated").forGetter(IslandRecord::generated),
                Codec.BOOL.optionalFieldOf("night", false).forGetter(IslandRecord::night)
        ).apply(instance, IslandRecord::new));
    }

    public static final SavedDataType<IslandData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("portableisland", "private_islands_v2"),
            IslandData::new,
            Codec.unboundedMap(Codec.STRING, IslandRecord.CODEC).xmap(
                    map -> {
                        IslandData data = new IslandData();
                        // Entries keep their saved keys as they are rather than being rekeyed from
                        // each record's owner.
                        map.forEach(data.islands::put);
                        return data;
                    },
                    data -> Map.copyOf(data.islands)
            ),
            null
    );

    final Map<String, IslandRecord> islands = new HashMap<>();

    public IslandRecord get(UUID owner) { return this.islands.get(owner.toString()); }
    public void put(IslandRecord record) { this.islands.put(record.owner().toString(), record); setDirty(); }
    /**
     * The result is one more than the highest plot in use, or 0 when there are none: plots 0, 1
     * and 4 give 5. Gaps are not reused, and nothing is stored, so two calls before a put return
     * the same number.
     */
    public int allocatePlot() { int result = this.islands.values().stream().mapToInt(IslandRecord::plot).max().orElse(-1) + 1; setDirty(); return result; }
    public static IslandData get(ServerLevel level) { return level.getDataStorage().computeIfAbsent(TYPE); }
}
