// Stand-in for Minecraft's EntityType: the entity kinds that can be spawned, with English names.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<LivingEntity> PLAYER = register("player", null);
    public static final EntityType<LivingEntity> COW = register("cow", LivingEntity::new);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new);
    public static final EntityType<Axolotl> AXOLOTL = register("axolotl", Axolotl::new);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new);
    public static final EntityType<LivingEntity> COD = register("cod", LivingEntity::new);
    public static final EntityType<LivingEntity> SQUID = register("squid", LivingEntity::new);

    private final String englishName;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String path, BiFunction<EntityType<T>, Level, T> factory) {
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        this.englishName = name.toString();
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, BiFunction<EntityType<T>, Level, T> factory) {
        Identifier id = Identifier.parse(path);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, new ResourceKey<>(Identifier.parse("entity_type"), id), new EntityType<>(path, factory));
    }

    public T create(Level level) { return factory == null ? null : factory.apply(this, level); }
    /**
     * The name is a literal one built from the path, e.g. "axolotl" gives "Axolotl", whereas
     * Minecraft gives a translatable name.
     */
    public Component getDescription() { return Component.literal(englishName); }
}
