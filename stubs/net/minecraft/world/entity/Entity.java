// Stand-in for Minecraft's Entity: id, UUID, level, position, rotation and teleporting.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    /**
     * This is always true in this stub, whereas Minecraft's entity reports false once it has been
     * removed.
     */
    public boolean isAlive() { return true; }
    public Component getName() { return type.getDescription(); }

    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    /**
     * Every kind gets this 0.6 by 1.8 box here, whereas Minecraft sizes the box from the entity
     * type.
     */
    public AABB getBoundingBox() {
        return new AABB(getX() - 0.3, getY(), getZ() - 0.3, getX() + 0.3, getY() + 1.8, getZ() + 0.3);
    }

    public void setDeltaMovement(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }

    /** Moves the entity, into another level's entity list when the level changes. */
    public void moveTo(Level newLevel, double x, double y, double z, float yRot, float xRot) {
        if (newLevel != level) {
            if (level instanceof ServerLevel old) old.removeEntity(this);
            level = newLevel;
            if (newLevel instanceof ServerLevel added) added.addFreshEntity(this);
        }
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * This always moves the same object, whereas Minecraft usually replaces a non-player entity
     * with a copy when its level changes.
     */
    public Entity teleport(TeleportTransition transition) {
        moveTo(transition.newLevel(), transition.position().x(), transition.position().y(), transition.position().z(), transition.yRot(), transition.xRot());
        Vec3 v = transition.deltaMovement();
        setDeltaMovement(v.x(), v.y(), v.z());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }
}
