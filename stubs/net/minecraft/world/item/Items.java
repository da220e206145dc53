// Stand-in for Minecraft's Items: flint and steel, the one vanilla item the mod names.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private static final ResourceKey<Item> FLINT_AND_STEEL_KEY = ResourceKey.create(Registries.ITEM, Identifier.parse("flint_and_steel"));
    /** Sets fire on the clicked face and takes one durability. */
    public static final Item FLINT_AND_STEEL = Registry.register(BuiltInRegistries.ITEM, FLINT_AND_STEEL_KEY,
            new Item(new Item.Properties().durability(64).setId(FLINT_AND_STEEL_KEY)) {
                @Override
                public InteractionResult useOn(UseOnContext context) {
                    BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
                    if (!context.getLevel().getBlockState(pos).canBeReplaced()) return InteractionResult.FAIL;
                    // Plain fire only; Minecraft also lights campfires and candles and plays a
                    // sound.
                    context.getLevel().setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
                    context.getItemInHand().hurtAndBreak(1, context.getPlayer(), context.getHand());
                    return InteractionResult.SUCCESS;
                }
            });

    private Items() {}
}
