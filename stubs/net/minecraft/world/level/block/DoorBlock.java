// Stand-in for Minecraft's DoorBlock: the door properties.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final Property<DoorHingeSide> HINGE = new Property<>("hinge", DoorHingeSide.values());
    public static final Property<Boolean> OPEN = new Property<>("open", false, true);
    public static final Property<Boolean> POWERED = new Property<>("powered", false, true);
    public static final Property<DoubleBlockHalf> HALF = new Property<>("half", DoubleBlockHalf.values());

    /**
     * The set type is ignored here, unlike Minecraft, which takes the door's sounds and hand
     * opening from it.
     */
    public DoorBlock(BlockSetType type, Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(HINGE, DoorHingeSide.LEFT)
                .setValue(OPEN, false).setValue(POWERED, false).setValue(HALF, DoubleBlockHalf.LOWER));
    }
}
