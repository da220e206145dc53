/*
 * Registers three items in the built-in item registry as static field initializers, so they are
 * registered when this class first loads. It also registers a creative tab listing them when
 * initialize() is called. Each item's Properties gets its own key through setId, and that same key
 * is passed to Registry.register.
 */
package com.peldevik.portableisland.item;

import com.peldevik.portableisland.block.ModBlocks;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ModItems {
	/**
	 * The portal item's identifier path is island_anchor, and that path is the one saved worlds
	 * and commands see.
	 */
	public static final ResourceKey<Item> ISLAND_PORTAL_ITEM_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("portableisland", "island_anchor"));
	public static final Item ISLAND_PORTAL_ITEM = Registry.register(
		BuiltInRegistries.ITEM,
		ISLAND_PORTAL_ITEM_KEY,
		new IslandPortalItem(new Item.Properties().stacksTo(1).setId(ISLAND_PORTAL_ITEM_KEY))
	);
	public static final ResourceKey<Item> ISLAND_WAND_ITEM_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("portableisland", "island_wand"));
	public static final Item ISLAND_WAND_ITEM = Registry.register(
		BuiltInRegistries.ITEM,
		ISLAND_WAND_ITEM_KEY,
		new IslandWandItem(new Item.Properties().stacksTo(1).setId(ISLAND_WAND_ITEM_KEY))
	);
	public static final ResourceKey<Item> MOB_ANCHOR_ITEM_KEY = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("portableisland", "mob_anchor"));
	/**
	 * Reading ModBlocks.MOB_ANCHOR here loads ModBlocks if it is not loaded yet, so the block
	 * exists before the BlockItem wraps it.
	 */
	public static final Item MOB_ANCHOR_ITEM = Registry.register(
		BuiltInRegistries.ITEM,
		MOB_ANCHOR_ITEM_KEY,
		new BlockItem(ModBlocks.MOB_ANCHOR, new Item.Properties().stacksTo(64).setId(MOB_ANCHOR_ITEM_KEY))
	);
	public static final ResourceKey<CreativeModeTab> PORTABLE_ISLAND_TAB_KEY = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.fromNamespaceAndPath("portableisland", "portable_island"));

	/**
	 * The item fields are already set when this runs, because static initializers finish before
	 * any static method of the class can be called.
	 */
	public static void initialize() {
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, PORTABLE_ISLAND_TAB_KEY, FabricCreativeModeTab.builder()
			.title(Component.translatable("itemGroup.portableisland.portable_island"))
			.icon(() -> new ItemStack(ISLAND_PORTAL_ITEM))
			.displayItems((parameters, output) -> {
				// Items appear in the tab in the order they are accepted here.
				output.accept(ISLAND_PORTAL_ITEM);
				output.accept(ISLAND_WAND_ITEM);
				output.accept(MOB_ANCHOR_ITEM);
			})
			.build());
	}
}
