// Stand-in for Minecraft's NetherPortalBlock: sends a player between the nether and the other levels.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class NetherPortalBlock extends Block {
    public static final Property<Direction.Axis> AXIS = new Property<>("axis", Direction.Axis.X, Direction.Axis.Z);

    public NetherPortalBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    /** From the nether to the overworld with x and z times 8; from anywhere else to the nether, divided by 8. */
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean entityMoved) {
        // Teleports at once and builds no portal; Minecraft waits out a portal delay and finds or
        // makes a portal.
        if (level.isClientSide()) return;
        boolean fromNether = level.dimension().equals(Level.NETHER);
        ServerLevel target = ((ServerLevel) level).getServer().getLevel(fromNether ? Level.OVERWORLD : Level.NETHER);
        double scale = fromNether ? 8.0 : 1.0 / 8.0;
        entity.teleport(new TeleportTransition(target, new Vec3(entity.getX() * scale, entity.getY(), entity.getZ() * scale), Vec3.ZERO,
                entity.getYRot(), entity.getXRot(), TeleportTransition.DO_NOTHING));
    }
}
