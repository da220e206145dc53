// Stand-in for Minecraft's Villager: a baby flag and trade offers.
package net.minecraft.world.entity.npc.villager;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    /**
     * There is always one placeholder offer here, whereas Minecraft's offers depend on profession
     * and level.
     */
    private final List<MerchantOffer> offers = List.of(new MerchantOffer());
    private boolean baby;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public List<MerchantOffer> getOffers() { return offers; }
    public void setBaby(boolean baby) { this.baby = baby; }

    @Override
    public boolean isBaby() { return baby; }
}
