// Stand-in for Minecraft's ParticleTypes: the particles the mod adds.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions PORTAL = new ParticleOptions() {
        @Override
        public String toString() { return "minecraft:portal"; }
    };

    private ParticleTypes() {}
}
