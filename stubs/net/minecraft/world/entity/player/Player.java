// Stand-in for Minecraft's Player: only what Tensura Minesura calls.
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class Player extends LivingEntity {
    /** Key of the persistent-data compound that survives death and respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private Component displayname;
    /** Experience points gathered (the grindstone gives them); levels are not modelled. */
    public int totalExperience;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        if (gameProfile != null && gameProfile.getId() != null) setUUID(gameProfile.getId());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1); // a player walks at 0.1
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public void giveExperiencePoints(int amount) {
        totalExperience += amount;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) {
            foodData.addExhaustion(exhaustion);
        }
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public float getLuck() {
        return (float) getAttributeValue(Attributes.LUCK);
    }

    public boolean canHarmPlayer(Player other) {
        return true;
    }

    // --- names ------------------------------------------------------------

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    /** The name shown for the player: PlayerEvent.NameFormat may change it; kept until refreshed. */
    @Override
    public Component getDisplayName() {
        if (displayname == null) {
            refreshDisplayName();
        }
        return displayname;
    }

    public void refreshDisplayName() {
        PlayerEvent.NameFormat event = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName()));
        this.displayname = event.getDisplayname();
    }

    public void displayClientMessage(Component message, boolean overlay) {
    }

    // --- equipment from the inventory --------------------------------------

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return inventory.getSelected();
        }
        if (slot == EquipmentSlot.OFFHAND) {
            return inventory.offhand.get(0);
        }
        return inventory.armor.get(slot.getIndex());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.items.set(inventory.selected, stack);
        } else if (slot == EquipmentSlot.OFFHAND) {
            inventory.offhand.set(0, stack);
        } else {
            inventory.armor.set(slot.getIndex(), stack);
        }
    }

    /** Puts the stack into the inventory; true when all of it fitted. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack from the eyes: ItemTossEvent (cancel = not thrown), then the item joins the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this)).isCanceled()) {
            return null;
        }
        level().addFreshEntity(item);
        return item;
    }

    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        if (level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }
        for (ItemStack stack : inventory.takeAll()) {
            drops.add(new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack));
        }
    }

    // --- actions ----------------------------------------------------------

    /** Hits the target: AttackEntityEvent (cancel = no hit), then damage equal to ATTACK_DAMAGE. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource source = damageSources().playerAttack(this);
        ItemStack weapon = getMainHandItem();
        if (target.hurt(source, damage) && target instanceof LivingEntity living && !weapon.isEmpty()) {
            // the weapon's after-hit hooks
            if (weapon.getItem().hurtEnemy(weapon, living, this)) weapon.getItem().postHurtEnemy(weapon, living, this);
        }
    }

    /**
     * The player right-clicks an entity with a hand: PlayerInteractEvent.EntityInteract (cancelled = its
     * cancellation result), else the held item is used on a living entity (a name tag names it). The entity's own
     * reaction to the click is not modelled.
     */
    public net.minecraft.world.InteractionResult interactOn(Entity entity, net.minecraft.world.InteractionHand hand) {
        net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) return event.getCancellationResult();
        if (!(entity instanceof LivingEntity living)) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.InteractionResult result = getItemInHand(hand).interactLivingEntity(this, living, hand);
        if (getItemInHand(hand).isEmpty()) setItemInHand(hand, ItemStack.EMPTY); // a used-up stack leaves the hand
        return result;
    }

    /**
     * How fast this player digs the block: a mining tool's tier speed (1 by hand or with anything else),
     * then PlayerEvent.BreakSpeed may change it (cancelled = cannot dig, -1).
     */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, net.minecraft.core.BlockPos pos) {
        float speed = getMainHandItem().getItem() instanceof net.minecraft.world.item.DiggerItem tool ? tool.getTier().getSpeed() : 1.0F;
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    public void stopFallFlying() {
        setFallFlying(false);
    }

    /** Sneaking turns a use into the secondary use. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    public boolean isLocalPlayer() {
        return false;
    }

    /** One tick: the living tick, item cooldowns, hunger, then PlayerTickEvent.Post. */
    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        inventory.tick();
        if (!level().isClientSide()) {
            foodData.tick();
            containerMenu.broadcastChanges(); // the open menu's slots and data reach the client each tick
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
