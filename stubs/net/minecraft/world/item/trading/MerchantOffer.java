// Stand-in for Minecraft's MerchantOffer: a trade with its uses.
package net.minecraft.world.item.trading;

public final class MerchantOffer {
    private int uses;

    public int getUses() { return uses; }
    public void increaseUses() { uses++; }
    public void resetUses() { uses = 0; }
}
