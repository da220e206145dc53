package com.peldevik.portableisland.block;

import com.peldevik.portableisland.item.ModItems;
import com.peldevik.portableisland.world.IslandManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Where mobs sent with the wand arrive. Only the island's owner may keep one, on their own island.
 */
public class MobAnchorBlock extends Block
{
    public MobAnchorBlock(Properties properties)
    {
        super(properties);
    }

    /**
     * The server asks IslandManager whether this placement may stay; when it refuses, the block is
     * taken away again and the item given back.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack)
    {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server decides, and only for a player placer; a block placed with no placer, or
        // by anything else, always stays.
        if (!level.isClientSide() && placer instanceof ServerPlayer player && !IslandManager.placeMobAnchor(player, pos))
        {
            level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            // A fresh single item makes up for the one the placement used, so the stack count
            // comes back unchanged: 2 held, 1 placed, 2 again.
            player.addItem(new ItemStack(ModItems.MOB_ANCHOR_ITEM));
        }
    }
}
