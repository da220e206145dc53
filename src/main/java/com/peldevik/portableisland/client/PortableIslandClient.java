/*
 * Client side of the island feature: server payloads store names, modes and tick counters in
 * shared static fields, and two HUD layers draw the messages whose state is still live. The
 * end-of-tick handler counts each ticks field down by one per client tick, so a message shows for
 * about as many ticks as its receiver set. That handler also clears the mob-anchor presence flag
 * outside the island dimension and spawns particles and sound around pool blocks near the player.
 * The class also adds item tooltip lines and cancels a client-side mob anchor use on the island
 * when an anchor is already known to exist.
 */
package com.peldevik.portableisland.client;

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

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;

public final class PortableIslandClient implements ClientModInitializer {
    /**
     * Dust for the pool swirl drawn in tick; the int is the RGB colour and 0.85 is the particle
     * scale.
     */
    private static final DustParticleOptions GREEN_DUST =
            new DustParticleOptions(0x20F0A0, 0.85F);

    /**
     * Owner shown in the top "X's Island" title; the title needs both this name and a positive
     * islandTitleTicks.
     */
    private static String islandOwnerName;
    private static int islandTitleTicks;
    /**
     * Owner shown in the kick title; it shows only while kickTitleTicks is above zero.
     */
    private static String kickedOwnerName;
    private static int kickTitleTicks;
    /**
     * Boxed so null can mean no time payload yet; while null the DAY/NIGHT title is hidden and
     * slot 4 uses the day colour.
     */
    private static Boolean islandTimeNight;
    private static int islandTimeTitleTicks;
    private static int anchorMovedTitleTicks;
    private static int anchorUnlockedTitleTicks;
    /**
     * Countdown state from IslandCountdownPayload; these two fields are never counted down by
     * tick, so only a later payload changes them.
     */
    private static int countdownMode;
    private static int countdownSeconds;
    /**
     * Active-anchor line state; freshTicks lets the line expire when updates stop, while seconds
     * is shown exactly as sent.
     */
    private static String activeAnchorOwnerName;
    private static int activeAnchorSeconds;
    private static int activeAnchorFreshTicks;
    private static String teleportedMobName;
    private static int mobTeleportedTicks;
    private static int hostileMobRejectedTicks;
    private static int aquaticLifeRejectedTicks;
    private static int mobAnchorRequiredTicks;
    private static String overworldTeleportedMobName;
    private static int overworldMobTeleportedTicks;
    private static int islandAnchorNotActivatedTicks;
    private static int mobAnchorAlreadyExistsTicks;
    /**
     * Cleared by tick whenever a level is loaded that is not the island dimension, so the flag
     * only holds while the player is on the island.
     */
    private static boolean mobAnchorKnownPresent;

    /** Client-only best-known presence of the local player's mob anchor. */
    public static boolean isMobAnchorKnownPresent() {
        // Only a hint from past payloads, never a query to the server; false can mean unknown as
        // well as absent.
        return mobAnchorKnownPresent;
    }

    @Override
    public void onInitializeClient() {
        // Every timer below relies on this handler to count down; without it, messages would never
        // disappear.
        ClientTickEvents.END_CLIENT_TICK.register(this::tick);
        // Lines are appended after the stack's existing tooltip, and each stack gets the lines of
        // at most one of the three items.
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            if (stack.is(ModItems.ISLAND_PORTAL_ITEM)) {
                lines.add(Component.literal("Right-Click: Activate your Island")
                        .withStyle(ChatFormatting.YELLOW));
            } else if (stack.is(ModItems.ISLAND_WAND_ITEM)) {
                lines.add(Component.literal("Shift + Right-Click Floor: Move Island Spawn Anchor")
                        .withStyle(ChatFormatting.YELLOW));
                lines.add(Component.literal("Shift + Right-Click Mob: Send mob to/from your Island")
                        .withStyle(ChatFormatting.YELLOW));
            } else if (stack.is(ModItems.MOB_ANCHOR_ITEM)) {
                lines.add(Component.literal("Place on your Island: Set where transported mobs arrive")
                        .withStyle(ChatFormatting.YELLOW));
            }
        });
        // Blocks placing a second mob anchor on the island when one is already known to exist.
        UseBlockCallback.EVENT.register((playerEntity, level, hand, hitResult) -> {
            // The callback can fire on both sides; the isClientSide check limits this block to the
            // client's local guess, and PASS leaves the decision to normal handling and the
            // server.
            if (level.isClientSide() && playerEntity.getItemInHand(hand).is(ModItems.MOB_ANCHOR_ITEM)
                    && IslandManager.isIslandDimension(level.dimension())
                    && mobAnchorKnownPresent) {
                // Shows the same 60-tick warning the server's MobAnchorAlreadyExistsPayload would
                // trigger.
                mobAnchorAlreadyExistsTicks = 60;
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        });
        // 75 ticks is about 3.75 seconds at the normal 20 ticks per second; a new payload replaces
        // the name and restarts the count.
        ClientPlayNetworking.registerGlobalReceiver(IslandTitlePayload.TYPE, (payload, context) -> {
            islandOwnerName = payload.ownerName();
            islandTitleTicks = 75;
        });
        ClientPlayNetworking.registerGlobalReceiver(IslandKickPayload.TYPE, (payload, context) -> {
            kickedOwnerName = payload.ownerName();
            kickTitleTicks = 75;
        });
        // The night flag outlives the 60-tick title: it also picks slot 4's colour on later
        // frames.
        ClientPlayNetworking.registerGlobalReceiver(IslandTimePayload.TYPE, (payload, context) -> {
            islandTimeNight = payload.night();
            islandTimeTitleTicks = 60;
        });
        ClientPlayNetworking.registerGlobalReceiver(IslandAnchorMovedPayload.TYPE, (payload, context) -> {
            anchorMovedTitleTicks = 60;
        });
        ClientPlayNetworking.registerGlobalReceiver(IslandAnchorUnlockedPayload.TYPE, (payload, context) -> {
            anchorUnlockedTitleTicks = 75;
        });
        ClientPlayNetworking.registerGlobalReceiver(IslandAnchorNotActivatedPayload.TYPE, (payload, context) -> {
            islandAnchorNotActivatedTicks = 60;
        });
        ClientPlayNetworking.registerGlobalReceiver(IslandCountdownPayload.TYPE, (payload, context) -> {
            // The countdown has no client-side timeout. It stays visible until the server sends
            // CLEAR or zero seconds. ANCHOR means placing an anchor, and any other mode means
            // teleporting.
            countdownMode = payload.mode();
            countdownSeconds = payload.seconds();
        });
        ClientPlayNetworking.registerGlobalReceiver(IslandMobTeleportedPayload.TYPE, (payload, context) -> {
            teleportedMobName = payload.mobName();
            mobTeleportedTicks = 60;
        });
        ClientPlayNetworking.registerGlobalReceiver(MobReturnedToOverworldPayload.TYPE, (payload, context) -> {
            overworldTeleportedMobName = payload.mobName();
            overworldMobTeleportedTicks = 60;
        });
        ClientPlayNetworking.registerGlobalReceiver(HostileMobRejectedPayload.TYPE, (payload, context) -> {
            hostileMobRejectedTicks = 60;
        });
        ClientPlayNetworking.registerGlobalReceiver(AquaticLifeRejectedPayload.TYPE, (payload, context) -> {
            aquaticLifeRejectedTicks = 60;
        });

        ClientPlayNetworking.registerGlobalReceiver(MobAnchorRequiredPayload.TYPE, (payload, context) -> {
            mobAnchorRequiredTicks = 60;
        });
        // Also marks the anchor as present, so later placement attempts are cancelled on the
        // client before reaching the server.
        ClientPlayNetworking.registerGlobalReceiver(MobAnchorAlreadyExistsPayload.TYPE, (payload, context) -> {
            mobAnchorAlreadyExistsTicks = 60;
            mobAnchorKnownPresent = true;
        });
        // Authoritative update from the server; it can set the flag false again after an anchor is
        // removed.
        ClientPlayNetworking.registerGlobalReceiver(MobAnchorStatePayload.TYPE, (payload, context) -> {
            mobAnchorKnownPresent = payload.present();
        });

        ClientPlayNetworking.registerGlobalReceiver(AnchorLifetimePayload.TYPE, (payload, context) -> {
            // Zero or negative seconds clears all three fields at once, hiding the active-anchor
            // line right away.
            if (payload.seconds() <= 0) {
                activeAnchorOwnerName = null;
                activeAnchorSeconds = 0;
                activeAnchorFreshTicks = 0;
            } else {
                activeAnchorOwnerName = payload.ownerName();
                activeAnchorSeconds = payload.seconds();
                // Each update reopens a 30-tick window; if updates stop, the line hides itself
                // after 30 ticks even without a zero payload.
                activeAnchorFreshTicks = 30;
            }
        });

        // Bottom-center status stack; each visible line is drawn 12 pixels above the previous one.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("portableisland", "island_status_stack"),
                (graphics, deltaTracker) -> {
                    // Lines are built first and drawn afterwards from the bottom up, so the stack
                    // order is fixed and not the order messages arrived.
                    Minecraft client = Minecraft.getInstance();
                    if (client.player == null) {
                        return;
                    }
                    Component countdown = null;
                    // Requiring seconds above zero lets a zero-second payload hide the countdown
                    // without sending CLEAR.
                    if (countdownMode != IslandCountdownPayload.CLEAR && countdownSeconds > 0) {
                        // Any mode other than CLEAR and ANCHOR shows the teleport text.
                        String action = countdownMode == IslandCountdownPayload.ANCHOR
                                ? "Placing Island Anchor."
                                : "Teleporting To Your Island.";
                        countdown = Component.literal(action).withStyle(ChatFormatting.GREEN)
                                .append(Component.literal(" Do Not Move!").withStyle(ChatFormatting.YELLOW))
                                .append(Component.literal("  " + countdownSeconds)
                                        .withStyle(Style.EMPTY.withColor(0x55FF55)));
                    }
                    Component active = null;
                    // The line needs all three values set; a cleared payload nulls the name, so
                    // any one check failing hides it.
                    if (activeAnchorFreshTicks > 0 && activeAnchorOwnerName != null
                            && activeAnchorSeconds > 0) {
                        active = Component.literal(activeAnchorOwnerName + "'s")
                                .withStyle(ChatFormatting.LIGHT_PURPLE)
                                .append(Component.literal(" Island Anchor Is Active")
                                        .withStyle(ChatFormatting.YELLOW))
                                .append(Component.literal("  " + activeAnchorSeconds)
                                        .withStyle(Style.EMPTY.withColor(0x55FF55)));
                    }
                    Component teleportedMob = null;
                    if (mobTeleportedTicks > 0 && teleportedMobName != null) {
                        teleportedMob = Component.literal(teleportedMobName)
                                .withStyle(ChatFormatting.GREEN)
                                .append(Component.literal(" Was Teleported To Your Island")
                                        .withStyle(ChatFormatting.YELLOW));
                    }
                    Component returnedMob = null;
                    if (overworldMobTeleportedTicks > 0
                            && overworldTeleportedMobName != null) {
                        returnedMob = Component.literal(overworldTeleportedMobName)
                                .withStyle(ChatFormatting.GREEN)
                                .append(Component.literal(" Has Been Teleported To The Overworld")
                                        .withStyle(ChatFormatting.YELLOW));
                    }
                    // The lowest line sits 68 pixels above the bottom edge; with an active anchor
                    // and a countdown, they land at guiHeight-68 and guiHeight-80.
                    int y = graphics.guiHeight() - 68;
                    if (active != null) {
                        // Centred by integer division; for a 480-wide screen and 100-pixel text, x
                        // is 190.
                        int x = (graphics.guiWidth() - client.font.width(active)) / 2;
                        graphics.text(client.font, active, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    if (countdown != null) {
                        int x = (graphics.guiWidth() - client.font.width(countdown)) / 2;
                        graphics.text(client.font, countdown, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    if (teleportedMob != null) {
                        int x = (graphics.guiWidth() - client.font.width(teleportedMob)) / 2;
                        graphics.text(client.font, teleportedMob, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    if (returnedMob != null) {
                        int x = (graphics.guiWidth() - client.font.width(returnedMob)) / 2;
                        graphics.text(client.font, returnedMob, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    // Warnings come last, so they stack above the status lines; any hidden line
                    // leaves no gap because y only moves after a draw.
                    if (hostileMobRejectedTicks > 0) {
                        Component warning = Component.literal("Hostile Mobs Not Allowed")
                                .withStyle(ChatFormatting.RED);
                        int x = (graphics.guiWidth() - client.font.width(warning)) / 2;
                        graphics.text(client.font, warning, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    if (aquaticLifeRejectedTicks > 0) {
                        Component warning = Component.literal("Aquatic Life Not Allowed")
                                .withStyle(ChatFormatting.RED);
                        int x = (graphics.guiWidth() - client.font.width(warning)) / 2;
                        graphics.text(client.font, warning, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    if (islandAnchorNotActivatedTicks > 0) {
                        Component warning = Component.literal("Island Anchor Not Activated")
                                .withStyle(ChatFormatting.RED);
                        int x = (graphics.guiWidth() - client.font.width(warning)) / 2;
                        graphics.text(client.font, warning, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    if (mobAnchorRequiredTicks > 0) {
                        Component warning = Component.literal("Island Mob Anchor Required")
                                .withStyle(ChatFormatting.RED);
                        int x = (graphics.guiWidth() - client.font.width(warning)) / 2;
                        graphics.text(client.font, warning, x, y, 0xFFFFFFFF, true);
                        y -= 12;
                    }
                    if (mobAnchorAlreadyExistsTicks > 0) {
                        Component warning = Component.literal("You Already Have An Island Mob Anchor")
                                .withStyle(ChatFormatting.RED);
                        int x = (graphics.guiWidth() - client.font.width(warning)) / 2;
                        // The topmost line leaves y alone, as nothing is drawn above it.
                        graphics.text(client.font, warning, x, y, 0xFFFFFFFF, true);
                    }
                });

        // Top-center titles drawn at 1.5x scale.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("portableisland", "featured_top_status"),
                (graphics, deltaTracker) -> {
                    Minecraft client = Minecraft.getInstance();
                    if (client.player == null) {
                        return;
                    }
                    // Text is drawn in a scaled pose, so x and y are worked out in scaled units
                    // and multiplied back by 1.5 on screen.
                    float scale = 1.5F;
                    // Start height in screen pixels, 10 percent down; for a 270-high screen this
                    // is 27.
                    int y = (int) (graphics.guiHeight() * 0.10F);
                    // Slot indexes are fixed and match the colors array; slots 0 to 3 carry their
                    // own styles, so their white base colour is overridden, while slot 4 has no
                    // style and takes the night or day colour.
                    Component[] messages = new Component[5];
                    int[] colors = {
                            0xFFFFFFFF,
                            0xFFFFFFFF,
                            0xFFFFFFFF,
                            0xFFFFFFFF,
                            islandTimeNight != null && islandTimeNight ? 0xFF00008B : 0xFFFFA500
                    };
                    if (islandTitleTicks > 0 && islandOwnerName != null) {
                        messages[0] = Component.literal(islandOwnerName + "'s")
                                .withStyle(ChatFormatting.LIGHT_PURPLE)
                                .append(Component.literal(" Island").withStyle(ChatFormatting.GREEN));
                    }
                    if (kickTitleTicks > 0 && kickedOwnerName != null) {
                        messages[1] = Component.literal("Kicked from ")
                                .withStyle(ChatFormatting.RED)
                                .append(Component.literal(kickedOwnerName + "'s")
                                        .withStyle(ChatFormatting.LIGHT_PURPLE))
                                .append(Component.literal(" Island")
                                        .withStyle(ChatFormatting.RED));
                    }
                    if (anchorMovedTitleTicks > 0) {
                        messages[2] = Component.literal("Island Spawn Anchor")
                                .withStyle(ChatFormatting.LIGHT_PURPLE)
                                .append(Component.literal(" Moved")
                                        .withStyle(ChatFormatting.GREEN));
                    }
                    if (anchorUnlockedTitleTicks > 0) {
                        messages[3] = Component.literal("/Island")
                                .withStyle(ChatFormatting.LIGHT_PURPLE)
                                .append(Component.literal(" Unlocked")
                                        .withStyle(ChatFormatting.GREEN));
                    }
                    if (islandTimeTitleTicks > 0 && islandTimeNight != null) {
                        messages[4] = Component.literal(islandTimeNight ? "NIGHT" : "DAY");
                    }
                    for (int i = 0; i < messages.length; i++) {
                        Component message = messages[i];
                        if (message == null) {
                            continue;
                        }
                        // Width divided by scale gives the screen width in scaled units; for 480
                        // wide and 60-pixel text, x is (320-60)/2=130, which scales to 195 on
                        // screen and centres the 90-pixel drawn text.
                        int x = (int) ((graphics.guiWidth() / scale
                                - client.font.width(message)) / 2.0F);
                        // Dividing by scale makes the text land at y on screen after the 1.5
                        // multiply.
                        int scaledY = (int) (y / scale);
                        // Push and pop keep the scale from leaking into later HUD elements.
                        graphics.pose().pushMatrix();
                        graphics.pose().scale(scale, scale);
                        graphics.text(client.font, message, x, scaledY, colors[i], true);
                        graphics.pose().popMatrix();
                        // The 17-pixel step is in screen pixels and is taken only for drawn
                        // messages, so hidden slots leave no gap.
                        y += 17;
                    }
                });
    }

    private void tick(Minecraft client) {
        // A null level leaves the flag as it was; only a loaded non-island level clears it.
        if (client.level != null && !IslandManager.isIslandDimension(client.level.dimension())) {
            mobAnchorKnownPresent = false;
        }
        // Counters run down before the null-level return, so messages still expire while no world
        // is loaded.
        if (islandTitleTicks > 0) islandTitleTicks--;
        if (kickTitleTicks > 0) kickTitleTicks--;
        if (islandTimeTitleTicks > 0) islandTimeTitleTicks--;
        if (anchorMovedTitleTicks > 0) anchorMovedTitleTicks--;
        if (anchorUnlockedTitleTicks > 0) anchorUnlockedTitleTicks--;
        if (activeAnchorFreshTicks > 0) activeAnchorFreshTicks--;
        if (mobTeleportedTicks > 0) mobTeleportedTicks--;
        if (overworldMobTeleportedTicks > 0) overworldMobTeleportedTicks--;
        if (hostileMobRejectedTicks > 0) hostileMobRejectedTicks--;
        if (aquaticLifeRejectedTicks > 0) aquaticLifeRejectedTicks--;
        if (mobAnchorRequiredTicks > 0) mobAnchorRequiredTicks--;
        if (islandAnchorNotActivatedTicks > 0) islandAnchorNotActivatedTicks--;
        if (mobAnchorAlreadyExistsTicks > 0) mobAnchorAlreadyExistsTicks--;
        if (client.level == null || client.player == null) {
            return;
        }
        long time = client.level.getGameTime();
        // Effects run only on even game times, which halves the particle work.
        if (time % 2L != 0L) {
            return;
        }
        // Swirling particles and occasional ambience around nearby mysterious pools.
        BlockPos origin = client.player.blockPosition();
        // The box is 17 by 7 by 17 blocks, 2023 positions checked every other tick around the
        // player.
        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-8, -3, -8),
                origin.offset(8, 3, 8))) {
            if (!client.level.getBlockState(pos).is(ModBlocks.MYSTERIOUS_POOL)) {
                continue;
            }
            // All pools share one phase that advances 0.13 radians per game tick, so their swirls
            // turn in step.
            double phase = time * 0.13D;
            for (int i = 0; i < 5; i++) {
                // A step of 1.256 is about a fifth of a full turn, so the five particles sit
                // evenly around the circle.
                double angle = phase + i * 1.256D;
                // Even indexes use radius 0.16 and odd ones 0.30, giving an inner and outer ring
                // of points.
                double radius = 0.16D + (i % 2) * 0.14D;
                double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
                double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
                // Height bobs by at most 0.025 around 0.43 above the block base, with each
                // particle offset in time by its index.
                double y = pos.getY() + 0.43D + Math.sin(phase * 0.7D + i) * 0.025D;
                client.level.addParticle(GREEN_DUST, x, y, z, 0.0D, 0.004D, 0.0D);
                // Only one portal particle per pool per run, placed slightly above the first dust
                // point.
                if (i == 0) {
                    client.level.addParticle(ParticleTypes.PORTAL, x, y + 0.03D, z,
                            0.0D, 0.008D, 0.0D);
                }
            }
            // 100 is even, so these times pass the earlier filter; each pool plays the ambient
            // sound once every 100 game ticks, quietly and at lowered pitch.
            if (time % 100L == 0L) {
                client.level.playLocalSound(pos.getX() + 0.5D, pos.getY() + 0.35D,
                        pos.getZ() + 0.5D, SoundEvents.PORTAL_AMBIENT, SoundSource.BLOCKS,
                        0.18F, 0.72F, false);
            }
        }
    }
}
