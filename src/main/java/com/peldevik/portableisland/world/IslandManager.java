/*
 * Runs private floating-island dimensions for players, reached through a pool block that an owner
 * places in an ordinary world. Island records are kept in IslandData on the overworld and never
 * edited in place: each change builds a new IslandRecord and passes it to data.put, so callers
 * re-read after anything that may rewrite them, such as ensureIsland. Cooldowns, pool-entry edge
 * flags, return locations and pending countdowns live in static maps keyed by UUID, and
 * onServerStopping empties most of them. Each server tick, tick ends guest windows, pins island
 * time, restocks villagers, advances command countdowns, and sends each player to island handling
 * or to the overworld pool check. The public methods are event and command entry points for pool
 * and anchor placement, wand mob transfers, kicking visitors, day/night switching and Nether round
 * trips.
 */
package com.peldevik.portableisland.world;

import com.peldevik.portableisland.block.ModBlocks;
import com.peldevik.portableisland.network.AnchorLifetimePayload;
import com.peldevik.portableisland.network.AquaticLifeRejectedPayload;
import com.peldevik.portableisland.network.HostileMobRejectedPayload;
import com.peldevik.portableisland.network.IslandAnchorMovedPayload;
import com.peldevik.portableisland.network.IslandAnchorNotActivatedPayload;
import com.peldevik.portableisland.network.IslandAnchorUnlockedPayload;
import com.peldevik.portableisland.network.IslandCountdownPayload;
import com.peldevik.portableisland.network.IslandKickPayload;
import com.peldevik.portableisland.network.IslandMobTeleportedPayload;
import com.peldevik.portableisland.network.IslandTimePayload;
import com.peldevik.portableisland.network.IslandTitlePayload;
import com.peldevik.portableisland.network.MobAnchorAlreadyExistsPayload;
import com.peldevik.portableisland.network.MobAnchorRequiredPayload;
import com.peldevik.portableisland.network.MobAnchorStatePayload;
import com.peldevik.portableisland.network.MobReturnedToOverworldPayload;
import com.mojang.brigadier.ParseResults;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder; the private constructor prevents instances, and all state is in the static
 * maps below.
 */
public final class IslandManager {
    /**
     * Plot numbers from allocatePlot must fall in [0, 128); otherwise placePool and
     * consumeAnchorUnlock return false. Each valid slot maps to the dimension
     * portableisland:private_island_<slot>.
     */
    private static final int PRIVATE_ISLAND_SLOTS = 128;
    /**
     * Height of a fresh island's grass layer. New records use it as the default doorY, and
     * findMobAnchor searches from 8 below it to 96 above it.
     */
    private static final int ISLAND_Y = 100;
    /**
     * Only used to size the snow and ice sweep: 192 / 6 = 32 blocks each way from the pool.
     */
    private static final int PLOT_SIZE = 192;
    /**
     * forceIslandChunks forces chunks from cx - 5 up to cx + 4, a 10 x 10 square of 100 chunks
     * around the island centre.
     */
    private static final int BUILD_RADIUS_CHUNKS = 5;
    /**
     * A player below this height on an island is put back on top of the return pool by
     * handleIslandPlayer.
     */
    private static final int VOID_Y = 20;
    /**
     * Lowest layer that ensureBrightVoidBackdrop clears of backdrop and boundary blocks.
     */
    private static final int LOWER_SKY_Y = 0;
    /**
     * Fixed clock values written by applySavedIslandTime: 6000 when record.night() is false, 18000
     * when it is true.
     */
    private static final long ISLAND_DAY_TIME = 6000L;
    private static final long ISLAND_NIGHT_TIME = 18000L;
    /**
     * 200 ticks, or 10 seconds at 20 ticks per second. placePool opens this window for visitors
     * each time a pool is placed.
     */
    private static final long GUEST_WINDOW = 20L * 10L;

    public static ResourceKey<Level> islandDimension(int slot) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("portableisland", "private_island_" + slot));
    }

    public static boolean isIslandDimension(ResourceKey<Level> dimension) {
        return dimension.identifier().toString().startsWith("portableisland:private_island_");
    }

    private static int islandSlot(ResourceKey<Level> dimension) {
        if (!isIslandDimension(dimension)) return -1;
        String id = dimension.identifier().toString();
        try { return Integer.parseInt(id.substring(id.indexOf(":private_island_") + ":private_island_".length())); }
        catch (NumberFormatException ignored) { return -1; }
    }

    private static IslandData globalData(MinecraftServer server) {
        return IslandData.get(server.overworld());
    }

    private static final Map<UUID, Long> FALL_COOLDOWN = new HashMap<>();
    /**
     * Absolute server tick before which pool and void checks are skipped for a player. Every
     * teleport here sets it 40 ticks (2 s) ahead so that arriving in or near a pool cannot fire
     * straight away.
     */
    private static final Map<UUID, Long> PORTAL_COOLDOWN = new HashMap<>();
    /**
     * Last seen "crouching inside a pool" state per player. enteredPool fires only on a
     * false-to-true change, and teleports store true so the player has to stand up or step out
     * before the pool works again. One flag per player is shared by every pool.
     */
    private static final Map<UUID, Boolean> POOL_INSIDE = new HashMap<>();
    /**
     * Tick before which the same owner cannot move the island pool again, set 60 ticks (3 s) ahead
     * by relocateIslandPool.
     */
    private static final Map<UUID, Long> ANCHOR_MOVE_COOLDOWN = new HashMap<>();
    private static final long ANCHOR_MOVE_COOLDOWN_TICKS = 60L;
    private static final long PORTAL_COOLDOWN_TICKS = 40L;
    /**
     * Where a player stood before reaching an island, including facing. teleportHome and
     * tryKickVisitor remove it when sending the player back; teleportFriendlyMobToOverworld only
     * reads it.
     */
    private record ReturnLocation(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {}
    private static final Map<UUID, ReturnLocation> VISITOR_RETURNS = new HashMap<>();
    /**
     * Spot on the island a player left for the Nether, keyed by player, plus the tick from which
     * the way back counts as armed (100 ticks, 5 s, after leaving).
     */
    private record NetherIslandReturn(ResourceKey<Level> islandDimension, double x, double y, double z, float yaw, float pitch) {}
    private static final Map<UUID, NetherIslandReturn> NETHER_ISLAND_RETURNS = new HashMap<>();
    private static final Map<UUID, Long> NETHER_ISLAND_RETURN_UNLOCK_AT = new HashMap<>();
    private static final long NETHER_ISLAND_RETURN_DELAY_TICKS = 100L;
    /**
     * After a return from the Nether, the island-side portal stays locked for this player for 100
     * ticks, as checked by isIslandNetherPortalCoolingDown.
     */
    private static final Map<UUID, Long> ISLAND_NETHER_PORTAL_UNLOCK_AT = new HashMap<>();
    private static final long ISLAND_NETHER_PORTAL_DELAY_TICKS = 100L;
    /**
     * Countdown started by a command. The start dimension and position let the countdown be
     * cancelled on movement, and lastShownSecond keeps each whole second from being sent more than
     * once. It starts at 3 to match the first payload.
     */
    private record PendingIslandTeleport(ResourceKey<Level> dimension, double x, double y, double z, long startedAt, long executeAt, int lastShownSecond) {}
    private static final Map<UUID, PendingIslandTeleport> PENDING_ISLAND_TELEPORTS = new HashMap<>();
    private record PendingAnchorPlacement(ResourceKey<Level> dimension, double x, double y, double z, long executeAt, int lastShownSecond) {}
    private static final Map<UUID, PendingAnchorPlacement> PENDING_ANCHOR_PLACEMENTS = new HashMap<>();
    /**
     * 60 ticks, the 3-second delay used by both the island teleport and the anchor placement
     * countdowns.
     */
    private static final long ISLAND_COMMAND_TELEPORT_DELAY_TICKS = 60L;
    /**
     * Squared distance limit: moving more than 0.1 blocks from the start point cancels a pending
     * countdown.
     */
    private static final double TELEPORT_MOVE_TOLERANCE_SQ = 0.01D;
    /**
     * 24000 * 3 / 4 = 18000 ticks, i.e. 15 minutes at 20 ticks per second, between villager
     * restocks.
     */
    private static final long ISLAND_VILLAGER_RESTOCK_TICKS = 24000L * 3L / 4L;
    /**
     * Villager UUID to tick of its last restock, or of its first sighting. Entries are added for
     * every island villager seen and only cleared on server stop.
     */
    private static final Map<UUID, Long> ISLAND_VILLAGER_LAST_RESTOCK = new HashMap<>();

    private IslandManager() {}

    public static void onLevelLoad(ServerLevel world) {
    }

    /**
     * Closes every open guest window before shutdown. It removes the overworld pool structure,
     * clears the lifetime display for players in that level, and stores guestUntil = 0 so that no
     * window is still marked open when the next run starts.
     */
    public static void onServerStopping(MinecraftServer server) {
        IslandData data = globalData(server);
        // Iterates a snapshot array so that data.put inside the loop cannot disturb the iteration.
        for (IslandData.IslandRecord r : data.islands.values().toArray(new IslandData.IslandRecord[0])) {
            if (r.guestUntil() > 0) {
                // The pool's dimension is stored as a string id and parsed back into a key here;
                // if that level is not loaded, getLevel gives null and the structure is left in
                // place.
                ServerLevel poolWorld = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(r.overworldDimension())));
                if (poolWorld != null) {
                    removeDoorStructure(poolWorld, new BlockPos(r.overworldX(), r.overworldY(), r.overworldZ()));
                    for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
                        if (viewer.level() == poolWorld) ServerPlayNetworking.send(viewer, new AnchorLifetimePayload("", 0));
                    }
                }
                data.put(new IslandData.IslandRecord(r.owner(), r.plot(), r.overworldX(), r.overworldY(), r.overworldZ(), r.overworldDimension(), r.doorX(), r.doorY(), r.doorZ(), 0, r.generated(), r.night()));
            }
        }
        // These maps live only in memory and refer to tick counts or places of this server run, so
        // they are emptied on shutdown.
        PORTAL_COOLDOWN.clear();
        ANCHOR_MOVE_COOLDOWN.clear();
        VISITOR_RETURNS.clear();
        PENDING_ANCHOR_PLACEMENTS.clear();
        PENDING_ISLAND_TELEPORTS.clear();
        NETHER_ISLAND_RETURNS.clear();
        NETHER_ISLAND_RETURN_UNLOCK_AT.clear();
        ISLAND_NETHER_PORTAL_UNLOCK_AT.clear();
        ISLAND_VILLAGER_LAST_RESTOCK.clear();
    }

    /**
     * Order within a tick: guest windows are updated before the player loop, so a window that ends
     * this tick is already 0 when handleOverworldPortal looks the record up again. Countdowns also
     * run before the per-player checks.
     */
    public static void tick(MinecraftServer server) {
        IslandData data = globalData(server);
        for (IslandData.IslandRecord r : data.islands.values().toArray(new IslandData.IslandRecord[0])) {
            // While a window is open, every 5 ticks each player in the pool's level within 20
            // blocks (squared distance 400) of the pool centre gets the owner name and seconds
            // left. Everyone else in that level gets an empty payload, which clears the display.
            if (r.guestUntil() > 0 && r.guestUntil() >= server.getTickCount() && server.getTickCount() % 5 == 0) {
                long ticksLeft = r.guestUntil() - server.getTickCount();
                // Rounds up to whole seconds, with a floor of 1: 21 ticks left gives (21 + 19) /
                // 20 = 2, 20 gives 1, and 0 gives 0, raised to 1.
                int secondsLeft = (int) Math.max(1, (ticksLeft + 19L) / 20L);
                ServerLevel poolWorld = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(r.overworldDimension())));
                if (poolWorld != null) {
                    double anchorX = r.overworldX() + 0.5D;
                    double anchorY = r.overworldY() + 0.5D;
                    double anchorZ = r.overworldZ() + 0.5D;
                    ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(r.owner());
                    // An owner who is offline is shown by the fixed name "Player".
                    String ownerName = ownerPlayer != null ? ownerPlayer.getGameProfile().name() : "Player";
                    for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
                        if (viewer.level() != poolWorld) continue;
                        double dx = viewer.getX() - anchorX;
                        double dy = viewer.getY() - anchorY;
                        double dz = viewer.getZ() - anchorZ;
                        if (dx * dx + dy * dy + dz * dz <= 20.0 * 20.0) ServerPlayNetworking.send(viewer, new AnchorLifetimePayload(ownerName, secondsLeft));
                        else ServerPlayNetworking.send(viewer, new AnchorLifetimePayload("", 0));
                    }
                }
            }
            // Once the window has passed, the overworld structure is removed, its display is cleared
            // and guestUntil is reset to 0; 0 marks "no open window", so this block runs only once
            // per expiry.
            if (r.guestUntil() > 0 && r.guestUntil() < server.getTickCount()) {
                ServerLevel poolWorld = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(r.overworldDimension())));
                if (poolWorld != null) removeDoorStructure(poolWorld, new BlockPos(r.overworldX(), r.overworldY(), r.overworldZ()));
                for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
                    if (viewer.level() == poolWorld) ServerPlayNetworking.send(viewer, new AnchorLifetimePayload("", 0));
                }
                data.put(new IslandData.IslandRecord(r.owner(), r.plot(), r.overworldX(), r.overworldY(), r.overworldZ(), r.overworldDimension(), r.doorX(), r.doorY(), r.doorZ(), 0, r.generated(), r.night()));
            }
        }
        // Reapplies the saved day or night time every tick for each island whose level is loaded,
        // so the clock stays pinned to that value.
        for (IslandData.IslandRecord r : data.islands.values()) {
            ServerLevel islandWorld = server.getLevel(islandDimension(r.plot()));
            if (islandWorld == null) continue;
            applySavedIslandTime(islandWorld, r);
        }
        tickIslandVillagerRestocks(server);
        tickPendingIslandTeleports(server);
        tickPendingAnchorPlacements(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The host is found from the slot of the dimension the player is standing in, not from
            // the player's own record, so visitors and owners share this path.
            if (isIslandDimension(player.level().dimension())) {
                int slot = islandSlot(player.level().dimension());
                IslandData.IslandRecord host = findIslandBySlot(data, slot);
                if (host != null) {
                    // Checks whether the island's owner is online and in this same island level.
                    boolean ownerPresent = false;
                    for (ServerPlayer islandPlayer : server.getPlayerList().getPlayers()) {
                        if (islandPlayer.getUUID().equals(host.owner()) && islandPlayer.level().dimension().equals(player.level().dimension())) {
                            ownerPresent = true;
                            break;
                        }
                    }
                    // A visitor whose host is absent is sent back at once through teleportHome.
                    // The owner, and visitors while the owner is present, get the normal island
                    // handling.
                    if (!player.getUUID().equals(host.owner()) && !ownerPresent) teleportHome(player, host, player.level());
                    else handleIslandPlayer(player, player.level(), data, host);
                }
            } else {
                // Any non-island dimension, including the Nether and the End, is checked for entry
                // into a nearby pool.
                handleOverworldPortal(player, server, data);
            }
        }
    }

    /**
     * True only on an island while the unlock tick set by returnNetherTravelerToIsland is still
     * ahead. An expired entry is removed the first time it is checked at or after its tick.
     */
    public static boolean isIslandNetherPortalCoolingDown(ServerPlayer player) {
        if (!isIslandDimension(player.level().dimension())) return false;
        Long unlockAt = ISLAND_NETHER_PORTAL_UNLOCK_AT.get(player.getUUID());
        MinecraftServer server = player.level().getServer();
        if (unlockAt == null || server == null) return false;
        if (server.getTickCount() >= unlockAt) {
            ISLAND_NETHER_PORTAL_UNLOCK_AT.remove(player.getUUID());
            return false;
        }
        return true;
    }

    /**
     * Saves the player's island position and facing and arms the way back 100 ticks later. Without
     * a server the unlock tick is Long.MAX_VALUE, so that return never arms.
     */
    public static void rememberIslandNetherEntry(ServerPlayer player) {
        if (!isIslandDimension(player.level().dimension())) return;
        NETHER_ISLAND_RETURNS.put(player.getUUID(), new NetherIslandReturn(player.level().dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        MinecraftServer server = player.level().getServer();
        long unlockAt = server == null ? Long.MAX_VALUE : server.getTickCount() + NETHER_ISLAND_RETURN_DELAY_TICKS;
        NETHER_ISLAND_RETURN_UNLOCK_AT.put(player.getUUID(), unlockAt);
    }

    public static boolean hasIslandNetherReturn(ServerPlayer player) { return NETHER_ISLAND_RETURNS.containsKey(player.getUUID()); }

    /**
     * Armed only while the player is in the Nether and the server tick has reached the stored
     * unlock tick.
     */
    public static boolean isIslandNetherReturnArmed(ServerPlayer player) {
        if (!player.level().dimension().equals(Level.NETHER)) return false;
        Long unlockAt = NETHER_ISLAND_RETURN_UNLOCK_AT.get(player.getUUID());
        MinecraftServer server = player.level().getServer();
        return unlockAt != null && server != null && server.getTickCount() >= unlockAt;
    }

    /**
     * Sends an armed Nether traveller back to the saved island spot, then drops both Nether
     * entries so that each saved return is used once. It returns false, leaving the player where
     * they are, if any check fails or the island level is not loaded.
     */
    public static boolean returnNetherTravelerToIsland(ServerPlayer player) {
        if (!player.level().dimension().equals(Level.NETHER)) return false;
        if (!isIslandNetherReturnArmed(player)) {
            return false;
        }
        NetherIslandReturn ret = NETHER_ISLAND_RETURNS.get(player.getUUID());
        if (ret == null) return false;
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        ServerLevel islandWorld = server.getLevel(ret.islandDimension());
        if (islandWorld == null) return false;
        // Loads the target chunk first. floorDiv is used because plain division rounds toward
        // zero: x = -0.5 floors to -1 and floorDiv(-1, 16) is chunk -1, whereas (int)(-0.5) / 16
        // would give chunk 0.
        islandWorld.getChunk(Math.floorDiv((int)Math.floor(ret.x()), 16), Math.floorDiv((int)Math.floor(ret.z()), 16));
        player.teleportTo(islandWorld, ret.x(), ret.y(), ret.z(), Set.of(), ret.yaw(), ret.pitch(), false);
        player.setDeltaMovement(0, 0, 0);
        PORTAL_COOLDOWN.put(player.getUUID(), server.getTickCount() + PORTAL_COOLDOWN_TICKS);
        // Locks the island-side Nether portal for 100 ticks so the player is not pushed straight
        // back through it on arrival.
        ISLAND_NETHER_PORTAL_UNLOCK_AT.put(player.getUUID(), server.getTickCount() + ISLAND_NETHER_PORTAL_DELAY_TICKS);
        NETHER_ISLAND_RETURNS.remove(player.getUUID());
        NETHER_ISLAND_RETURN_UNLOCK_AT.remove(player.getUUID());
        return true;
    }

    /**
     * Runs each tick for an island owner, or for a visitor while the owner is present. Fall
     * distance is reset every tick, so a player caught by the void rescue or dropped onto the
     * island takes no fall damage there.
     */
    private static void handleIslandPlayer(ServerPlayer player, ServerLevel islandWorld, IslandData data, IslandData.IslandRecord hostRecord) {
        player.resetFallDistance();
        long now = islandWorld.getServer().getTickCount();
        // Every 5 ticks the owner is told whether a mob anchor exists. findMobAnchor scans up to
        // 161 x 161 x 105 positions, about 2.7 million block lookups, when there is none.
        if (player.getUUID().equals(hostRecord.owner()) && now % 5L == 0L) {
            ServerPlayNetworking.send(player, new MobAnchorStatePayload(findMobAnchor(islandWorld, hostRecord) != null));
        }
        // During a teleport cooldown both the void rescue and the pool check are skipped.
        if (PORTAL_COOLDOWN.getOrDefault(player.getUUID(), 0L) > now) return;
        if (player.getY() < VOID_Y) {
            if (hostRecord != null) {
                // Void rescue target: the block above the island pool, centred on x and z. A new
                // 40-tick cooldown keeps the pool under the player from firing on landing.
                BlockPos platform = new BlockPos(hostRecord.doorX(), hostRecord.doorY(), hostRecord.doorZ());
                BlockPos safe = platform.above();
                PORTAL_COOLDOWN.put(player.getUUID(), now + PORTAL_COOLDOWN_TICKS);
                player.teleportTo(islandWorld, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), false);
            }
            return;
        }
        BlockPos pool = new BlockPos(hostRecord.doorX(), hostRecord.doorY(), hostRecord.doorZ());
        // Crouching into the island's own pool sends the player back out through teleportHome, for
        // the owner as well as visitors.
        if (enteredPool(player, islandWorld, pool)) teleportHome(player, hostRecord, islandWorld);
    }

    /**
     * Pool check for a player outside island dimensions. Only a pool in the same dimension within
     * squared distance 9 is considered, and the crouch entry must be a fresh edge.
     */
    private static void handleOverworldPortal(ServerPlayer player, MinecraftServer server, IslandData data) {
        if (isIslandDimension(player.level().dimension())) return;
        if (PORTAL_COOLDOWN.getOrDefault(player.getUUID(), 0L) > server.getTickCount()) return;
        IslandData.IslandRecord record = nearestOverworldDoor(data, player.level(), player.blockPosition());
        if (record == null) return;
        BlockPos platform = new BlockPos(record.overworldX(), record.overworldY(), record.overworldZ());
        if (!enteredPool(player, player.level(), platform)) return;
        boolean owner = player.getUUID().equals(record.owner());
        // Access rules. A non-owner needs an open window: guestUntil 0 is below any running tick
        // count, so it blocks them. The owner may enter when guestUntil is 0 or still in the
        // future, but not when it is positive and already past.
        if (!owner && record.guestUntil() < server.getTickCount()) return;
        if (owner && record.guestUntil() > 0 && record.guestUntil() < server.getTickCount()) return;
        ServerLevel islandWorld = server.getLevel(islandDimension(record.plot()));
        if (islandWorld == null) return;
        // ensureIsland may build the island and rewrite the record with the real pool position, so
        // the record is fetched again afterwards.
        ensureIsland(server, record, islandWorld);
        IslandData.IslandRecord islandRecord = data.get(record.owner());
        if (islandRecord == null) return;
        // Stores where the player stood so that teleportHome, a kick or the wand can return them
        // or their mobs there.
        VISITOR_RETURNS.put(player.getUUID(), new ReturnLocation(player.level().dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        BlockPos target = new BlockPos(islandRecord.doorX(), islandRecord.doorY(), islandRecord.doorZ());
        islandWorld.getChunk(target.getX() >> 4, target.getZ() >> 4);
        PORTAL_COOLDOWN.put(player.getUUID(), server.getTickCount() + PORTAL_COOLDOWN_TICKS);
        POOL_INSIDE.put(player.getUUID(), true);
        // Lands the player 0.05 above the base of the island pool block, inside its liquid box.
        // POOL_INSIDE was already set to true, so this does not count as a new entry.
        player.teleportTo(islandWorld, target.getX() + 0.5, target.getY() + 0.05, target.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), false);
        player.setDeltaMovement(0, 0, 0);
        // After teleportTo, player.level() and the position refer to the island, so both sounds
        // play at the arrival point.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.25F, 1.0F);
        showIslandTitle(player, record.owner(), server);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.85F, 1.0F);
    }

    /**
     * Shows the owner's profile name, or the raw UUID string when the owner is offline.
     */
    private static void showIslandTitle(ServerPlayer visitor, UUID ownerId, MinecraftServer server) {
        ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(ownerId);
        String ownerName = ownerPlayer != null ? ownerPlayer.getGameProfile().name() : ownerId.toString();
        ServerPlayNetworking.send(visitor, new IslandTitlePayload(ownerName));
    }

    /**
     * Matches the entity's registry id against a fixed list of vanilla water creatures that the
     * wand refuses.
     */
    private static boolean isBlockedAquaticLife(LivingEntity target) {
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).toString();
        return id.equals("minecraft:cod")
                || id.equals("minecraft:salmon")
                || id.equals("minecraft:pufferfish")
                || id.equals("minecraft:tropical_fish")
                || id.equals("minecraft:squid")
                || id.equals("minecraft:glow_squid")
                || id.equals("minecraft:dolphin")
                || id.equals("minecraft:tadpole");
    }

    /**
     * Returns true to allow a mob anchor on the player's own island only: either no anchor exists
     * yet, or the first one found by the scan is already the block at placedPos. Off-island or on
     * another player's island it returns false.
     */
    public static boolean placeMobAnchor(ServerPlayer player, BlockPos placedPos) {
        if (!isIslandDimension(player.level().dimension())) return false;
        MinecraftServer server = player.level().getServer();
        IslandData data = globalData(server);
        IslandData.IslandRecord record = data.get(player.getUUID());
        if (record == null || record.plot() != islandSlot(player.level().dimension())) return false;
        BlockPos old = findMobAnchor(player.level(), record);
        return old == null || old.equals(placedPos);
    }

    /**
     * Returns true, after sending a notice, when the player is on their own island and a mob
     * anchor already exists there; returns false in every other case.
     */
    public static boolean blockSecondMobAnchorPlacement(ServerPlayer player) {
        if (!isIslandDimension(player.level().dimension())) return false;
        IslandData.IslandRecord record = globalData(player.level().getServer()).get(player.getUUID());
        if (record == null || record.plot() != islandSlot(player.level().dimension())) return false;
        if (findMobAnchor(player.level(), record) == null) return false;
        ServerPlayNetworking.send(player, new MobAnchorAlreadyExistsPayload());
        return true;
    }

    /**
     * Scans a 161 x 161 column area centred on the island pool's x and z, not on the island
     * origin, so moving the pool moves the search area. With the default height of 100 the y range
     * is 92..196, clipped to the level. Layers go upward and the first hit is returned, so the
     * lowest anchor wins.
     */
    private static BlockPos findMobAnchor(ServerLevel islandWorld, IslandData.IslandRecord record) {
        int centerX = record.doorX();
        int centerZ = record.doorZ();
        int radius = 80;
        int minY = Math.max(islandWorld.getMinY(), ISLAND_Y - 8);
        int maxY = Math.min(islandWorld.getMaxY() - 1, ISLAND_Y + 96);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++) {
            for (int x = centerX - radius; x <= centerX + radius; x++) {
                for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                    cursor.set(x, y, z);
                    if (islandWorld.getBlockState(cursor).is(ModBlocks.MOB_ANCHOR)) return cursor.immutable();
                }
            }
        }
        return null;
    }

    /**
     * Looks for the smallest portal interior, 2 wide and 3 tall, near the clicked block. It tries
     * the X axis first, then Z, moving the bottom-left interior corner from -4 to +4 along the
     * axis and -5 to +2 vertically. The first valid frame is filled with portal blocks on that
     * axis, and the method returns true.
     */
    public static boolean tryIgniteNetherPortal(Level level, BlockPos clickedPos) {
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            Direction along = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
            for (int horizontal = -4; horizontal <= 4; horizontal++) {
                for (int vertical = -5; vertical <= 2; vertical++) {
                    BlockPos interior = clickedPos.relative(along, horizontal).above(vertical);
                    if (!isMinimumNetherPortalFrame(level, interior, along)) continue;
                    BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, axis);
                    for (int x = 0; x < 2; x++) {
                        for (int y = 0; y < 3; y++) level.setBlockAndUpdate(interior.relative(along, x).above(y), portal);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * interior is the bottom-left inner cell. Obsidian is required below and above the two inner
     * columns (y -1 and y 3) and beside the three inner rows (offsets -1 and 2); the four corners
     * are not checked. Every inner cell must be air, fire, an existing portal or a replaceable
     * block.
     */
    private static boolean isMinimumNetherPortalFrame(Level level, BlockPos interior, Direction along) {
        for (int x = 0; x < 2; x++) {
            if (!level.getBlockState(interior.relative(along, x).below()).is(Blocks.OBSIDIAN)) return false;
            if (!level.getBlockState(interior.relative(along, x).above(3)).is(Blocks.OBSIDIAN)) return false;
        }
        for (int y = 0; y < 3; y++) {
            if (!level.getBlockState(interior.relative(along, -1).above(y)).is(Blocks.OBSIDIAN)) return false;
            if (!level.getBlockState(interior.relative(along, 2).above(y)).is(Blocks.OBSIDIAN)) return false;
        }
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                BlockState state = level.getBlockState(interior.relative(along, x).above(y));
                if (!(state.isAir() || state.is(Blocks.FIRE) || state.is(Blocks.NETHER_PORTAL) || state.canBeReplaced())) return false;
            }
        }
        return true;
    }

    /**
     * Sends a friendly mob from outside any island to the mob anchor on the player's own island.
     * Hostile and blocked water mobs are refused with a message; other failures return false
     * without one. Axolotls pass the water-mob test by the instanceof check.
     */
    public static boolean teleportFriendlyMobWithWand(ServerPlayer player, LivingEntity target) {
        if (target instanceof ServerPlayer) return false;
        if (target instanceof Enemy) {
            ServerPlayNetworking.send(player, new HostileMobRejectedPayload());
            return false;
        }
        if (!(target instanceof Axolotl) && isBlockedAquaticLife(target)) {
            ServerPlayNetworking.send(player, new AquaticLifeRejectedPayload());
            return false;
        }
        if (isIslandDimension(player.level().dimension())) return false;
        if (!isAnchorUnlocked(player)) return false;
        MinecraftServer server = player.level().getServer();
        IslandData data = globalData(server);
        IslandData.IslandRecord record = data.get(player.getUUID());
        if (record == null) return false;
        ServerLevel islandWorld = server.getLevel(islandDimension(record.plot()));
        if (islandWorld == null) return false;
        ensureIsland(server, record, islandWorld);
        IslandData.IslandRecord islandRecord = data.get(player.getUUID());
        if (islandRecord == null) return false;
        BlockPos anchor = findMobAnchor(islandWorld, islandRecord);
        if (anchor == null) {
            ServerPlayNetworking.send(player, new MobAnchorRequiredPayload());
            return false;
        }
        // Loads the anchor's chunk before the entity arrives; the mob lands centred on the anchor,
        // 0.05 above its base, with zero velocity.
        islandWorld.getChunk(anchor.getX() >> 4, anchor.getZ() >> 4);
        Entity moved = target.teleport(new TeleportTransition(
                islandWorld,
                new Vec3(anchor.getX() + 0.5, anchor.getY() + 0.05, anchor.getZ() + 0.5),
                Vec3.ZERO,
                target.getYRot(),
                target.getXRot(),
                TeleportTransition.DO_NOTHING
        ));
        // The name is read from the entity returned by teleport, which after a change of dimension
        // may not be the original target object.
        if (moved == null) return false;
        String mobName = moved.getName().getString();
        ServerPlayNetworking.send(player, new IslandMobTeleportedPayload(mobName));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.25F, 1.0F);
        islandWorld.playSound(null, anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5, SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 1.25F, 1.0F);
        return true;
    }

    /**
     * Works only for the owner on their own island. The mob goes to the owner's saved return spot
     * if there is one, which is read but not removed, otherwise onto the overworld pool; if that
     * dimension is not loaded, it goes to the overworld at the same coordinates.
     */
    public static boolean teleportFriendlyMobToOverworld(ServerPlayer player, LivingEntity target) {
        if (target instanceof ServerPlayer) return false;
        if (!isIslandDimension(player.level().dimension())) return false;
        MinecraftServer server = player.level().getServer();
        IslandData data = globalData(server);
        IslandData.IslandRecord record = data.get(player.getUUID());
        if (record == null || record.plot() != islandSlot(player.level().dimension())) return false;
        ReturnLocation ret = VISITOR_RETURNS.get(player.getUUID());
        ServerLevel destination = ret != null ? server.getLevel(ret.dimension()) : server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(record.overworldDimension())));
        if (destination == null) destination = server.overworld();
        double returnX;
        double returnY;
        double returnZ;
        if (ret != null) {
            returnX = ret.x();
            returnY = ret.y();
            returnZ = ret.z();
        } else {
            BlockPos platform = new BlockPos(record.overworldX(), record.overworldY(), record.overworldZ());
            returnX = platform.getX() + 0.5;
            returnY = platform.getY() + 0.05;
            returnZ = platform.getZ() + 0.5;
        }
        destination.getChunk(Math.floorDiv((int) Math.floor(returnX), 16), Math.floorDiv((int) Math.floor(returnZ), 16));
        Entity moved = target.teleport(new TeleportTransition(
                destination,
                new Vec3(returnX, returnY, returnZ),
                Vec3.ZERO,
                target.getYRot(),
                target.getXRot(),
                TeleportTransition.DO_NOTHING
        ));
        if (moved == null) return false;
        ServerPlayNetworking.send(player, new MobReturnedToOverworldPayload(moved.getName().getString()));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.25F, 1.0F);
        destination.playSound(null, returnX, returnY, returnZ, SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 1.25F, 1.0F);
        return true;
    }

    /**
     * Lets an island owner, crouching, hit a visitor in the same island level to send them back.
     * Returns false, doing nothing, for non-players, the owner themselves or when the attacker
     * does not own this island.
     */
    public static boolean tryKickVisitor(ServerPlayer attacker, Entity target) {
        if (!(target instanceof ServerPlayer visitor)) return false;
        if (!attacker.isCrouching()) return false;
        if (!isIslandDimension(attacker.level().dimension())) return false;
        if (visitor == attacker) return false;
        if (visitor.level() != attacker.level()) return false;

        MinecraftServer server = attacker.level().getServer();
        if (server == null) return false;
        IslandData data = globalData(server);
        IslandData.IslandRecord host = findIslandBySlot(data, islandSlot(attacker.level().dimension()));
        if (host == null) return false;
        if (!attacker.getUUID().equals(host.owner())) return false;
        if (visitor.getUUID().equals(host.owner())) return false;
        
        // The visitor's return location is consumed, so a later teleportHome falls back to the
        // pool position.
        ReturnLocation ret = VISITOR_RETURNS.remove(visitor.getUUID());
        ServerLevel destination = ret != null ? server.getLevel(ret.dimension()) : server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(host.overworldDimension())));
        if (destination == null) destination = server.overworld();
        
        double x, y, z;
        float yaw, pitch;
        if (ret != null) {
            x = ret.x();
            y = ret.y();
            z = ret.z();
            yaw = ret.yaw();
            pitch = ret.pitch();
        } else {
            BlockPos pool = new BlockPos(host.overworldX(), host.overworldY(), host.overworldZ());
            // The chunk is loaded only in the pool fallback; the saved-location branch relies on
            // teleportTo to load its target.
            destination.getChunk(pool.getX() >> 4, pool.getZ() >> 4);
            x = pool.getX() + 0.5;
            y = pool.getY() + 0.05;
            z = pool.getZ() + 0.5;
            yaw = visitor.getYRot();
            pitch = visitor.getXRot();
        }
        
        String ownerName = attacker.getGameProfile().name();
        
        // Cooldown and POOL_INSIDE = true stop the visitor from re-entering the pool they may land
        // on until they leave it and crouch again.
        PORTAL_COOLDOWN.put(visitor.getUUID(), server.getTickCount() + PORTAL_COOLDOWN_TICKS);
        POOL_INSIDE.put(visitor.getUUID(), true);
        visitor.teleportTo(destination, x, y, z, Set.of(), yaw, pitch, false);
        visitor.setDeltaMovement(0, 0, 0);
        destination.playSound(null, visitor.getX(), visitor.getY(), visitor.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.25F, 1.0F);
        
        ServerPlayNetworking.send(visitor, new IslandKickPayload(ownerName));
        return true;
    }

    /**
     * Runs once per second (ticks divisible by 20). The first time a villager is seen only the
     * tick is recorded; afterwards all its offers have their uses reset once 18000 ticks have
     * passed. A villager first seen at tick 1000 is restocked at the check at tick 19000.
     */
    private static void tickIslandVillagerRestocks(MinecraftServer server) {
        long now = server.getTickCount();
        if (now % 20L != 0L) return;
        for (ServerLevel world : server.getAllLevels()) {
            if (!isIslandDimension(world.dimension())) continue;
            for (Entity entity : world.getAllEntities()) {
                if (!(entity instanceof Villager villager) || !villager.isAlive() || villager.isBaby()) continue;
                UUID id = villager.getUUID();
                Long last = ISLAND_VILLAGER_LAST_RESTOCK.putIfAbsent(id, now);
                if (last == null) continue;
                if (now - last >= ISLAND_VILLAGER_RESTOCK_TICKS) {
                    for (MerchantOffer offer : villager.getOffers()) {
                        offer.resetUses();
                    }
                    ISLAND_VILLAGER_LAST_RESTOCK.put(id, now);
                }
            }
        }
    }

    /**
     * Clears a 65 x 65 column area (radius 32) around the island pool from 12 below to 24 above
     * it: snow layers become air and ice becomes water. Flag 3 both updates neighbours and sends
     * the change to clients.
     */
    private static void removeIslandSnowAndIce(ServerLevel world, IslandData.IslandRecord record) {
        BlockPos center = new BlockPos(record.doorX(), record.doorY(), record.doorZ());
        int radius = PLOT_SIZE / 6;
        int minY = Math.max(world.getMinY(), center.getY() - 12);
        int maxY = Math.min(world.getMaxY() - 1, center.getY() + 24);
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (world.getBlockState(pos).is(Blocks.SNOW)) {
                        world.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    } else if (world.getBlockState(pos).is(Blocks.ICE)) {
                        world.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    /**
     * Runs a command as the server, placed in this island level and with its feedback suppressed,
     * by parsing it with the dispatcher and then performing it.
     */
    private static void runIslandCommand(ServerLevel world, String command) {
        CommandSourceStack source = world.getServer().createCommandSourceStack().withLevel(world).withSuppressedOutput();
        ParseResults<CommandSourceStack> parsed = world.getServer().getCommands().getDispatcher().parse(command, source);
        world.getServer().getCommands().performCommand(parsed, command);
    }

    /**
     * Each slot has its own clock, named portableisland:island_<slot>. It is set to the saved day
     * or night value and paused; a dimension without a valid slot is skipped.
     */
    private static void applySavedIslandTime(ServerLevel world, IslandData.IslandRecord record) {
        long target = record.night() ? ISLAND_NIGHT_TIME : ISLAND_DAY_TIME;
        int slot = islandSlot(world.dimension());
        if (slot < 0) return;
        String clock = "portableisland:island_" + slot;
        runIslandCommand(world, "time of " + clock + " set " + target);
        runIslandCommand(world, "time of " + clock + " pause");
    }

    /**
     * Lets the owner switch day and night by using their own island pool block. When the requested
     * mode is already set it returns true and changes nothing, without sending a payload or sound.
     */
    public static boolean setIslandDayNightAtPool(ServerPlayer player, BlockPos clickedPos, boolean night) {
        if (!isIslandDimension(player.level().dimension())) return false;
        MinecraftServer server = player.level().getServer();
        if (server == null) return false;
        IslandData data = globalData(server);
        IslandData.IslandRecord record = findIslandBySlot(data, islandSlot(player.level().dimension()));
        if (record == null || !record.owner().equals(player.getUUID())) return false;
        BlockPos returnPool = new BlockPos(record.doorX(), record.doorY(), record.doorZ());
        if (!clickedPos.equals(returnPool)) return false;
        if (!player.level().getBlockState(clickedPos).is(ModBlocks.MYSTERIOUS_POOL)) return false;
        if (record.night() == night) return true;
        // The record is copied with only the night flag changed and applied at once rather than on
        // the next tick. The sound pitch is 0.85 for night and 1.15 for day.
        IslandData.IslandRecord updated = new IslandData.IslandRecord(record.owner(), record.plot(), record.overworldX(), record.overworldY(), record.overworldZ(), record.overworldDimension(), record.doorX(), record.doorY(), record.doorZ(), record.guestUntil(), record.generated(), night);
        data.put(updated);
        applySavedIslandTime(player.level(), updated);
        ServerPlayNetworking.send(player, new IslandTimePayload(night));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.85F, night ? 0.85F : 1.15F);
        return true;
    }

    public static boolean isAnchorUnlocked(ServerPlayer player) {
        return AnchorUnlockData.get(player.level().getServer().overworld()).isUnlocked(player.getUUID());
    }

    /**
     * Unlocks the anchor for a player outside any island. If unlock reports false, nothing else
     * happens. A player without a record gets one at their current block and dimension, with the
     * island pool at (0, 100, 0), no guest window, not yet generated and set to day. The island is
     * then built or checked through ensureIsland.
     */
    public static boolean consumeAnchorUnlock(ServerPlayer player) {
        if (isIslandDimension(player.level().dimension())) return false;
        MinecraftServer server = player.level().getServer();
        AnchorUnlockData unlocks = AnchorUnlockData.get(server.overworld());
        if (!unlocks.unlock(player.getUUID())) return false;

        IslandData data = globalData(server);
        IslandData.IslandRecord record = data.get(player.getUUID());
        if (record == null) {
            int plot = data.allocatePlot();
            if (plot < 0 || plot >= PRIVATE_ISLAND_SLOTS) return false;
            record = new IslandData.IslandRecord(
                    player.getUUID(),
                    plot,
                    player.blockPosition().getX(),
                    player.blockPosition().getY(),
                    player.blockPosition().getZ(),
                    player.level().dimension().identifier().toString(),
                    0,
                    ISLAND_Y,
                    0,
                    0,
                    false,
                    false
            );
            data.put(record);
        }

        ServerLevel islandWorld = server.getLevel(islandDimension(record.plot()));
        if (islandWorld == null) return false;
        ensureIsland(server, record, islandWorld);
        ServerPlayNetworking.send(player, new IslandAnchorUnlockedPayload());
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.85F, 1.0F);
        return true;
    }

    /**
     * Starts a 3-second island countdown, returning 1 on start and 0 otherwise. On an island it
     * only starts when the player has a record and is on someone else's island, never on their
     * own.
     */
    public static int startIslandTeleportFromCommand(ServerPlayer player) {
        if (isIslandDimension(player.level().dimension())) {
            MinecraftServer server = player.level().getServer();
            if (server == null) return 0;
            IslandData.IslandRecord own = globalData(server).get(player.getUUID());
            if (own == null || own.plot() == islandSlot(player.level().dimension())) return 0;
        }
        if (!isAnchorUnlocked(player)) {
            ServerPlayNetworking.send(player, new IslandAnchorNotActivatedPayload());
            return 0;
        }
        MinecraftServer server = player.level().getServer();
        long now = server.getTickCount();
        PENDING_ISLAND_TELEPORTS.put(player.getUUID(), new PendingIslandTeleport(player.level().dimension(), player.getX(), player.getY(), player.getZ(), now, now + ISLAND_COMMAND_TELEPORT_DELAY_TICKS, 3));
        ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.TELEPORT, 3));
        return 1;
    }

    /**
     * Advances each pending island teleport. A player who logged out is dropped silently, while
     * moving more than 0.1 blocks or changing dimension cancels with a CLEAR payload. With 60
     * ticks left ceil(3.0) = 3 is not shown again, at 40 left "2" is sent, at 20 left "1", and at
     * 0 the teleport runs.
     */
    private static void tickPendingIslandTeleports(MinecraftServer server) {
        long now = server.getTickCount();
        // Loops over a snapshot of the keys because entries are removed and replaced inside the
        // loop.
        for (UUID playerId : PENDING_ISLAND_TELEPORTS.keySet().toArray(new UUID[0])) {
            PendingIslandTeleport pending = PENDING_ISLAND_TELEPORTS.get(playerId);
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (pending == null || player == null) {
                PENDING_ISLAND_TELEPORTS.remove(playerId);
                continue;
            }
            double dx = player.getX() - pending.x();
            double dy = player.getY() - pending.y();
            double dz = player.getZ() - pending.z();
            if (!player.level().dimension().equals(pending.dimension()) || dx * dx + dy * dy + dz * dz > TELEPORT_MOVE_TOLERANCE_SQ) {
                PENDING_ISLAND_TELEPORTS.remove(playerId);
                ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.CLEAR, 0));
                continue;
            }
            long remaining = pending.executeAt() - now;
            if (remaining <= 0L) {
                PENDING_ISLAND_TELEPORTS.remove(playerId);
                ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.CLEAR, 0));
                teleportToIslandImmediately(player);
            } else {
                int seconds = (int) Math.ceil(remaining / 20.0D);
                if (seconds < pending.lastShownSecond()) {
                    ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.TELEPORT, seconds));
                    PENDING_ISLAND_TELEPORTS.put(playerId, new PendingIslandTeleport(pending.dimension(), pending.x(), pending.y(), pending.z(), pending.startedAt(), pending.executeAt(), seconds));
                }
            }
        }
    }

    /**
     * Performs the island teleport once the countdown ends, rechecking the unlock and the record
     * because either may have changed. A player already on their own island is refused.
     */
    private static int teleportToIslandImmediately(ServerPlayer player) {
        boolean comingFromIsland = isIslandDimension(player.level().dimension());
        if (!isAnchorUnlocked(player)) return 0;
        MinecraftServer server = player.level().getServer();
        IslandData data = globalData(server);
        IslandData.IslandRecord record = data.get(player.getUUID());
        if (record == null) return 0;
        if (comingFromIsland && record.plot() == islandSlot(player.level().dimension())) return 0;
        ServerLevel islandWorld = server.getLevel(islandDimension(record.plot()));
        if (islandWorld == null) return 0;
        ensureIsland(server, record, islandWorld);
        IslandData.IslandRecord islandRecord = data.get(player.getUUID());
        if (islandRecord == null) return 0;

        // Arriving from someone else's island keeps the earlier saved return spot, so going home
        // later still leads back outside rather than to the other island.
        if (!comingFromIsland) {
            VISITOR_RETURNS.put(player.getUUID(), new ReturnLocation(player.level().dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot()));
        }

        BlockPos target = new BlockPos(islandRecord.doorX(), islandRecord.doorY(), islandRecord.doorZ());
        islandWorld.getChunk(target.getX() >> 4, target.getZ() >> 4);
        PORTAL_COOLDOWN.put(player.getUUID(), server.getTickCount() + PORTAL_COOLDOWN_TICKS);
        POOL_INSIDE.put(player.getUUID(), true);
        player.teleportTo(islandWorld, target.getX() + 0.5, target.getY() + 0.05, target.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), false);
        player.setDeltaMovement(0, 0, 0);
        islandWorld.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.25F, 1.0F);
        showIslandTitle(player, islandRecord.owner(), server);
        return 1;
    }

    /**
     * On someone else's island this starts an island teleport instead. Elsewhere it starts a
     * 3-second countdown to place the anchor, shown with mode ANCHOR.
     */
    public static int placeAnchorFromCommand(ServerPlayer player) {
        // Returns 0 on the player's own island or when the player has no record there; only on
        // another player's island is the teleport countdown started.
        if (isIslandDimension(player.level().dimension())) {
            MinecraftServer server = player.level().getServer();
            if (server == null) return 0;
            IslandData.IslandRecord own = globalData(server).get(player.getUUID());
            if (own == null || own.plot() == islandSlot(player.level().dimension())) return 0;
            return startIslandTeleportFromCommand(player);
        }
        if (!isAnchorUnlocked(player)) {
            ServerPlayNetworking.send(player, new IslandAnchorNotActivatedPayload());
            return 0;
        }
        MinecraftServer server = player.level().getServer();
        long now = server.getTickCount();
        PENDING_ANCHOR_PLACEMENTS.put(player.getUUID(), new PendingAnchorPlacement(player.level().dimension(), player.getX(), player.getY(), player.getZ(), now + ISLAND_COMMAND_TELEPORT_DELAY_TICKS, 3));
        ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.ANCHOR, 3));
        return 1;
    }

    /**
     * Same countdown rules as tickPendingIslandTeleports: logout drops silently, moving more than
     * 0.1 blocks or changing dimension cancels with CLEAR, and seconds 2 and 1 are sent once each
     * before the placement at 0.
     */
    private static void tickPendingAnchorPlacements(MinecraftServer server) {
        long now = server.getTickCount();
        for (UUID playerId : PENDING_ANCHOR_PLACEMENTS.keySet().toArray(new UUID[0])) {
            PendingAnchorPlacement pending = PENDING_ANCHOR_PLACEMENTS.get(playerId);
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (pending == null || player == null) {
                PENDING_ANCHOR_PLACEMENTS.remove(playerId);
                continue;
            }
            double dx = player.getX() - pending.x();
            double dy = player.getY() - pending.y();
            double dz = player.getZ() - pending.z();
            if (!player.level().dimension().equals(pending.dimension()) || dx * dx + dy * dy + dz * dz > TELEPORT_MOVE_TOLERANCE_SQ) {
                PENDING_ANCHOR_PLACEMENTS.remove(playerId);
                ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.CLEAR, 0));
                continue;
            }
            long remaining = pending.executeAt() - now;
            if (remaining <= 0L) {
                PENDING_ANCHOR_PLACEMENTS.remove(playerId);
                ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.CLEAR, 0));
                placeAnchorImmediately(player);
            } else {
                int seconds = (int) Math.ceil(remaining / 20.0D);
                if (seconds < pending.lastShownSecond()) {
                    ServerPlayNetworking.send(player, new IslandCountdownPayload(IslandCountdownPayload.ANCHOR, seconds));
                    PENDING_ANCHOR_PLACEMENTS.put(playerId, new PendingAnchorPlacement(pending.dimension(), pending.x(), pending.y(), pending.z(), pending.executeAt(), seconds));
                }
            }
        }
    }

    /**
     * If the block at the player's feet is occupied but the one above is replaceable, the pool
     * goes one block higher. Island dimensions and locked anchors give 0.
     */
    private static int placeAnchorImmediately(ServerPlayer player) {
        if (isIslandDimension(player.level().dimension()) || !isAnchorUnlocked(player)) return 0;
        BlockPos center = player.blockPosition();
        if (!player.level().getBlockState(center).canBeReplaced() && player.level().getBlockState(center.above()).canBeReplaced()) center = center.above();
        return placePool(player, player.level(), center) ? 1 : 0;
    }

    /**
     * Places or moves the owner's pool in a non-island level. The block below must not be air and
     * the spot must be replaceable; an existing owner keeps their plot, and a new one gets a plot
     * from allocatePlot.
     */
    public static boolean placePool(ServerPlayer owner, ServerLevel world, BlockPos center) {
        if (isIslandDimension(world.dimension())) return false;
        IslandData data = globalData(world.getServer());
        IslandData.IslandRecord previous = data.get(owner.getUUID());
        if (world.getBlockState(center.below()).isAir()) return false;
        if (!world.getBlockState(center).canBeReplaced()) return false;
        int plot = previous != null ? previous.plot() : data.allocatePlot();
        if (plot < 0 || plot >= PRIVATE_ISLAND_SLOTS) return false;
        ServerLevel island = world.getServer().getLevel(islandDimension(plot));
        if (island == null) return false;
        // An older pool is removed only when it is in this same dimension at a different position.
        if (previous != null && previous.overworldDimension().equals(world.dimension().identifier().toString())) {
            BlockPos oldCenter = new BlockPos(previous.overworldX(), previous.overworldY(), previous.overworldZ());
            if (!oldCenter.equals(center)) removeDoorStructure(world, oldCenter);
        }
        placePoolStructure(world, center);
        // Every placement starts a new 10-second guest window from the current tick. The island
        // position, generated flag and night flag are carried over from the previous record, or
        // default to (0, 100, 0), false and false.
        IslandData.IslandRecord record = new IslandData.IslandRecord(
                owner.getUUID(),
                plot,
                center.getX(),
                center.getY(),
                center.getZ(),
                world.dimension().identifier().toString(),
                previous != null ? previous.doorX() : 0,
                previous != null ? previous.doorY() : ISLAND_Y,
                previous != null ? previous.doorZ() : 0,
                world.getServer().getTickCount() + GUEST_WINDOW,
                previous != null && previous.generated(),
                previous != null && previous.night()
        );
        data.put(record);
        ensureIsland(world.getServer(), record, island);
        // After ensureIsland the record is stored again with generated = true and the island pool
        // position ensureIsland settled on, while this placement's overworld position and window
        // are kept.
        IslandData.IslandRecord islandRecord = data.get(owner.getUUID());
        if (islandRecord == null) return false;
        data.put(new IslandData.IslandRecord(
                record.owner(),
                record.plot(),
                record.overworldX(),
                record.overworldY(),
                record.overworldZ(),
                record.overworldDimension(),
                islandRecord.doorX(),
                islandRecord.doorY(),
                islandRecord.doorZ(),
                record.guestUntil(),
                true,
                islandRecord.night()
        ));
        return true;
    }

    /**
     * Reads the stored record, not the passed one, to decide whether to build. Once generated it
     * only restores a missing island pool block at the saved spot, clears backdrop blocks and
     * forces chunks. Otherwise it builds the island, sets the pool at (0, 101, 0) and stores that
     * position with generated = true.
     */
    public static void ensureIsland(MinecraftServer server, IslandData.IslandRecord record, ServerLevel islandWorld) {
        BlockPos center = new BlockPos(0, ISLAND_Y, 0);
        BlockPos platform = center.above();
        IslandData data = globalData(server);
        IslandData.IslandRecord current = data.get(record.owner());
        if (current != null && current.generated()) {
            BlockPos savedPool = new BlockPos(current.doorX(), current.doorY(), current.doorZ());
            if (!isPoolCenter(islandWorld, savedPool)) placePoolStructure(islandWorld, savedPool);
            ensureBrightVoidBackdrop(islandWorld, center);
            forceIslandChunks(islandWorld, center);
            return;
        }
        // 14x14 floating island: grass on top, four layers of dirt below.
        for (int x = -7; x <= 6; x++) {
            for (int z = -7; z <= 6; z++) {
                islandWorld.setBlockAndUpdate(center.offset(x, 0, z), Blocks.GRASS_BLOCK.defaultBlockState());
                for (int y = 1; y <= 4; y++) {
                    islandWorld.setBlockAndUpdate(center.offset(x, -y, z), Blocks.DIRT.defaultBlockState());
                }
            }
        }
        // Bedrock replaces the lowest dirt block under the island centre, at (0, 96, 0).
        islandWorld.setBlockAndUpdate(center.offset(0, -4, 0), Blocks.BEDROCK.defaultBlockState());
        ensureBrightVoidBackdrop(islandWorld, center);
        placePoolStructure(islandWorld, platform);
        IslandData.IslandRecord generated = new IslandData.IslandRecord(
                record.owner(),
                record.plot(),
                record.overworldX(),
                record.overworldY(),
                record.overworldZ(),
                record.overworldDimension(),
                platform.getX(),
                platform.getY(),
                platform.getZ(),
                record.guestUntil(),
                true,
                record.night()
        );
        data.put(generated);
        forceIslandChunks(islandWorld, center);
    }

    /**
     * Works on the 160 x 160 box x, z = -80..79 around the island centre, the same area as the
     * forced chunks, then on the walls of a 192 x 192 box (-96..95). Only SKY_BACKDROP and
     * INVISIBLE_BOUNDARY blocks become air, first on the floor layer at y = 0 and then up every
     * wall to the top of the level.
     */
    private static void ensureBrightVoidBackdrop(ServerLevel world, BlockPos islandCenter) {
        int buildHalf = 80;
        int minX = islandCenter.getX() - buildHalf;
        int maxX = islandCenter.getX() + buildHalf - 1;
        int minZ = islandCenter.getZ() - buildHalf;
        int maxZ = islandCenter.getZ() + buildHalf - 1;
        int topY = world.getMaxY() - 1;

        // Floor pass: every column of the inner box at LOWER_SKY_Y.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                clearIslandBoundaryOnly(world, new BlockPos(x, LOWER_SKY_Y, z));
            }
        }

        // Clear only leftover sky/invisible boundary blocks on the box walls.
        // Real player/island blocks stay.
        for (int y = LOWER_SKY_Y; y <= topY; y++) {
            for (int x = minX; x <= maxX; x++) {
                clearIslandBoundaryOnly(world, new BlockPos(x, y, minZ));
                clearIslandBoundaryOnly(world, new BlockPos(x, y, maxZ));
            }
            // The z loop skips minZ and maxZ because the x loop above already covered those corner
            // columns.
            for (int z = minZ + 1; z < maxZ; z++) {
                clearIslandBoundaryOnly(world, new BlockPos(minX, y, z));
                clearIslandBoundaryOnly(world, new BlockPos(maxX, y, z));
            }
        }

        // Also clear boundary blocks on the walls of the larger old box.
        int oldHalf = 96;
        int oldMinX = islandCenter.getX() - oldHalf;
        int oldMaxX = islandCenter.getX() + oldHalf - 1;
        int oldMinZ = islandCenter.getZ() - oldHalf;
        int oldMaxZ = islandCenter.getZ() + oldHalf - 1;
        for (int y = LOWER_SKY_Y; y <= topY; y++) {
            for (int x = oldMinX; x <= oldMaxX; x++) {
                clearIslandBoundaryOnly(world, new BlockPos(x, y, oldMinZ));
                clearIslandBoundaryOnly(world, new BlockPos(x, y, oldMaxZ));
            }
            for (int z = oldMinZ + 1; z < oldMaxZ; z++) {
                clearIslandBoundaryOnly(world, new BlockPos(oldMinX, y, z));
                clearIslandBoundaryOnly(world, new BlockPos(oldMaxX, y, z));
            }
        }
    }

    private static void clearIslandBoundaryOnly(ServerLevel world, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        if (state.is(ModBlocks.SKY_BACKDROP) || state.is(ModBlocks.INVISIBLE_BOUNDARY)) {
            world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Lets the owner, crouching on their own generated island, move the return pool onto the block
     * above the one clicked. Clicking the current spot, or clicking during the 3-second move
     * cooldown, returns true without moving anything. An air floor or an occupied target returns
     * false.
     */
    public static boolean relocateIslandPool(ServerPlayer player, BlockPos clickedFloor) {
        if (!isIslandDimension(player.level().dimension())) return false;
        if (!player.isCrouching()) return false;
        ServerLevel world = player.level();
        IslandData data = globalData(world.getServer());
        IslandData.IslandRecord record = data.get(player.getUUID());
        if (record == null || record.plot() != islandSlot(world.dimension()) || !record.generated()) return false;
        BlockPos target = clickedFloor.above();
        BlockPos old = new BlockPos(record.doorX(), record.doorY(), record.doorZ());
        if (target.equals(old)) return true;
        long now = world.getServer().getTickCount();
        if (ANCHOR_MOVE_COOLDOWN.getOrDefault(player.getUUID(), 0L) > now) return true;
        if (world.getBlockState(clickedFloor).isAir()) return false;
        if (!world.getBlockState(target).canBeReplaced()) return false;
        // The old pool block is removed only if it is still a pool, so anything that replaced it
        // stays.
        if (world.getBlockState(old).is(ModBlocks.MYSTERIOUS_POOL)) world.setBlockAndUpdate(old, Blocks.AIR.defaultBlockState());
        placePoolStructure(world, target);
        data.put(new IslandData.IslandRecord(
                record.owner(),
                record.plot(),
                record.overworldX(),
                record.overworldY(),
                record.overworldZ(),
                record.overworldDimension(),
                target.getX(),
                target.getY(),
                target.getZ(),
                record.guestUntil(),
                true,
                record.night()
        ));
        // Clears the player's pool edge flag, so crouching into the new pool right away counts as
        // an entry.
        POOL_INSIDE.put(player.getUUID(), false);
        ANCHOR_MOVE_COOLDOWN.put(player.getUUID(), now + ANCHOR_MOVE_COOLDOWN_TICKS);
        ServerPlayNetworking.send(player, new IslandAnchorMovedPayload());
        world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.85F, 1.0F);
        return true;
    }

    private static void placePoolStructure(ServerLevel world, BlockPos center) {
        world.setBlockAndUpdate(center, ModBlocks.MYSTERIOUS_POOL.defaultBlockState());
    }

    private static boolean isPoolCenter(ServerLevel world, BlockPos center) {
        return world.getBlockState(center).is(ModBlocks.MYSTERIOUS_POOL);
    }

    /**
     * Hit test against the pool's liquid area: 0.10 inset from each side on x and z and from 0.08
     * to 0.52 up the block. It is false when the block is no longer a pool.
     */
    private static boolean isInsidePool(ServerPlayer player, ServerLevel world, BlockPos center) {
        if (!world.getBlockState(center).is(ModBlocks.MYSTERIOUS_POOL)) return false;
        AABB liquid = new AABB(center.getX() + 0.10, center.getY() + 0.08, center.getZ() + 0.10, center.getX() + 0.90, center.getY() + 0.52, center.getZ() + 0.90);
        return player.getBoundingBox().intersects(liquid);
    }

    /**
     * Fires once per entry: true only on the tick the player goes from not crouching inside to
     * crouching inside. Standing there while crouched does not fire again.
     */
    private static boolean enteredPool(ServerPlayer player, ServerLevel world, BlockPos center) {
        boolean active = isInsidePool(player, world, center) && player.isCrouching();
        boolean wasActive = POOL_INSIDE.getOrDefault(player.getUUID(), false);
        POOL_INSIDE.put(player.getUUID(), active);
        return active && !wasActive;
    }

    /**
     * Finds the first record whose island pool position, read in the player's current level, has a
     * pool that overlaps the player. It then applies the same crouch edge logic as enteredPool and
     * returns that record only on a fresh entry.
     */
    private static IslandData.IslandRecord findIslandPoolForPlayer(IslandData data, ServerPlayer player) {
        ServerLevel world = player.level();
        IslandData.IslandRecord insideRecord = null;
        for (IslandData.IslandRecord r : data.islands.values()) {
            BlockPos center = new BlockPos(r.doorX(), r.doorY(), r.doorZ());
            if (isInsidePool(player, world, center)) {
                insideRecord = r;
                break;
            }
        }
        boolean active = insideRecord != null && player.isCrouching();
        boolean wasActive = POOL_INSIDE.getOrDefault(player.getUUID(), false);
        POOL_INSIDE.put(player.getUUID(), active);
        return active && !wasActive ? insideRecord : null;
    }

    /**
     * Builds a closed door with the hinge on the left, dark oak logs two high on both sides and
     * one on top, and vines at the two upper corners beside that top log.
     */
    private static void placeDoorStructure(ServerLevel world, BlockPos pos, Direction facing) {
        BlockState lower = ModBlocks.ISLAND_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
                .setValue(DoorBlock.OPEN, false)
                .setValue(DoorBlock.POWERED, false)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        BlockState upper = lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);
        world.setBlockAndUpdate(pos, lower);
        world.setBlockAndUpdate(pos.above(), upper);

        Direction side = facing.getClockWise();
        world.setBlockAndUpdate(pos.relative(side), Blocks.DARK_OAK_LOG.defaultBlockState());
        world.setBlockAndUpdate(pos.relative(side).above(), Blocks.DARK_OAK_LOG.defaultBlockState());
        world.setBlockAndUpdate(pos.relative(side.getOpposite()), Blocks.DARK_OAK_LOG.defaultBlockState());
        world.setBlockAndUpdate(pos.relative(side.getOpposite()).above(), Blocks.DARK_OAK_LOG.defaultBlockState());
        world.setBlockAndUpdate(pos.above(2), Blocks.DARK_OAK_LOG.defaultBlockState());
        world.setBlockAndUpdate(pos.relative(side).above(2), Blocks.VINE.defaultBlockState());
        world.setBlockAndUpdate(pos.relative(side.getOpposite()).above(2), Blocks.VINE.defaultBlockState());
    }

    /**
     * Clears a 3 x 3 area from pos up to two blocks above it, turning only the listed structure
     * block types, including the pool, into air; other blocks are left alone.
     */
    private static void removeDoorStructure(ServerLevel world, BlockPos pos) {
        for (int x = -1; x <= 1; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos p = pos.offset(x, y, z);
                    if (world.getBlockState(p).is(ModBlocks.ISLAND_DOOR) || world.getBlockState(p).is(Blocks.DARK_OAK_LOG) || world.getBlockState(p).is(Blocks.VINE) || world.getBlockState(p).is(Blocks.RESPAWN_ANCHOR) || world.getBlockState(p).is(Blocks.CRYING_OBSIDIAN) || world.getBlockState(p).is(Blocks.POLISHED_BLACKSTONE) || world.getBlockState(p).is(Blocks.WARPED_TRAPDOOR) || world.getBlockState(p).is(ModBlocks.MYSTERIOUS_POOL)) {
                        world.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
    }

    /**
     * True when the player's feet are inside a thin slab through a closed or open island door. For
     * a door facing along Z the limits are |dx| <= 0.48 and |dz| <= 0.28, swapped for X, and the
     * feet must be from 0.15 below to 1.85 above the door's base.
     */
    private static boolean isInsideDoorway(ServerPlayer player, ServerLevel world, BlockPos door) {
        BlockState state = world.getBlockState(door);
        if (!state.is(ModBlocks.ISLAND_DOOR)) return false;
        Direction facing = state.getValue(DoorBlock.FACING);
        double dx = player.getX() - (door.getX() + 0.5);
        double dz = player.getZ() - (door.getZ() + 0.5);
        double feet = player.getY();
        boolean horizontal = facing.getAxis() == Direction.Axis.Z ? Math.abs(dx) <= 0.48 && Math.abs(dz) <= 0.28 : Math.abs(dz) <= 0.48 && Math.abs(dx) <= 0.28;
        return horizontal && feet >= door.getY() - 0.15 && feet <= door.getY() + 1.85;
    }

    private static boolean isOpen(ServerLevel world, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        if (!state.is(ModBlocks.ISLAND_DOOR)) return false;
        return state.getValue(DoorBlock.OPEN);
    }

    /**
     * Searches a 5 x 4 x 5 box (-2..2, -1..2, -2..2) and returns the island door closest to
     * center, within squared distance 25, or null.
     */
    private static BlockPos nearestDoor(ServerLevel world, BlockPos center) {
        BlockPos best = null;
        double bestDist = 25.0;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-2, -1, -2), center.offset(2, 2, 2))) {
            if (world.getBlockState(p).is(ModBlocks.ISLAND_DOOR)) {
                double d = p.distSqr(center);
                if (d < bestDist) { best = p.immutable(); bestDist = d; }
            }
        }
        return best;
    }

    /**
     * Returns the first record whose island pool position is within one block of pos on every
     * axis.
     */
    private static IslandData.IslandRecord findIslandContaining(IslandData data, BlockPos pos) {
        for (IslandData.IslandRecord r : data.islands.values()) {
            if (Math.abs(r.doorX() - pos.getX()) <= 1 && Math.abs(r.doorY() - pos.getY()) <= 1 && Math.abs(r.doorZ() - pos.getZ()) <= 1) return r;
        }
        return null;
    }

    /**
     * Returns the record whose island pool position is closest to pos, limited to squared distance
     * below 192 * 192 = 36864. Only coordinates are compared, not dimensions.
     */
    private static IslandData.IslandRecord nearestIslandRecord(IslandData data, BlockPos pos) {
        IslandData.IslandRecord best = null;
        double bestDist = 192.0 * 192.0;
        for (IslandData.IslandRecord r : data.islands.values()) {
            double d = pos.distSqr(new BlockPos(r.doorX(), r.doorY(), r.doorZ()));
            if (d < bestDist) { bestDist = d; best = r; }
        }
        return best;
    }

    private static IslandData.IslandRecord findIslandForPlayer(IslandData data, UUID id) {
        return data.get(id);
    }

    /**
     * Returns the closest overworld pool in the same dimension with squared distance below 9. A
     * pool 2 blocks off on x and z gives 8 and is accepted; one 3 blocks off on a single axis
     * gives 9 and is not.
     */
    private static IslandData.IslandRecord nearestOverworldDoor(IslandData data, ServerLevel world, BlockPos pos) {
        IslandData.IslandRecord best = null;
        double dBest = 9.0;
        for (IslandData.IslandRecord r : data.islands.values()) {
            if (!r.overworldDimension().equals(world.dimension().identifier().toString())) continue;
            double d = pos.distSqr(new BlockPos(r.overworldX(), r.overworldY(), r.overworldZ()));
            if (d < dBest) { dBest = d; best = r; }
        }
        return best;
    }

    /**
     * Sends a player off an island, consuming their saved return spot. Without one they land
     * centred on the owner's overworld pool, falling back to the overworld at the same coordinates
     * when that dimension is not loaded. Cooldown and POOL_INSIDE = true keep a pool at the
     * landing point from sending them straight back.
     */
    private static void teleportHome(ServerPlayer player, IslandData.IslandRecord r, ServerLevel islandWorld) {
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ReturnLocation ret = VISITOR_RETURNS.remove(player.getUUID());
        ServerLevel destination = ret != null ? server.getLevel(ret.dimension()) : server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(r.overworldDimension())));
        if (destination == null) destination = server.overworld();
        double returnX;
        double returnY;
        double returnZ;
        float returnYaw;
        float returnPitch;
        if (ret != null) {
            returnX = ret.x(); returnY = ret.y(); returnZ = ret.z(); returnYaw = ret.yaw(); returnPitch = ret.pitch();
        } else {
            BlockPos platform = new BlockPos(r.overworldX(), r.overworldY(), r.overworldZ());
            returnX = platform.getX() + 0.5; returnY = platform.getY() + 0.05; returnZ = platform.getZ() + 0.5; returnYaw = player.getYRot(); returnPitch = player.getXRot();
        }
        destination.getChunk(Math.floorDiv((int)Math.floor(returnX), 16), Math.floorDiv((int)Math.floor(returnZ), 16));
        PORTAL_COOLDOWN.put(player.getUUID(), server.getTickCount() + PORTAL_COOLDOWN_TICKS);
        POOL_INSIDE.put(player.getUUID(), true);
        player.teleportTo(destination, returnX, returnY, returnZ, Set.of(), returnYaw, returnPitch, false);
        player.setDeltaMovement(0, 0, 0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.25F, 1.0F);
    }

    /**
     * Forces the chunk holding pos to stay loaded, in island dimensions only; nothing here
     * releases it.
     */
    public static void touchChunk(ServerLevel world, BlockPos pos) {
        if (!isIslandDimension(world.dimension())) return;
        world.getChunkSource().updateChunkForced(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4), true);
    }

    /**
     * Returns the first record with this plot number, or null; -1 from islandSlot finds nothing
     * unless a record carries that plot.
     */
    private static IslandData.IslandRecord findIslandBySlot(IslandData data, int slot) {
        for (IslandData.IslandRecord r : data.islands.values()) if (r.plot() == slot) return r;
        return null;
    }

    /**
     * Upper bounds are exclusive, so a centre at (0, 100, 0) forces chunks -5..4 on both axes: 100
     * chunks covering blocks -80..79, the same area ensureBrightVoidBackdrop works on.
     */
    private static void forceIslandChunks(ServerLevel world, BlockPos center) {
        int cx = center.getX() >> 4;
        int cz = center.getZ() >> 4;
        for (int x = cx - BUILD_RADIUS_CHUNKS; x < cx + BUILD_RADIUS_CHUNKS; x++) {
            for (int z = cz - BUILD_RADIUS_CHUNKS; z < cz + BUILD_RADIUS_CHUNKS; z++) {
                world.getChunkSource().updateChunkForced(new ChunkPos(x, z), true);
            }
        }
    }
}
