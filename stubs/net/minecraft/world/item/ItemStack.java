// Stand-in for Minecraft's ItemStack: an item, a count and damage.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public int getDamageValue() { return damage; }
    public boolean isEmpty() { return item == null || count <= 0; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public Component getHoverName() { return item.getName(); }

    /**
     * There is no stack-size cap here, unlike Minecraft.
     */
    public void grow(int n) { if (item != null) count += n; }
    public void shrink(int n) { if (item != null) count = Math.max(0, count - n); }

    /** Adds damage; at the item's durability the stack breaks. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        // The entity, the hand, creative mode and enchantments play no part here, whereas
        // Minecraft weighs them before adding damage.
        if (isEmpty() || item.getMaxDamage() <= 0) return;
        damage += amount;
        if (damage >= item.getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + BuiltInRegistries.ITEM.getKey(item) + (damage > 0 ? " (damage " + damage + ")" : "");
    }
}
