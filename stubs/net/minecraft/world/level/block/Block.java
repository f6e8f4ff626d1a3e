// Stand-in for Minecraft's Block: only what Tensura Minesura calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;

    /** Numeric ids of block states, handed out in order of first use. */
    private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new IdentityHashMap<>();

    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        this.defaultBlockState = internState(new LinkedHashMap<>());
    }

    /** The one state object of this block with these property values. */
    public BlockState internState(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(new LinkedHashMap<>(values), v -> new BlockState(this, v));
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public static int getId(BlockState state) {
        if (state == null) {
            return 0;
        }
        // Ids are handed out lazily the first time a state is asked for, so they follow the order
        // of calls, unlike the game, where every state gets its id up front when the blocks are
        // registered.
        Integer id = ID_BY_STATE.get(state);
        if (id == null) {
            id = STATE_BY_ID.size();
            STATE_BY_ID.add(state);
            ID_BY_STATE.put(state, id);
        }
        return id;
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public Item asItem() {
        Item item = BlockItem.BY_BLOCK.get(this);
        return item != null ? item : Items.AIR;
    }

    public FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public boolean canSurvive(BlockState state, Level level, BlockPos pos) {
        return true;
    }

    /** The state a block item places here (null = it may not be placed). */
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** Called after an entity placed this block; nothing by default. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {
    }

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    /**
     * What the block drops when broken: its loot table {@code <namespace>:blocks/<path>} gives its own item (none for a
     * block without a loot table or item), then the global loot modifiers run over it, as on every loot table.
     */
    public static List<ItemStack> getDrops(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
                                           net.minecraft.world.level.block.entity.BlockEntity blockEntity,
                                           net.minecraft.world.entity.Entity entity, ItemStack tool) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (state.getBlock().properties().noDrops || id == null) {
            return new ArrayList<>();
        }
        it.unimi.dsi.fastutil.objects.ObjectArrayList<ItemStack> loot = new it.unimi.dsi.fastutil.objects.ObjectArrayList<>();
        // The tool, entity and block entity are ignored and the base loot is always one item of
        // the block, unlike the game, which rolls the block's real loot table with them (silk
        // touch, fortune and tool checks apply there).
        if (state.getBlock().asItem() != Items.AIR) {
            loot.add(new ItemStack(state.getBlock().asItem()));
        }
        return net.neoforged.neoforge.common.loot.LootModifierManager.modify(loot, new net.minecraft.world.level.storage.loot.LootContext(
                level, level.getRandom(), ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())));
    }

    /** Drops the stack as an item entity at the block's center. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) {
            return;
        }
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        // No check of the block-drops game rule is made and no pickup delay is set on the item,
        // unlike the game, which does both before adding the item entity.
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
