// Stand-in for Minecraft's Blocks: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ColorRGBA;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the mod names, each registered as minecraft:<name>. */
public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().air().replaceable()));
    /**
     * Stone here carries no requiresCorrectToolForDrops, unlike the game, where stone and most of
     * the stone blocks below drop nothing when mined without a pickaxe.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block BASALT = register("basalt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.25F, 4.2F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5F, 6.0F)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(50.0F, 1200.0F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 6.0F)));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 1.0F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.5F, 0.5F)));
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.4F, 0.4F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(50.0F, 1200.0F)));
    public static final Block POLISHED_BASALT = register("polished_basalt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.25F, 4.2F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.5F, 6.0F)));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.25F, 4.2F)));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F)));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 6.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
    /**
     * A plain Block here, unlike the game's grass block, which spreads to nearby dirt and turns
     * back to dirt when covered.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
    public static final Block GRAVEL = register("gravel", new ColoredFallingBlock(new ColorRGBA(-8356741), BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(0.6F).sound(SoundType.GRAVEL)));
    public static final Block SAND = register("sand", new ColoredFallingBlock(new ColorRGBA(14406560), BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(0.5F).sound(SoundType.SAND)));
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.ICE).strength(0.5F).noOcclusion().sound(SoundType.GLASS)));
    public static final Block SNOW = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).replaceable().strength(0.1F).noOcclusion().sound(SoundType.SNOW)));
    /**
     * A plain Block here, unlike the game's TNT, which is primed by fire, redstone or explosions.
     */
    public static final Block TNT = register("tnt", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS)));
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0F, 3.0F)));
    /**
     * A plain Block with no distance or persistence properties, unlike the game's leaves, which
     * decay when no log is near.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GRASS).strength(0.2F).noOcclusion().sound(SoundType.GRASS)));
    public static final Block ANVIL = register("anvil", new AnvilBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(5.0F, 1200.0F)));
    public static final Block GRINDSTONE = register("grindstone", new GrindstoneBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(2.0F, 6.0F)));
    /**
     * A plain Block here, so using it opens nothing, unlike the game's crafting table, which opens
     * the crafting menu.
     */
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.WOOD)));
    public static final Block RED_BED = register("red_bed", new BedBlock(BlockBehaviour.Properties.of().strength(0.2F).noOcclusion().sound(SoundType.WOOD)));
    public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().replaceable().strength(-1.0F, 3600000.8F).noOcclusion().noCollission()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollission().strength(100.0F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().mapColor(MapColor.FIRE).replaceable().noCollission().strength(100.0F).lightLevel(state -> 15)));
    /**
     * These dead corals and the fans below are plain Blocks that survive anywhere, unlike the
     * game's, which carry a waterlogged property and break without a sturdy block under them.
     */
    public static final Block DEAD_BRAIN_CORAL = register("dead_brain_coral", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));
    public static final Block DEAD_BUBBLE_CORAL = register("dead_bubble_coral", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));
    public static final Block DEAD_FIRE_CORAL = register("dead_fire_coral", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));
    public static final Block DEAD_HORN_CORAL = register("dead_horn_coral", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));
    public static final Block DEAD_TUBE_CORAL = register("dead_tube_coral", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));
    public static final Block DEAD_BRAIN_CORAL_FAN = register("dead_brain_coral_fan", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));
    public static final Block DEAD_HORN_CORAL_FAN = register("dead_horn_coral_fan", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));
    public static final Block DEAD_TUBE_CORAL_FAN = register("dead_tube_coral_fan", new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).noCollission().instabreak()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
