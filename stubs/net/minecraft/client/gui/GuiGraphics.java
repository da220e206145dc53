// Stand-in for Minecraft's GuiGraphics: a 427 x 240 GUI that records each text drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(8);
    private final List<String> drawn = new ArrayList<>();

    /**
     * Fixed sizes here, where Minecraft's GuiGraphics reports the scaled window size.
     */
    public int guiWidth() { return 427; }
    public int guiHeight() { return 240; }
    public Matrix3x2fStack pose() { return pose; }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("\"%s\" at %d %d colour %08X scale %.1f", text.getString(), x, y, color, pose.m00()));
    }

    public List<String> drawn() { return drawn; }
}
