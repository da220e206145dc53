// Stand-in for Minecraft's ParticleOptions: a particle kind; toString gives its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
