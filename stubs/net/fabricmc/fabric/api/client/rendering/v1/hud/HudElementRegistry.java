// Stand-in for Fabric API's HudElementRegistry: HUD elements drawn in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(Identifier id, HudElement element) { ELEMENTS.put(id, element); }

    /** Draws every element in order. */
    public static void render(GuiGraphics graphics) {
        // Elements get a null delta tracker here; Fabric passes a real DeltaTracker.
        for (HudElement element : ELEMENTS.values()) element.render(graphics, null);
    }

    public interface HudElement {
        void render(GuiGraphics graphics, Object deltaTracker);
    }

    private HudElementRegistry() {}
}
