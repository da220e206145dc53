// Stand-in for Minecraft's block state properties: a name and its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    @SafeVarargs
    public Property(String name, T... values) {
        this.name = name;
        this.values = List.of(values);
    }

    public String getName() { return name; }

    /**
     * Ignores case and throws where Minecraft returns an empty Optional.
     */
    public T parse(String value) {
        for (T v : values) if (v.toString().equalsIgnoreCase(value)) return v;
        throw new IllegalArgumentException("No value " + value + " for " + name);
    }
}
