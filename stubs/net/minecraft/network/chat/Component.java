// Stand-in for Minecraft's Component: literal or translated text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import standin.Loader;

public class Component {
    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component withStyle(ChatFormatting format) { return withStyle(style.withColor(format.getColor())); }

    public Component withStyle(Style style) {
        this.style = style;
        return this;
    }

    public Style getStyle() { return style; }

    /** The text with translation keys resolved through the mods' en_us.json, the key itself where none has it. */
    public String getString() {
        StringBuilder all = new StringBuilder(translatable ? Loader.translate(text) : text);
        for (Component sibling : siblings) all.append(sibling.getString());
        return all.toString();
    }

    @Override
    public String toString() { return getString(); }
}
