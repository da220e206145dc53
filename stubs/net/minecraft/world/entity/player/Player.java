// Stand-in for Minecraft's Player: profile, main-hand stack and crouching.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private ItemStack mainHand = ItemStack.EMPTY;
    private boolean crouching;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.id();
    }

    public GameProfile getGameProfile() { return profile; }
    public boolean isCrouching() { return crouching; }
    public void setShiftKeyDown(boolean crouching) { this.crouching = crouching; }

    /**
     * The off hand is always empty and setting it is ignored, unlike Minecraft's player, which
     * holds an item in each hand.
     */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.EMPTY;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
    }

    /** The stand-in's inventory is the main hand: a stack of the same item grows, an empty hand takes it. */
    public boolean addItem(ItemStack stack) {
        if (mainHand.isEmpty()) mainHand = stack;
        else if (mainHand.getItem() == stack.getItem()) mainHand.grow(stack.getCount());
        else return false;
        return true;
    }

    @Override
    public Component getName() { return Component.literal(profile.name()); }
}
