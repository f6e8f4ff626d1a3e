/*
 * Implements a unique skill with four modes plus a toggle, and changes damage both taken and
 * dealt. Pressing a mode key summons an enchanted staff or spawns three tamed clones. Holding a
 * key keeps up a cloud flight, or charges a blast that fires once. Each combat hook reads counters
 * kept by HeavensFoolHandler: a debt that staff and clone use raise, a hit streak, and a clone
 * count. Debt raises damage taken and grounds the cloud at four or more. A blast's fire-once flag
 * sits in the instance tag; onRelease clears it so the next hold can fire again.
 */
package com.daltario.tensura_minesura.ability.skill.unique;

import com.daltario.tensura_minesura.event.HeavensFoolHandler;
import com.daltario.tensura_minesura.item.unique.RuyiJinguBangItem;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.battlewill.utility.AirFlightArt;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class HeavensFoolSkill extends BaseUniqueSkill {

    /**
     * Mode indices used by getModeId, onPressed and onHeld; they also serve as the cooldown slot
     * for each mode.
     */
    private static final int STAFF_MODE = 0;
    private static final int CLOUD_MODE = 1;
    private static final int REBUKE_MODE = 2;
    private static final int SHAPES_MODE = 3;

    // RuyiJinguBang
    private static final double STAFF_AP = 500.0;
    /**
     * Cooldowns are passed to instance.setCoolDown in the library's own unit; the AP costs beside
     * them are checked through EnergyHelper.isOutOfEnergy when a mode is used.
     */
    private static final int STAFF_CD = 8;

    // Somersault Cloud (hold to flight)
    private static final double CLOUD_AP_PER_TICK = 20.0;

    // Heaven's Rebuke
    private static final double REBUKE_AP = 3000.0;
    private static final int REBUKE_CD = 100;
    /**
     * Number of held ticks the blast must charge before onHeld fires it; it also scales the charge
     * bar.
     */
    private static final int REBUKE_CHARGE = 20;

    // Seventy-Two Shapes
    private static final double SHAPES_AP = 1200.0;
    private static final int SHAPES_CD = 55;
    private static final int SHAPES_CD_MASTERED = 30;

    /**
     * Fraction of the player's max health each clone gets as its base max health.
     */
    private static final double CLONE_HP_SHARE = 0.5;
    private static final double HEAVENLY_EYE_AP_PER_TICK = 2.0;

    // Staff
    private static final double STAFF_DMG = 35.0;
    private static final double STAFF_DMG_MASTERED = 100.0;
    private static final double STAFF_SPEED = -2.6;
    private static final double STAFF_SPEED_MASTERED = -1.0;

    // Extra damage taken from holy/light sources
    private static final float HOLY_EXTRA = 0.4f;
    private static final float HOLY_EXTRA_MASTERED = 0.4f;
    public static final double HEAVENLY_EYE_AP = 2.0;

    /**
     * Builds ids in this mod's namespace; staffAttributes uses it to name the reach modifier.
     */
    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura", path);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Matches the four mode constants 0 to 3 that getModeId names.
        return 4;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case STAFF_MODE -> "ruyi_jingu_bang";
            case CLOUD_MODE -> "somersault_cloud";
            case REBUKE_MODE -> "heavens_rebuke";
            case SHAPES_MODE -> "seventy_two_shapes";
            // Any index outside 0 to 3 falls back to a generic id.
            default -> "default";
        };
    }

    @Override
    public int getMaxMastery() {
        return 1500;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Both generic costs are zero because each mode checks its own AP cost through
        // EnergyHelper when it is used.
        return 0.0;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Toggling adds the sense and analysis attributes on the server only; mastery raises the
        // analysis level passed from 1 to 2.
        if (entity.level().isClientSide || !(entity instanceof ServerPlayer player)) return;
        AttributeHelper.addPresenceSense(player, 24);
        AttributeHelper.addAnalysisAttributes(player, instance.isMastered(player) ? 2 : 1, 25);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.TRANSFORM_DRAGON.get(), ABILITY_SOUND, 1f, 1f);
        player.displayClientMessage(Component.translatable("tensura_minesura.skill.heavens_fool.eye_on")
                .withStyle(ChatFormatting.GOLD), true);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide || !(entity instanceof ServerPlayer player)) return;
        // Removes the same presence sense amount of 24 that onToggleOn added, so a toggle on and
        // off leaves the player unchanged.
        AttributeHelper.removePresenceSense(player, 24);
        AttributeHelper.removeAnalysisAttributes(player, true, true, true);
        player.displayClientMessage(Component.translatable("tensura_minesura.skill.heavens_fool.eye_off")
                .withStyle(ChatFormatting.GRAY), true);
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity entity, DamageSource src, Changeable<Float> amount) {
        // Builds one multiplier from three penalties and applies it once. With debt 2 it is 1 +
        // 0.15×2 = 1.30; holy damage makes it ×1.4 = 1.82; three clones make it ×1.3 = 2.366, so a
        // 10 damage hit becomes about 23.7.
        boolean mastered = instance.isMastered(entity);


        float mult = 1.0f;

        int debt = HeavensFoolHandler.getDebt(entity);
        // Debt adds linearly, while the holy and clone terms below multiply what has already been
        // summed.
        if (debt > 0) mult += 0.15f * debt;

        if (isHolyOrLight(src)) mult *= (1.0f + (mastered ? HOLY_EXTRA_MASTERED : HOLY_EXTRA));
        int clones = HeavensFoolHandler.getCloneCount(entity);
        if (clones > 0) mult *= (1.0f + 0.10f * clones);

        amount.set(amount.get() * mult);
        // Any real damage taken resets the hit streak that onDamageEntity builds up.
        if (amount.get() > 0) HeavensFoolHandler.resetRenewal(entity);

        // Always returns true and changes only the amount.
        return true;
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource src, Changeable<Float> amount) {
        // The streak bonus and barrier break apply only while the skill is in a slot and the hit
        // is physical or battlewill.
        if (!isInSlot(owner)) return true;
        if (!TensuraDamageHelper.isPhysicalOrBattlewill(src, owner)) return true;
        boolean mastered = instance.isMastered(owner);

        // bumpRenewal returns the streak count after this hit. The fifth counted hit gets ×1.45
        // and starts the streak over. Earlier hits get 4% per count, so a count of 3 gives ×1.12.
        int count = HeavensFoolHandler.bumpRenewal(owner);
        if (count >= 5) {
            amount.set(amount.get() * 1.45f);
            HeavensFoolHandler.clearRenewal(owner);
            if (owner.level() instanceof ServerLevel server) {
                server.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.84f, 0.2f), 1.6f),
                        target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                        30, 0.4, 0.5, 0.4, 0.02);
                server.sendParticles(ParticleTypes.END_ROD,
                        target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                        12, 0.3, 0.4, 0.3, 0.05);
            }
            owner.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.PLAYER_ATTACK_CRIT, ABILITY_SOUND, 1f, 0.7f);
        } else {
            amount.set(amount.get() * (1.0f + 0.04f * count));
        }
        // Once mastered, every qualifying hit lets the source bypass resistance at level 2. The
        // cast assumes the source carries the Tensura damage-source interface.
        if (mastered) ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2.0f);
        // The barrier break runs on every qualifying hit, whether or not the streak finisher
        // fired.
        breakBarriers(owner, target);

        return true;
    }

    private static void breakBarriers(LivingEntity owner, LivingEntity target) {
        // A target is spared only if both hold: it has positive law degradation, and its max EP is
        // more than twice the owner's. For example, an owner at 1000 EP cannot break a degrading
        // target at 2500.
        boolean exempt = target.getAttributeValue(TensuraAttributes.LAW_DEGRADATION) > 0.0
                && EnergyHelper.getMaxEP(target) > 2.0 * EnergyHelper.getMaxEP(owner);
        if (exempt) return;

        AttributeInstance barrier = target.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        // Strips every modifier from the multilayer barrier attribute. The sound plays only if
        // there was something to remove.
        if (barrier != null && !barrier.getModifiers().isEmpty()) {
            barrier.removeModifiers();
            owner.level().playSound(null, target.blockPosition(),
                    TensuraSoundEvents.BARRIER_BREAK.get(), ABILITY_SOUND, 0.8f, 1.1f);
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Presses run only on the server and only for players; the casts to ServerPlayer below
        // rely on that.
        if (entity.level().isClientSide || !(entity instanceof Player player)) return;

        switch (mode) {
            case STAFF_MODE -> {
                // Cooldown and energy are checked before anything is summoned. Debt, mastery and
                // the cooldown are recorded only after the staff exists.
                if (instance.onCoolDown(STAFF_MODE)) return;
                if (EnergyHelper.isOutOfEnergy(entity, STAFF_AP, 0)) return;
                summonStaff(instance, (ServerPlayer) player);
                HeavensFoolHandler.addDebt(player);
                instance.addMasteryPoint(player);
                instance.setCoolDown(STAFF_CD, STAFF_MODE);
            }
            case CLOUD_MODE -> {
                // At four or more debt the cloud refuses to start. onHeld repeats the same check
                // each tick, so debt gained in mid-flight also grounds the player.
                if (HeavensFoolHandler.getDebt(player) >= 4) {
                    player.displayClientMessage(Component.translatable("tensura_minesura.skill.heavens_fool.grounded")
                            .withStyle(ChatFormatting.RED), true);
                    return;
                }
                // Pressing only lifts gravity; onHeld drives the flight tick by tick. The blast
                // mode has no press action and falls to default, because it works only while held.
                entity.setNoGravity(true);
            }
            case SHAPES_MODE -> {
                // Clones are locked until mastery. Sneaking dismisses the existing clones instead
                // of casting, and does so without a cooldown or energy check.
                if (!instance.isMastered(player)) {
                    player.displayClientMessage(Component.translatable("tensura_minesura.skill.heavens_fool.not_learned")
                            .withStyle(ChatFormatting.GRAY), true);
                    return;
                }
                if (player.isShiftKeyDown()) {
                    if (dismissClones((ServerPlayer) player)) {
                        player.displayClientMessage(Component.translatable(
                                        "tensura_minesura.skill.heavens_fool.clones_dismissed")
                                .withStyle(ChatFormatting.GRAY), true);
                    }
                    return;
                }
                if (instance.onCoolDown(SHAPES_MODE)) return;
                if (EnergyHelper.isOutOfEnergy(entity, SHAPES_AP, 0)) return;
                seventyTwoShapes(instance, player);
                HeavensFoolHandler.addDebt(player);
                instance.addMasteryPoint(player);
                instance.setCoolDown(SHAPES_CD_MASTERED, SHAPES_MODE);
            }
            default -> {
            }
        }
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // The client side returns true without acting, so all flight and blast effects run on the
        // server.
        if (entity.level().isClientSide) return true;
        if (mode == CLOUD_MODE) {
            // Every held tick checks debt and pays CLOUD_AP_PER_TICK. Either check failing
            // restores gravity and returns false, which ends the flight.
            if (HeavensFoolHandler.getDebt(entity) >= 4) {
                entity.setNoGravity(false);
                return false;
            }
            if (EnergyHelper.isOutOfEnergy(entity, CLOUD_AP_PER_TICK, 0)) {
                entity.setNoGravity(false);
                return false;
            }
            entity.setNoGravity(true);
            // Pushes the entity at a fixed forward speed and clears fall distance each tick, so
            // leaving the cloud mid-air does not cause fall damage from the height already
            // covered.
            AirFlightArt.pushForwardAtStaticSpeed(entity, 0.85f);
            entity.resetFallDistance();
            // Touching the ground turns gravity back on for this tick, even while the key is still
            // held.
            if (entity.onGround()) entity.setNoGravity(false);
            somersaultVisuals(entity, heldTicks);
            // Mastery grows once per 20 held ticks, at ticks 20, 40, and so on.
            if (heldTicks % 20 == 0) instance.addMasteryPoint(entity);
            return true;
        }
        if (mode == REBUKE_MODE) {
            // A blast cooldown set by an earlier hold makes this return false at once, so a new
            // charge cannot start.
            if (instance.onCoolDown(REBUKE_MODE)) return false;
            CompoundTag tag = instance.getOrCreateTag();
            // The bar fills as heldTicks / REBUKE_CHARGE, so 10 held ticks show half. It is no
            // longer sent once charging is done.
            if (entity instanceof Player pl && heldTicks < REBUKE_CHARGE) {
                pl.displayClientMessage(chargeBar("§6Heaven's Rebuke",
                        Math.min(1f, heldTicks / (float) REBUKE_CHARGE)), true);
            }
            if (entity.level() instanceof ServerLevel server && heldTicks % 2 == 0) {
                server.sendParticles(ParticleTypes.CRIT,
                        entity.getX(), entity.getY() + 1.0, entity.getZ(),
                        6, 0.4, 0.6, 0.4, 0.05);
            }
            // Fires once, at the first tick at or past the charge. The rebukeFired flag stops
            // later ticks of the same hold from firing again. If the blast cannot fire because
            // energy is short, the hold ends.
            if (heldTicks >= REBUKE_CHARGE && !tag.getBoolean("rebukeFired")) {
                if (!heavensRebuke(instance, entity)) return false;
                tag.putBoolean("rebukeFired", true);
                instance.markDirty();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Release always restores gravity for the cloud and clears the fire-once flag for the
        // blast, whether or not the blast fired.
        if (mode == CLOUD_MODE) entity.setNoGravity(false);
        if (mode == REBUKE_MODE) instance.getOrCreateTag().remove("rebukeFired");
    }

    private void summonStaff(ManasSkillInstance instance, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Clears every staff from the inventory first, so repeated summons do not pile up copies.
        removeStaves(player);
        boolean mastered = instance.isMastered(player);

        ItemStack stack = new ItemStack(ModItems.RUYI_JINGU_BANG.get());
        CompoundTag tag = new CompoundTag();
        // The custom tag marks the stack as this skill's staff and names its owner by UUID, beside
        // the separate Tensura owner component.
        tag.putBoolean("RuyiJinguBang", true);
        tag.putString("RuyiOwner", player.getStringUUID());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(TensuraDataComponents.OWNER.get(), player.getStringUUID());
        // Sets the stack unbreakable, with the tooltip line hidden.
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, staffAttributes(
                mastered ? STAFF_DMG_MASTERED : STAFF_DMG,
                mastered ? STAFF_SPEED_MASTERED : STAFF_SPEED));

        // Every staff gets these enchantments. Mastery raises barrier piercing from 1 to 3 and
        // adds severance 3.
        applyEnchant(level, stack, TensuraEnchantments.TSUKUMOGAMI, 1);
        applyEnchant(level, stack, TensuraEnchantments.CRUSHING, 1);
        applyEnchant(level, stack, TensuraEnchantments.INTANGIBILITY, 1);
        applyEnchant(level, stack, TensuraEnchantments.BARRIER_PIERCING, mastered ? 3 : 1);
        if (mastered) applyEnchant(level, stack, TensuraEnchantments.SEVERANCE, 3);

        GearHandler.updateTsukumogami(player, stack);

        // Placement falls through: an empty main hand first, then the inventory, and as a last
        // resort dropped at the player.
        if (player.getMainHandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.HEAVENS_STAFF.get(), ABILITY_SOUND, 1f, 1f);
        level.sendParticles(ParticleTypes.END_ROD,
                player.getX(), player.getY() + 1.0, player.getZ(), 25, 0.3, 0.6, 0.3, 0.05);
    }

    private static ItemAttributeModifiers staffAttributes(double damage, double speed) {
        // Uses the vanilla base damage and speed modifier ids with ADD_VALUE, all active only in
        // the main hand. On a player's base attack speed of 4, the unmastered −2.6 gives 1.4
        // swings per second and the mastered −1.0 gives 3.0. Reach grows by 1.5 blocks.
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, damage,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, speed,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE,
                        new AttributeModifier(rl("ruyi_reach"), 1.5,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private static void applyEnchant(Level level, ItemStack stack, ResourceKey<Enchantment> key, int lvl) {
        Holder<Enchantment> holder = TensuraEnchantmentHelper.getEnchantment(level, key);
        // An enchantment the level's registry does not resolve is skipped rather than failing the
        // summon.
        if (holder != null) stack.enchant(holder, lvl);
    }

    public static void removeStaves(Player player) {
        Inventory inv = player.getInventory();
        // Scans every slot of the player's inventory container and empties any stack that
        // RuyiJinguBangItem recognises as a staff.
        for (int s = 0; s < inv.getContainerSize(); s++) {
            if (RuyiJinguBangItem.isStaff(inv.getItem(s))) {
                inv.setItem(s, ItemStack.EMPTY);
            }
        }
    }

    private void somersaultVisuals(LivingEntity entity, int heldTicks) {
        if (!(entity.level() instanceof ServerLevel server)) return;
        double y = entity.getY() - 0.2;
        // Eight points 45° apart turn 0.25 rad per held tick. Their radius sways between 0.45 and
        // 0.75 as the sine term moves. Each point gets a cloud and a gold dust particle.
        for (int k = 0; k < 8; k++) {
            double a = heldTicks * 0.25 + k * (Math.PI / 4.0);
            double r = 0.6 + 0.15 * Math.sin(heldTicks * 0.3 + k);
            server.sendParticles(ParticleTypes.CLOUD,
                    entity.getX() + Math.cos(a) * r, y, entity.getZ() + Math.sin(a) * r,
                    1, 0.05, 0.02, 0.05, 0.0);
            server.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.84f, 0.25f), 1.4f),
                    entity.getX() + Math.cos(a) * r, y + 0.05, entity.getZ() + Math.sin(a) * r,
                    1, 0.05, 0.02, 0.05, 0.0);
        }
        server.sendParticles(ParticleTypes.END_ROD, entity.getX(), y, entity.getZ(),
                2, 0.4, 0.02, 0.4, 0.0);
        // The cloud sound repeats every 10 held ticks instead of every tick.
        if (heldTicks % 10 == 0) {
            server.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    ModSounds.HEAVENS_CLOUD.get(), ABILITY_SOUND, 0.6f, 1f);
        }
    }

    private boolean heavensRebuke(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel server)) return false;
        // Energy is checked here, so a failed check makes onHeld end the hold with no damage,
        // mastery or cooldown.
        if (EnergyHelper.isOutOfEnergy(entity, REBUKE_AP, 0)) return false;
        boolean mastered = instance.isMastered(entity);

        // Damage is 60 plus a share of max aura: 0.4%, or 0.6% when mastered. At 10000 max aura
        // that is 100, or 120 mastered.
        float dmg = 60.0f + (float) (EnergyHelper.getMaxAura(entity) * (mastered ? 0.006 : 0.004));
        Vec3 c = entity.position();
        AABB box = new AABB(c.x - 15, c.y - 15, c.z - 15, c.x + 15, c.y + 15, c.z + 15);
        // The source bypasses barriers and resistance at level 2 and cannot be dodged.
        DamageSource src = createSource(instance, entity, DamageTypes.MOB_ATTACK, 2);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(2.0f);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2.0f);
        ((TensuraDamageSource) src).tensura$setDodgeBypass();

        // The 30-block box is a coarse query; the squared-distance check below cuts it to a
        // 15-block sphere, since 15² = 225. The caster and its allies are excluded.
        for (LivingEntity t : server.getEntitiesOfClass(LivingEntity.class, box,
                x -> x != entity && !x.isAlliedTo(entity))) {
            if (t.distanceToSqr(c) > 225) continue;
            // Invulnerability frames are zeroed for the hit and then restored, so targets hurt
            // moments ago still take the blast.
            int inv = t.invulnerableTime;
            t.invulnerableTime = 0;
            t.hurt(src, dmg);
            t.invulnerableTime = inv;
        }

        EffectStorage.setCameraShake(entity, 16, 0.05f, 22);
        // The caster pays with Weakness at amplifier 4 for 120 ticks and gets a camera shake.
        entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 4, false, true, true));

        // Twelve rings of radius 1 to 12 blocks with 30 points each, 360 dust particles in total.
        for (int ring = 1; ring <= 12; ring++) {
            double ringRadius = ring;
            for (int point = 0; point < 30; point++) {
                double a = 2.0 * Math.PI * point / 30.0;
                server.sendParticles(new DustParticleOptions(new Vector3f(1.0f, 0.82f, 0.2f), 2.0f),
                        c.x + Math.cos(a) * ringRadius, c.y + 0.2, c.z + Math.sin(a) * ringRadius,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y + 0.5, c.z, 1, 0.0, 0.0, 0.0, 0.0);
        server.playSound(null, c.x, c.y, c.z, ModSounds.HEAVENS_REBUKE.get(),
                ABILITY_SOUND, 1.4f, 1f);

        // Mastery and the cooldown are applied only after a successful blast. The cooldown is what
        // makes the next hold stop in onHeld.
        instance.addMasteryPoint(entity);
        instance.setCoolDown(REBUKE_CD, REBUKE_MODE);
        return true;
    }

    private void seventyTwoShapes(ManasSkillInstance instance, Player player) {
        if (!(player.level() instanceof ServerLevel server)) return;

        // Three clones are placed 120° apart on a 1.5-block circle around the player, facing the
        // same way.
        for (int n = 0; n < 3; n++) {
            CloneEntity clone = new CloneEntity(HumanEntityTypes.CLONE.get(), server);
            clone.tame(player);
            // Clones copy the player's stats but no skills, are tamed to the player, and get the
            // player's max EP as their base.
            clone.copyStatsAndSkills(player, CloneEntity.CopySkill.NONE, true);

            EnergyHelper.setBaseMaxEP(clone, EnergyHelper.getMaxEP(player));

            clone.setIllusion(false);
            clone.setLife(20 * 60);
            double ang = 2.0 * Math.PI * n / 3;
            clone.setPos(player.getX() + Math.cos(ang) * 1.5, player.getY(), player.getZ() + Math.sin(ang) * 1.5);
            CloneEntity.copyRotation(player, clone);

            AttributeInstance maxHp = clone.getAttribute(Attributes.MAX_HEALTH);
            // Base max health is set before the health fill, so a player with 40 max health gives
            // clones that start at 20 of 20.
            if (maxHp != null) maxHp.setBaseValue(player.getMaxHealth() * CLONE_HP_SHARE);
            clone.setHealth(clone.getMaxHealth());

            // The clone staff carries the same ownership tag and attributes as the player's, but
            // no owner component and no enchantments. Its drop chance is zero, so killing a clone
            // does not leak a staff.
            ItemStack cloneStaff = new ItemStack(ModItems.RUYI_JINGU_BANG.get());
            CompoundTag staffTag = new CompoundTag();
            staffTag.putBoolean("RuyiJinguBang", true);
            staffTag.putString("RuyiOwner", player.getStringUUID());
            cloneStaff.set(DataComponents.CUSTOM_DATA, CustomData.of(staffTag));
            cloneStaff.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
            cloneStaff.set(DataComponents.ATTRIBUTE_MODIFIERS,
                    staffAttributes(instance.isMastered(player) ? STAFF_DMG_MASTERED : STAFF_DMG,
                            instance.isMastered(player) ? STAFF_SPEED_MASTERED : STAFF_SPEED));
            clone.setItemInHand(InteractionHand.MAIN_HAND, cloneStaff);
            clone.setDropChance(EquipmentSlot.MAINHAND, 0.0f);

            // These two tags are how dismissClones later finds this player's clones.
            clone.addTag("HeavensFoolClone");
            clone.addTag(player.getStringUUID());

            server.addFreshEntity(clone);
            // The existence storage is read after the clone is added to the world and set to skip
            // its EP drop.
            IExistence cloneEx = TensuraStorages.getExistenceFrom(clone);
            if (cloneEx != null) {
                cloneEx.setSkippingEPDrop(true);
                cloneEx.markDirty();
            }
            server.sendParticles(ParticleTypes.CLOUD, clone.getX(), clone.getY() + 1.0, clone.getZ(),
                    20, 0.3, 0.6, 0.3, 0.05);
        }
        server.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.HEAVENS_CLONES.get(), ABILITY_SOUND, 1f, 1f);
    }

    /** Dismisses this player's clones within 128 blocks. Returns true if any clone was
     *  actually removed. **/
    public static boolean dismissClones(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel server)) return false;
        List<CloneEntity> clones = server.getEntitiesOfClass(CloneEntity.class,
                player.getBoundingBox().inflate(128),
                c -> c.isAlive() && c.getTags().contains("HeavensFoolClone")
                        && c.getTags().contains(player.getStringUUID()));
        for (CloneEntity c : clones) {
            server.sendParticles(ParticleTypes.CLOUD, c.getX(), c.getY() + 1.0, c.getZ(),
                    20, 0.3, 0.6, 0.3, 0.05);
            c.discard();
        }
        // The handler's clone record is cleared and the sound plays only if something was removed;
        // an empty dismiss also makes onPressed show no message.
        if (!clones.isEmpty()) {
            HeavensFoolHandler.clearClones(player);
            server.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.HEAVENS_CLONES.get(), ABILITY_SOUND, 0.8f, 1.3f);
        }
        return !clones.isEmpty();
    }

    private boolean isHolyOrLight(DamageSource src) {
        // Any of these three damage types counts toward the holy penalty in onTakenDamage.
        return src.is(TensuraDamageTypes.HOLY_DAMAGE)
                || src.is(TensuraDamageTypes.LIGHT_ELEMENTAL)
                || src.is(TensuraDamageTypes.WICKED_LIGHT_RAY);
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
        // Players lose their staves and the same attributes onToggleOff removes. Every entity,
        // player or not, has its handler state cleared.
        if (entity instanceof ServerPlayer player) {
            removeStaves(player);
            AttributeHelper.removePresenceSense(player, 24);
            AttributeHelper.removeAnalysisAttributes(player, true, true, true);
        }
        HeavensFoolHandler.clearAll(entity);
    }
}
