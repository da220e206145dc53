// Stand-in for Minecraft's client: its player and level, the font, the client tick and the HUD.
package net.minecraft.client;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    /** Particles added since the console last read them, by type. */
    public final Map<String, Integer> particles = new TreeMap<>();
    private ServerPlayer serverPlayer;

    public static Minecraft getInstance() { return INSTANCE; }

    /** Chooses the player the client plays as; null leaves it without player or level. */
    public void setPlayer(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.player = null;
        this.level = null;
        syncLevel();
    }

    public boolean isClientPlayer(ServerPlayer player) { return player != null && player == serverPlayer; }

    /** Keeps the client's level the view of the level its player is in. */
    public void syncLevel() {
        if (serverPlayer != null && (level == null || level.source() != serverPlayer.level())) {
            level = new ClientLevel(serverPlayer.level());
            player = new LocalPlayer(level, serverPlayer);
        }
    }

    public void tick() {
        syncLevel();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public List<String> renderHud() {
        GuiGraphics graphics = new GuiGraphics();
        HudElementRegistry.render(graphics);
        return graphics.drawn();
    }
}
