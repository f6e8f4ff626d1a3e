// Stand-in for Minecraft's LivingEntity: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Imitates Minecraft's LivingEntity with simplified health, damage, death, effect, equipment,
 * item-use and movement logic, posting the NeoForge living events named in its own comments.
 */
public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    /** Max health changed since the last tick. */
    private boolean maxHealthChanged;
    /** Effects changed since the last effect tick (then invisibility follows the Invisibility effect). */
    private boolean effectsDirty;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    private float health;
    private float absorptionAmount;
    private float lastHurt;
    private boolean dead;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm;
    /** Walking input in the facing direction: sideways (left positive) and forward (a player's keys, a mob's path). */
    public float xxa;
    public float zza;

    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    private LivingEntity lastHurtMob;

    protected ItemStack useItem;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private boolean fallFlying;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
        this.useItem = ItemStack.EMPTY;
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    // --- attributes -------------------------------------------------------

    /** The entity's instance of the attribute (made on first use, with its type's base value if any). */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        for (Map.Entry<Holder<Attribute>, AttributeInstance> e : attributes.entrySet()) {
            if (e.getKey() == attribute || e.getKey().value() == attribute.value()) {
                return e.getValue();
            }
        }
        AttributeInstance instance = new AttributeInstance(attribute, this::onAttributeUpdated);
        attributes.put(attribute, instance);
        AttributeSupplier supplier = getType() != null ? DefaultAttributes.getSupplier(getType()) : null;
        if (supplier != null) {
            for (Map.Entry<Holder<Attribute>, Double> base : supplier.getBaseValues().entrySet()) {
                if (base.getKey().value() == attribute.value()) {
                    instance.setBaseValue(base.getValue());
                    break;
                }
            }
        }
        return instance;
    }

    /** A changed attribute: health stays within a lowered max health, checked once the entity's tick is over. */
    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute().value() == Attributes.MAX_HEALTH.value()) {
            maxHealthChanged = true;
        }
    }

    /** After the entity's tick (its tick events included): health above a lowered max health comes down to it. */
    public void keepHealthWithinMaxHealth() {
        if (maxHealthChanged) {
            maxHealthChanged = false;
            if (health > getMaxHealth()) setHealth(getMaxHealth());
        }
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getBaseValue();
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    // --- health -----------------------------------------------------------

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /** Posts LivingHealEvent (cancel = no heal; amount may change), then raises health. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled()) {
            return;
        }
        float healed = event.getAmount();
        if (healed > 0.0F && health > 0.0F) {
            setHealth(health + healed);
        }
    }

    /**
     * Posts LivingIncomingDamageEvent (cancel = no damage; amount may change), honours the hurt cooldown,
     * takes absorption, posts LivingDamageEvent.Pre (newDamage may change), then health, posts LivingDamageEvent.Post, knocks back and dies at 0 health.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level() == null || level().isClientSide() || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) {
            return false;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) {
            return false;
        }
        float original = incoming.getAmount();
        if (original <= 0.0F) {
            return false;
        }
        float damage;
        if (invulnerableTime > 10) {
            if (original <= lastHurt) {
                return false;
            }
            damage = original - lastHurt;
            lastHurt = original;
        } else {
            damage = original;
            lastHurt = original;
            invulnerableTime = 20;
            hurtDuration = 10;
            hurtTime = 10;
        }
        // Damage goes straight to absorption and health in this stub, with no reduction from
        // armor, toughness, protection enchantments or the Resistance effect, unlike Minecraft,
        // which applies those reductions before absorption.
        float absorbed = Math.min(absorptionAmount, damage);
        absorptionAmount -= absorbed;
        float toHealth = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this,
                net.neoforged.neoforge.common.damagesource.DamageContainer.applied(source, original, damage - absorbed))).getNewDamage();
        setHealth(health - toHealth);
        if (toHealth > 0.0F && this instanceof net.minecraft.server.level.ServerPlayer player) {
            // the game counts a player's damage taken (in tenths of a health point)
            player.getStats().increment(player, net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.DAMAGE_TAKEN), Math.round(toHealth * 10.0F));
        }

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity livingAttacker) {
            setLastHurtByMob(livingAttacker);
            livingAttacker.lastHurtMob = this;
        }
        if (attacker instanceof Player player) {
            setLastHurtByPlayer(player);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, damage));

        Entity pusher = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
        if (pusher != null && pusher != this) {
            double dx = pusher.getX() - getX();
            double dz = pusher.getZ() - getZ();
            if (dx * dx + dz * dz < 1.0E-4) {
                dx = (random.nextDouble() - random.nextDouble()) * 0.01;
                dz = (random.nextDouble() - random.nextDouble()) * 0.01;
            }
            knockback(0.4, dx, dz);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * Here an invulnerable entity refuses every damage source, unlike Minecraft, which lets
     * sources tagged as bypassing invulnerability, such as the generic kill used by kill(), still
     * hurt it.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isInvulnerable();
    }

    /** Posts LivingDeathEvent (cancel = lives on), then LivingDropsEvent; a non-player is removed. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        setPose(Pose.DYING);
        if (level() instanceof ServerLevel serverLevel) {
            List<ItemEntity> drops = new ArrayList<>();
            boolean recentlyHit = lastHurtByPlayerTime > 0;
            capturedDrops = drops;
            if (serverLevel.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOMOBLOOT)) {
                dropFromLootTable(serverLevel, source, recentlyHit);
            }
            dropCustomDeathLoot(serverLevel, source, recentlyHit);
            dropEquipment(drops);
            capturedDrops = null;
            if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
                for (ItemEntity drop : drops) {
                    level().addFreshEntity(drop);
                }
            }
        }
        // A dead non-player leaves the level at once in this stub, unlike Minecraft, which keeps
        // the body for its death animation and removes it only after deathTime reaches its limit.
        if (!(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    /**
     * Loot of this entity's loot table {@code <namespace>:entities/<path>} (the stand-in keeps no loot
     * tables, so none of its own), then the global loot modifiers run over it; spawnAtLocation adds to the drops.
     */
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
        net.minecraft.resources.ResourceLocation type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(getType());
        if (type == null) return;
        net.minecraft.resources.ResourceLocation table = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(type.getNamespace(), "entities/" + type.getPath());
        net.neoforged.neoforge.common.loot.LootModifierManager.modify(new it.unimi.dsi.fastutil.objects.ObjectArrayList<>(),
                new net.minecraft.world.level.storage.loot.LootContext(level, level.getRandom(), table)).forEach(this::spawnAtLocation);
    }

    /** Extra death loot of this kind of entity (none by default); spawnAtLocation adds to the drops. */
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** Items this entity drops on death (none by default; a player drops its inventory). */
    protected void dropEquipment(List<ItemEntity> drops) {
    }

    public boolean isDead() {
        return dead;
    }

    /** Brings a dead entity back (used when a player respawns). */
    protected void revive() {
        this.dead = false;
        this.deathTime = 0;
        setPose(Pose.STANDING);
        setHealth(getMaxHealth());
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Posts LivingKnockBackEvent (cancel = none), then pushes the entity away from (x, z). */
    public void knockback(double strength, double x, double z) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, x, z));
        if (event.isCanceled()) {
            return;
        }
        double power = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        double rx = event.getRatioX();
        double rz = event.getRatioZ();
        double len = Math.sqrt(rx * rx + rz * rz);
        if (power <= 0.0 || len < 1.0E-7) {
            return;
        }
        hasImpulse = true;
        Vec3 old = getDeltaMovement();
        double px = rx / len * power;
        double pz = rz / len * power;
        setDeltaMovement(old.x / 2.0 - px, onGround() ? Math.min(0.4, old.y / 2.0 + power) : old.y, old.z / 2.0 - pz);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByPlayer(Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = 100;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) {
            return lastHurtByPlayer;
        }
        return lastHurtByMob;
    }

    // --- effects ----------------------------------------------------------

    private Holder<MobEffect> effectKey(Holder<MobEffect> effect) {
        for (Holder<MobEffect> key : activeEffects.keySet()) {
            if (key == effect || key.value() == effect.value()) {
                return key;
            }
        }
        return null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effectKey(effect) != null;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        Holder<MobEffect> key = effectKey(effect);
        return key == null ? null : activeEffects.get(key);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean canBeAffected(MobEffectInstance instance) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        return event.getResult() != MobEffectEvent.Applicable.Result.DO_NOT_APPLY;
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Posts MobEffectEvent.Applicable (DO_NOT_APPLY = refused), then adds or merges the effect. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) {
            return false;
        }
        Holder<MobEffect> key = effectKey(instance.getEffect());
        effectsDirty = true;
        if (key == null) {
            activeEffects.put(instance.getEffect(), instance);
            instance.onEffectStarted(this);
            instance.getEffect().value().addAttributeModifiers(this, instance.getAmplifier());
            return true;
        }
        MobEffectInstance existing = activeEffects.get(key);
        if (existing.update(instance)) {
            existing.getEffect().value().removeAttributeModifiers(this);
            existing.getEffect().value().addAttributeModifiers(this, existing.getAmplifier());
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance instance, Entity source) {
        Holder<MobEffect> key = effectKey(instance.getEffect());
        effectsDirty = true;
        if (key != null) {
            activeEffects.remove(key).getEffect().value().removeAttributeModifiers(this);
        }
        activeEffects.put(instance.getEffect(), instance);
        instance.onEffectStarted(this);
        instance.getEffect().value().addAttributeModifiers(this, instance.getAmplifier());
    }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        Holder<MobEffect> key = effectKey(effect);
        if (key == null) {
            return null;
        }
        MobEffectInstance removed = activeEffects.remove(key);
        effectsDirty = true;
        removed.getEffect().value().removeAttributeModifiers(this);
        removed.getEffect().value().onEffectRemoved(this, removed);
        return removed;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return removeEffectNoUpdate(effect) != null;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) {
            return false;
        }
        for (Holder<MobEffect> key : new ArrayList<>(activeEffects.keySet())) {
            removeEffectNoUpdate(key);
        }
        return true;
    }

    /** Ticks each effect; one that runs out is removed unless its MobEffectEvent.Expired is cancelled. */
    protected void tickEffects() {
        for (Holder<MobEffect> key : new ArrayList<>(activeEffects.keySet())) {
            MobEffectInstance instance = activeEffects.get(key);
            if (instance == null) {
                continue;
            }
            if (!instance.tick(this, () -> { })) {
                if (activeEffects.get(key) == instance
                        && !NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, instance)).isCanceled()) {
                    removeEffectNoUpdate(key);
                }
            }
        }
        if (effectsDirty) {
            effectsDirty = false;
            setInvisible(hasEffect(net.minecraft.world.effect.MobEffects.INVISIBILITY));
        }
    }

    // --- equipment and hands ----------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    /** Posts LivingEquipmentChangeEvent for each slot whose stack changed since the last tick. */
    protected void detectEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (!ItemStack.matches(now, before)) {
                ItemStack copy = now.copy();
                lastEquipment.put(slot, copy);
                equipmentModifiers(before, slot, false);
                equipmentModifiers(copy, slot, true);
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, copy));
            }
        }
    }

    /** Adds (or removes) the attribute modifiers the stack gives in that slot. */
    private void equipmentModifiers(ItemStack stack, EquipmentSlot slot, boolean add) {
        if (stack.isEmpty()) {
            return;
        }
        net.minecraft.world.item.component.ItemAttributeModifiers mods = stack.get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        if (mods == null) {
            return;
        }
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : mods.modifiers()) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = getAttribute(entry.attribute());
            if (instance == null || !entry.slot().test(slot)) {
                continue;
            }
            instance.removeModifier(entry.modifier().id());
            if (add) {
                instance.addTransientModifier(entry.modifier());
            }
        }
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    /**
     * The updateSelf argument is ignored and no swing time or animation packet is set up here,
     * unlike Minecraft, which restarts the swing timer and broadcasts the arm swing from the
     * server.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
        this.swinging = true;
        this.swingingArm = hand;
    }

    // --- using items ------------------------------------------------------

    public void startUsingItem(InteractionHand hand) {
        // No LivingEntityUseItemEvent.Start is posted here, unlike NeoForge, whose handlers can
        // change the use duration or cancel the use before it begins.
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) {
            return;
        }
        this.useItem = stack;
        this.useItemRemaining = stack.getUseDuration(this);
        this.usedItemHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        // No LivingEntityUseItemEvent.Stop is posted before releasing, unlike NeoForge, where
        // cancelling that event keeps the item's release action from running.
        if (isUsingItem()) {
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    /** Counts the held use down; at zero finishes it (posting LivingEntityUseItemEvent.Finish). */
    protected void updateUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (getItemInHand(usedItemHand) != useItem) {
            stopUsingItem();
            return;
        }
        // No LivingEntityUseItemEvent.Tick is posted, so handlers cannot change the remaining
        // duration each tick, unlike NeoForge.
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0) {
            completeUsingItem();
        }
    }

    protected void completeUsingItem() {
        ItemStack used = useItem;
        ItemStack copy = used.copy();
        ItemStack result = used.finishUsingItem(level(), this);
        LivingEntityUseItemEvent.Finish event = NeoForge.EVENT_BUS.post(
                new LivingEntityUseItemEvent.Finish(this, copy, 0, result));
        setItemInHand(usedItemHand, event.getResultStack());
        stopUsingItem();
    }

    // --- rotation, flight -------------------------------------------------

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /**
     * Always false in this stub, unlike Minecraft, which reports true when the entity stands in a
     * climbable block such as a ladder or vine.
     */
    public boolean onClimbable() {
        return false;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    public EntityDimensions getDefaultDimensions(Pose pose) {
        return getType() != null ? getType().getDimensions() : EntityDimensions.scalable(0.6F, 1.8F);
    }

    // --- ticking ----------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (!level().isClientSide()) {
            tickEffects();
            detectEquipmentChanges();
        }
        updateUsingItem();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (isDeadOrDying()) {
            deathTime++;
        }
        aiStep();
    }

    /** Lifts the entity off the ground it stands on (upward motion of its jump strength); nothing in the air. */
    public void jumpFromGround() {
        if (!onGround()) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        // The upward speed is the bare jump-strength attribute here, unlike Minecraft, which also
        // scales it by the block's jump factor, adds the Jump Boost effect and gives a forward
        // push while sprinting.
        setDeltaMovement(motion.x, getAttributeValue(Attributes.JUMP_STRENGTH), motion.z);
        setOnGround(false);
        hasImpulse = true;
    }

    /**
     * Moves by the walking input (on the ground it adds the entity's movement speed a tick, which friction holds
     * to about 2.2 times that: 0.1 walks some 4.4 blocks a second) and the current motion: gravity pulls down
     * (slowly with Slow Falling) until a solid block stops the fall, then the entity is on the ground (a fall
     * longer than its safe fall distance hurts); friction on the ground and drag in the air slow the motion down
     * to a stop.
     */
    public void aiStep() {
        // the game's glide check: no gliding on the ground or without an elytra on the chest
        if (isFallFlying() && (onGround() || !getItemBySlot(EquipmentSlot.CHEST).is(net.minecraft.world.item.Items.ELYTRA))) {
            setFallFlying(false);
        }
        Vec3 motion = getDeltaMovement();
        if (xxa != 0.0F || zza != 0.0F) {
            double accel = onGround() ? getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.02;
            double yaw = getYRot() * (Math.PI / 180.0);
            motion = motion.add((xxa * Math.cos(yaw) - zza * Math.sin(yaw)) * accel, 0.0,
                    (zza * Math.cos(yaw) + xxa * Math.sin(yaw)) * accel);
        }
        if (!isNoGravity() && !(this instanceof Player player && player.getAbilities().flying)) {
            boolean slowFalling = motion.y <= 0.0 && hasEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING);
            motion = motion.add(0.0, slowFalling ? -0.01 : -0.08, 0.0);
            if (slowFalling) {
                resetFallDistance();
            }
        }
        if (motion.x == 0.0 && motion.y == 0.0 && motion.z == 0.0) {
            return;
        }
        double x = getX() + motion.x;
        double y = getY() + motion.y;
        double z = getZ() + motion.z;
        boolean landed = false;
        // the first solid block whose top the feet reach on the way down
        for (int by = (int) Math.floor(getY()); motion.y < 0.0 && !noPhysics && !landed && by >= Math.floor(y); by--) {
            if (by + 1 <= getY() + 1.0E-7 && level().getBlockState(BlockPos.containing(x, by, z)).blocksMotion()) {
                y = by + 1;
                landed = true;
            }
        }
        if (y < getY()) {
            fallDistance += (float) (getY() - y);
        }
        setPos(x, y, z);
        setOnGround(landed);
        if (landed) {
            int damage = (int) Math.ceil(fallDistance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE));
            resetFallDistance();
            if (damage > 0 && !level().isClientSide()) {
                hurt(damageSources().fall(), damage);
            }
        }
        double friction = landed ? 0.546 : 0.91;
        double mx = Math.abs(motion.x * friction) < 0.003 ? 0.0 : motion.x * friction;
        double my = landed || Math.abs(motion.y * 0.98) < 0.003 ? 0.0 : motion.y * 0.98;
        double mz = Math.abs(motion.z * friction) < 0.003 ? 0.0 : motion.z * friction;
        setDeltaMovement(mx, my, mz);
    }
}
