/*
 * Saves, with the world, which players have unlocked the anchor, keyed by each player's UUID
 * string. get loads or creates the shared instance from the level's data storage, and unlock
 * records a player once and marks the data dirty so it is saved.
 */
package com.peldevik.portableisland.world;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class AnchorUnlockData extends SavedData {
    public static final SavedDataType<AnchorUnlockData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("portableisland", "anchor_unlocks"),
            AnchorUnlockData::new,
            Codec.unboundedMap(Codec.STRING, Codec.BOOL).xmap(
                    map -> {
                        AnchorUnlockData data = new AnchorUnlockData();
                        data.unlocked.putAll(map);
                        return data;
                    },
                    data -> Map.copyOf(data.unlocked)
            ),
            null
    );

    private final Map<String, Boolean> unlocked = new HashMap<>();

    public boolean isUnlocked(UUID player) {
        // A player with no entry counts as locked.
        return this.unlocked.getOrDefault(player.toString(), false);
    }

    public boolean unlock(UUID player) {
        // Returns false without marking dirty on a repeat, so callers can tell a first unlock from
        // a later one.
        if (isUnlocked(player)) {
            return false;
        }
        this.unlocked.put(player.toString(), true);
        setDirty();
        return true;
    }

    public static AnchorUnlockData get(ServerLevel level) {
        // Returns the loaded instance if one exists, otherwise an empty one built by the type's
        // factory.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }
}
