// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Only these three sounds exist in this stub.
 */
public final class SoundEvents {
    public static final SoundEvent ENDERMAN_TELEPORT = new SoundEvent(Identifier.parse("entity.enderman.teleport"));
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent(Identifier.parse("entity.experience_orb.pickup"));
    public static final SoundEvent PORTAL_AMBIENT = new SoundEvent(Identifier.parse("block.portal.ambient"));

    private SoundEvents() {}
}
