// Stand-in for Minecraft's Items: only what Tensura Minesura calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, each registered as minecraft:<name>. */
public class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item OAK_LEAVES = registerBlock(Blocks.OAK_LEAVES);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item ANVIL = registerBlock(Blocks.ANVIL);
    public static final Item GRINDSTONE = registerBlock(Blocks.GRINDSTONE);
    public static final Item EMERALD_BLOCK = registerBlock(Blocks.EMERALD_BLOCK);
    public static final Item TNT = registerBlock(Blocks.TNT);
    /**
     * A plain BlockItem that stacks to 64 in this stub, whereas vanilla's red bed is a BedItem
     * stacking to 1.
     */
    public static final Item RED_BED = registerBlock(Blocks.RED_BED);
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().durability(465)));
    /**
     * A plain Item here, where vanilla's shield is a ShieldItem, so it cannot block.
     */
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties().durability(432)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    /**
     * A bare DiggerItem with no attack attributes, where vanilla uses PickaxeItem.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(Tiers.IRON, new Item.Properties()));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem(Tiers.DIAMOND, new Item.Properties()));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(new FoodProperties(3, 0.3F))));
    /**
     * Carries no effects here, while vanilla's rotten flesh may also give Hunger and its spider
     * eye gives Poison.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(new FoodProperties(4, 0.1F))));
    public static final Item SPIDER_EYE = register("spider_eye", new Item(new Item.Properties().food(new FoodProperties(2, 0.8F))));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    /**
     * Plain Items here, unlike vanilla's WritableBookItem, WrittenBookItem and MobBucketItem.
     */
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(16)));
    public static final Item TROPICAL_FISH_BUCKET = register("tropical_fish_bucket", new Item(new Item.Properties().stacksTo(1)));
    /**
     * A plain Item, not vanilla's FishingRodItem, so using it casts no line.
     */
    public static final Item FISHING_ROD = register("fishing_rod", new Item(new Item.Properties().durability(64)));
    public static final Item COD = register("cod", new Item(new Item.Properties()));
    public static final Item NAME_TAG = register("name_tag", new NameTagItem(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));

    private static Item registerBlock(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
