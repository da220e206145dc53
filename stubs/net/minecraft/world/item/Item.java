// Stand-in for Minecraft's Item: its id, stack size, durability and the use hooks.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult use(Level level, Player user, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult interactLivingEntity(ItemStack stack, Player user, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    public int getMaxDamage() { return properties.maxDamage; }

    public String getDescriptionId() {
        return "item." + properties.id.identifier().namespace() + "." + properties.id.identifier().path();
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    public static class Properties {
        ResourceKey<Item> id;
        int maxDamage;

        /**
         * The size is ignored here, whereas in Minecraft it caps how many items one stack holds.
         */
        public Properties stacksTo(int size) { return this; }
        public Properties durability(int maxDamage) { this.maxDamage = maxDamage; return this; }
        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
    }
}
