/*
 * Wires the mod into the Fabric server lifecycle: it registers blocks, items and the clientbound
 * network payloads, then hooks commands, level load, server ticks, shutdown and player interaction
 * events, and hands each of them to the static methods of IslandManager. The event lambdas do no
 * island logic of their own; they only choose which IslandManager call applies from the dimension,
 * the held item and crouching, and turn its boolean result into an InteractionResult.
 * IslandManager is also told about touched chunks from both the block-use and block-break hooks.
 */
package com.peldevik.portableisland;

import com.peldevik.portableisland.block.ModBlocks;
import com.peldevik.portableisland.item.ModItems;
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
import com.peldevik.portableisland.world.IslandManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PortableIslandMod implements ModInitializer {
    public static final String MOD_ID = "portableisland";
    /**
     * Shared logger named after the mod id, used for the startup message below.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModBlocks.initialize();
        ModItems.initialize();

        // Each payload type is registered with its codec for the server-to-client play phase; a
        // payload sent before its type is registered here cannot be encoded. All fifteen are
        // clientbound, so none of them is accepted from the client.
        PayloadTypeRegistry.clientboundPlay().register(IslandTitlePayload.TYPE, IslandTitlePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IslandKickPayload.TYPE, IslandKickPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IslandTimePayload.TYPE, IslandTimePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IslandAnchorMovedPayload.TYPE, IslandAnchorMovedPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IslandAnchorUnlockedPayload.TYPE, IslandAnchorUnlockedPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IslandAnchorNotActivatedPayload.TYPE, IslandAnchorNotActivatedPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IslandCountdownPayload.TYPE, IslandCountdownPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AnchorLifetimePayload.TYPE, AnchorLifetimePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(IslandMobTeleportedPayload.TYPE, IslandMobTeleportedPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(HostileMobRejectedPayload.TYPE, HostileMobRejectedPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AquaticLifeRejectedPayload.TYPE, AquaticLifeRejectedPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MobAnchorRequiredPayload.TYPE, MobAnchorRequiredPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MobReturnedToOverworldPayload.TYPE, MobReturnedToOverworldPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MobAnchorAlreadyExistsPayload.TYPE, MobAnchorAlreadyExistsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MobAnchorStatePayload.TYPE, MobAnchorStatePayload.CODEC);

        // Brigadier literals are case-sensitive, so the four roots island, is, Is and Island, each
        // with anchor and Anchor children, are registered separately and all map to the same two
        // IslandManager methods. getPlayerOrException throws for a non-player source such as the
        // console, so the command then fails instead of running.
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) -> {
            dispatcher.register(Commands.literal("island")
                    .executes(ctx -> IslandManager.startIslandTeleportFromCommand(ctx.getSource().getPlayerOrException()))
                    .then(Commands.literal("anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("Anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException()))));
            dispatcher.register(Commands.literal("is")
                    .executes(ctx -> IslandManager.startIslandTeleportFromCommand(ctx.getSource().getPlayerOrException()))
                    .then(Commands.literal("anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("Anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException()))));
            dispatcher.register(Commands.literal("Is")
                    .executes(ctx -> IslandManager.startIslandTeleportFromCommand(ctx.getSource().getPlayerOrException()))
                    .then(Commands.literal("Anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException()))));
            dispatcher.register(Commands.literal("Island")
                    .executes(ctx -> IslandManager.startIslandTeleportFromCommand(ctx.getSource().getPlayerOrException()))
                    .then(Commands.literal("Anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("anchor")
                            .executes(ctx -> IslandManager.placeAnchorFromCommand(ctx.getSource().getPlayerOrException()))));
        });

        // Called once for each level the server loads, so IslandManager sees every dimension, not
        // just the island one.
        ServerLevelEvents.LOAD.register((server, world) -> IslandManager.onLevelLoad(world));
        // Runs after every server tick, at 20 ticks per second under normal load, so any countdown
        // kept in IslandManager advances once per call.
        ServerTickEvents.END_SERVER_TICK.register(IslandManager::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(IslandManager::onServerStopping);

        // The checks run in a fixed order, and the first one that returns ends the callback; a
        // check that does not return falls through to the next.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (IslandManager.isIslandDimension(world.dimension()) && player.getItemInHand(hand).is(Items.FLINT_AND_STEEL)) {
                // The client always passes, so only the server decides whether a portal is lit.
                if (world.isClientSide()) return InteractionResult.PASS;
                // On success one durability point is taken from the flint and steel. On failure
                // the code falls through, and if no later check returns, the final PASS lets
                // vanilla handle the click.
                if (IslandManager.tryIgniteNetherPortal(world, hitResult.getBlockPos())) {
                    player.getItemInHand(hand).hurtAndBreak(1, player, hand);
                    return InteractionResult.SUCCESS;
                }
            }
            if (player.getItemInHand(hand).is(ModItems.MOB_ANCHOR_ITEM)) {
                // Outside the island dimension the anchor is refused on both sides. Inside it,
                // only the server checks whether this player already has one, and on false the
                // code falls through.
                if (!IslandManager.isIslandDimension(world.dimension())) return InteractionResult.FAIL;
                if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer && IslandManager.blockSecondMobAnchorPlacement(serverPlayer)) {
                    return InteractionResult.FAIL;
                }
            }
            if (player.isCrouching() && player.getItemInHand(hand).is(ModItems.ISLAND_WAND_ITEM)) {
                // Returning SUCCESS consumes the crouching wand click outside the island without
                // doing anything, so no vanilla block interaction runs. Because of this early
                // return, the relocation further down is only reached inside the island dimension.
                if (!IslandManager.isIslandDimension(world.dimension())) {
                    return InteractionResult.SUCCESS;
                }
            }
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                // Every server-side block use that gets this far touches the clicked chunk,
                // whether or not a later branch acts on it.
                IslandManager.touchChunk(serverPlayer.level(), hitResult.getBlockPos());
                if (serverPlayer.level().getBlockState(hitResult.getBlockPos()).is(ModBlocks.MYSTERIOUS_POOL)) {
                    // The crouching state is passed through as a flag, so a plain click and a
                    // crouching click on the pool ask IslandManager for different day/night
                    // changes; a false result falls through to the wand check.
                    if (IslandManager.setIslandDayNightAtPool(serverPlayer, hitResult.getBlockPos(), serverPlayer.isCrouching())) {
                        return InteractionResult.SUCCESS;
                    }
                }
                if (serverPlayer.isCrouching() && serverPlayer.getItemInHand(hand).is(ModItems.ISLAND_WAND_ITEM)) {
                    if (IslandManager.relocateIslandPool(serverPlayer, hitResult.getBlockPos())) {
                        return InteractionResult.SUCCESS;
                    }
                }
            }
            // PASS leaves the click to other callbacks and to vanilla.
            return InteractionResult.PASS;
        });
        // Only a crouching use of the wand on an entity is handled; any other item or stance
        // passes.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (player.isCrouching() && player.getItemInHand(hand).is(ModItems.ISLAND_WAND_ITEM)) {
                // The client reports SUCCESS at once so it does not run its own entity interaction
                // while the server decides.
                if (world.isClientSide()) return InteractionResult.SUCCESS;
                if (player instanceof ServerPlayer serverPlayer && entity instanceof LivingEntity living) {
                    // The dimension picks the direction: inside the island the mob is sent to the
                    // overworld, elsewhere the wand brings it toward the island. A false result
                    // from either call becomes FAIL.
                    if (IslandManager.isIslandDimension(world.dimension())) {
                        return IslandManager.teleportFriendlyMobToOverworld(serverPlayer, living) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
                    }
                    return IslandManager.teleportFriendlyMobWithWand(serverPlayer, living) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
                }
                // Reached on the server when the target is not a LivingEntity.
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, target, hitResult) -> {
            // Only the server asks IslandManager whether this attack kicks a visitor. Any result
            // other than PASS stops the vanilla attack, so a kick deals no damage.
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer && IslandManager.tryKickVisitor(serverPlayer, target)) {
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        // The AFTER event fires once the block is already broken. The ServerLevel check keeps
        // touchChunk to server-side levels, matching the server-only call in the block-use hook.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world instanceof ServerLevel serverLevel) {
                IslandManager.touchChunk(serverLevel, pos);
            }
        });

        // Logged once, after all registrations above have run.
        LOGGER.info("Northwind's Portable Island initialized for Minecraft 26.3.");
    }
}
