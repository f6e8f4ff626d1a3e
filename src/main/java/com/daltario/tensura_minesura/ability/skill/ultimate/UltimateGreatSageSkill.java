/*
 * Implements a six-mode ultimate skill that grants passive combat buffs while equipped, plus a
 * toggled sensing "eye" and keyed active abilities. Each server tick, onTick applies or strips the
 * passives depending on isInSlot, and keeps the eye's analysis and presence-sense bonuses up only
 * while toggled and affordable. onPressed dispatches the instant modes: cudgel sweep, full-heal
 * burst, cloud lift-off, clones and staff summon. onHeld drives the charged wrath blast and the
 * flying cloud, and onRelease resets their per-hold state. Staves and clones are marked with the
 * owner's UUID so that dismissClones, HeavensFoolSkill.removeStaves and clearOwnerPassives can
 * find and remove them later.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.ability.skill.unique.HeavensFoolSkill;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.battlewill.utility.AirFlightArt;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.entity.human.CloneEntity;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.AttributeHelper;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class UltimateGreatSageSkill extends BaseUltimateSkill {

    /**
     * The cooldown constants below are passed to setCoolDown together with the mode slot they
     * guard: 0, 1, 2 and 4.
     */
    public static final double EVOLVE_MP = 10000;
    private static final int CUDGEL_CD = 16;
    private static final int BODY_CD = 40;
    private static final int WRATH_CD = 34;
    private static final int CLONES_CD = 45;
    /**
     * Number of held ticks before the wrath fires; it is also the denominator of the charge bar.
     */
    private static final int WRATH_CHARGE = 20;
    /**
     * Used three ways by the eye: as the analysis strength, as the presence-sense amount, and as
     * the first energy argument in its upkeep check.
     */
    private static final double EYE_AP = 40;
    /**
     * Passed in the same argument position as CLONES_MP and the per-ability costs, each tick the
     * cloud is held.
     */
    private static final double CLOUD_MP = 20;
    private static final double CLONES_MP = 2500;


    /**
     * Mode ids 0 to 5 map to the names in getModeId. onPressed handles modes 0, 1, 3, 4 and 5, and
     * onHeld handles modes 2 and 3.
     */
    @Override
    public int getModes(ManasSkillInstance instance) { return 6; }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "as_you_will_cudgel";
            case 1 -> "body_outside_the_body";
            case 2 -> "great_sages_wrath";
            case 3 -> "somersault_cloud";
            case 4 -> "seventy_two_shapes";
            case 5 -> "ruyi_jingu_bang";
            default -> "default";
        };
    }

    @Override public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public boolean canTick(ManasSkillInstance i, LivingEntity e) { return true; }
    @Override public double getAuraCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }
    @Override public double getMagiculeCost(LivingEntity e, ManasSkillInstance i, int m) { return 0; }

    /**
     * While the skill is in a slot, this answers false for poison, fear and paralysis and true for
     * every other effect. Outside a slot, or for an empty Changeable, it always answers true.
     */
    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity living, Entity immediateSrc, Changeable<MobEffectInstance> effectInstance) {
        if (isInSlot(living) && !effectInstance.isEmpty()) {
            MobEffectInstance effect = effectInstance.get();
            return !effect.is(MobEffects.POISON)
                    && !effect.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))
                    && !effect.is(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS));
        }
        return true;
    }

    /**
     * While in a slot, incoming damage is scaled by 0.75. For example, 20 becomes 15.
     */
    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity living, DamageSource source, Changeable<Float> amount) {
        if (isInSlot(living)) amount.set(amount.get() * 0.75f);
        return true;
    }

    /**
     * Only physical or battlewill hits from a slotted owner are changed; all other hits pass
     * through untouched.
     */
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity source, LivingEntity target, DamageSource damageSource, Changeable<Float> amount) {
        if (!isInSlot(source)) return true;
        boolean physical = TensuraDamageHelper.isPhysicalOrBattlewill(damageSource, source);
        if (!physical) return true;
        // Example: a 10-damage hit becomes 14, and then the target takes a second, holy hit of 7
        // (half of the boosted amount).
        amount.set(amount.get() * 1.4f);
        ((TensuraDamageSource) damageSource).tensura$setResistanceBypassLevel(2.0f);
        // Dodge bypass is granted only while the eye toggle is on. The resistance bypass applies
        // regardless.
        if (instance.isToggled()) ((TensuraDamageSource) damageSource).tensura$setDodgeBypass();
        breakBarriers(source, target);
        // Gives a 30% chance of anti-skill for 100 ticks.
        if (source.getRandom().nextFloat() < 0.3f) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL), 100, 0));
        }
        target.hurt(createSource(instance, source, TensuraDamageTypes.HOLY_DAMAGE, 0), amount.get() * 0.5f);
        return true;
    }

    /**
     * Strips every modifier from the target's multilayer-barrier attribute. The break sound plays
     * only when at least one modifier was present.
     */
    private static void breakBarriers(LivingEntity source, LivingEntity target) {
        AttributeInstance rect = target.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        if (rect != null && !rect.getModifiers().isEmpty()) {
            rect.removeModifiers();
            source.level().playSound(null, target.blockPosition(), TensuraSoundEvents.BARRIER_BREAK.get(), TensuraSkill.ABILITY_SOUND, 0.8f, 1.1f);
        }
    }

    @Override
    public void onTick(ManasSkillInstance instance, LivingEntity living) {
        // Passives are managed on the server only.
        if (living.level().isClientSide) return;
        if (!isInSlot(living)) {
            // Leaving the slot removes every passive and the eye's bonuses, so nothing lingers
            // after the skill is unequipped.
            removeResistanceDegrade(living); removeVitality(living); removeDodge(living); removeGrowth(living); removeUltraRegen(living); removeSharedBuffs(living); eyeOff(living); return;
        }
        applyResistanceDegrade(living); applyVitality(living, 0.7, 0.7); applyThoughtAccel(living); applyDodge(living, 0.3, 0.3); applyEnergyRegen(living, 0.5, 0.6); applyGrowth(living, 0.35); regenTick(living, 0.03f); goldenAura(living);
        // The passives above run whenever the skill is slotted. Everything below is the eye, which
        // needs the toggle.
        if (!instance.isToggled()) { eyeOff(living); return; }
        if (living instanceof ServerPlayer sp) {
            AttributeHelper.addAnalysisAttributes(sp, 2, (int) EYE_AP);
            AttributeHelper.addPresenceSense(sp, EYE_AP);
        }
        // Upkeep is checked once per second (every 20 ticks). If the check fails, the toggle is
        // forced off and marked dirty so the change syncs, and the bonuses are removed at once.
        if (living.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(living, EYE_AP, 0)) { instance.setToggled(false); instance.markDirty(); eyeOff(living); }
    }

    /**
     * Four dust layers fire at different rates: every tick, every 2nd, 3rd and 4th tick. At tick
     * 12 all four fire together; at tick 7 only the first does.
     */
    private void goldenAura(LivingEntity e) {
        auraDust(e, 1f, 0.84f, 0.2f, 1);
        if (e.tickCount % 2 == 0) auraDust(e, 1f, 0.9f, 0.35f, 2);
        if (e.tickCount % 3 == 0) auraDust(e, 1f, 1f, 0.6f, 0);
        if (e.tickCount % 4 == 0) auraDust(e, 1f, 0.8f, 0.15f, 4);
    }

    /**
     * Only server players carry the analysis and presence bonuses, so other entities need no
     * cleanup.
     */
    private void eyeOff(LivingEntity e) {
        if (e instanceof ServerPlayer sp) { AttributeHelper.removeAnalysisAttributes(sp, false, true, true); AttributeHelper.removePresenceSense(sp, EYE_AP); }
    }

    @Override
    protected void clearOwnerPassives(ManasSkillInstance i, LivingEntity e) {
        removeResistanceDegrade(e); removeVitality(e); removeDodge(e); removeGrowth(e); removeUltraRegen(e); removeSharedBuffs(e); eyeOff(e);
        if (e instanceof Player p) { HeavensFoolSkill.removeStaves(p); dismissClones(p); }
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity living) {
        living.level().playSound(null, living.getX(), living.getY(), living.getZ(), TensuraSoundEvents.TRANSFORM_DRAGON.get(), TensuraSkill.ABILITY_SOUND, 1f, 0.8f);
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity living) { removeGrowth(living); eyeOff(living); }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity user, int keyNumber, int mode) {
        if (user.level().isClientSide) return;
        // Modes 0, 1 and 5 check their own cooldown slot here. Mode 4 checks it inside shapes, so
        // that shift-dismissal still works while on cooldown.
        if (mode == 0 && !instance.onCoolDown(0)) cudgel(instance, user);
        else if (mode == 1 && !instance.onCoolDown(1)) bodyOutside(instance, user);
        else if (mode == 3) user.setNoGravity(true);
        else if (mode == 4 && user instanceof ServerPlayer sp) shapes(instance, sp);
        else if (mode == 5 && !instance.onCoolDown(5) && user instanceof ServerPlayer sp) summonStaff(instance, sp);
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity user, int ticks, int mode) {
        if (mode == 2) return wrathCharge(instance, user, ticks);
        if (mode == 3) return cloudFly(instance, user, ticks);
        return false;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity user, int ticks, int keyNumber, int mode) {
        // Clearing the flag lets the next hold fire the wrath again.
        if (mode == 2) instance.getOrCreateTag().remove("wrathFired");
        if (mode == 3) user.setNoGravity(false);
    }

    /**
     * Returns false to end the hold when on cooldown or when fireWrath can't pay its cost.
     * Otherwise it keeps returning true while the flag suppresses repeat blasts.
     */
    private boolean wrathCharge(ManasSkillInstance instance, LivingEntity user, int ticks) {
        if (instance.onCoolDown(2)) return false;
        if (user.level().isClientSide) return true;
        CompoundTag tag = instance.getOrCreateTag();
        // The bar shows the ticks-to-20 ratio; for example, 10 ticks shows 0.5. It is hidden once
        // charging is complete.
        if (user instanceof Player pl && ticks < WRATH_CHARGE) pl.displayClientMessage(chargeBar("§6Great Sage's Wrath", Math.min(1f, ticks / (float) WRATH_CHARGE)), true);
        if (user.level() instanceof ServerLevel sl && ticks % 2 == 0) sl.sendParticles(ParticleTypes.END_ROD, user.getX(), user.getY() + 1, user.getZ(), 8, 0.5, 0.7, 0.5, 0.05);
        // fires once per hold; the flag is cleared on release
        if (ticks >= WRATH_CHARGE && !tag.getBoolean("wrathFired")) {
            if (!fireWrath(instance, user)) return false;
            tag.putBoolean("wrathFired", true); instance.markDirty();
        }
        return true;
    }

    /**
     * Each held tick re-checks the cost. Failing it restores gravity and returns false to end the
     * hold.
     */
    private boolean cloudFly(ManasSkillInstance instance, LivingEntity user, int ticks) {
        if (user.level().isClientSide) return true;
        if (EnergyHelper.isOutOfEnergy(user, 0, CLOUD_MP)) { user.setNoGravity(false); return false; }
        user.setNoGravity(true);
        // Falling distance is reset each tick, so landing after a flight doesn't deal fall damage.
        AirFlightArt.pushForwardAtStaticSpeed(user, 0.9f);
        user.resetFallDistance();
        // Touching the ground drops back to normal gravity while the key is still held.
        if (user.onGround()) user.setNoGravity(false);
        if (user.level() instanceof ServerLevel sl) {
            double ground = user.getY() - 0.2;
            for (int k = 0; k < 8; k++) {
                // Eight points are spaced 45 degrees (PI/4) apart and rotate 0.25 radians per
                // tick. The radius wobbles between 0.45 and 0.75 around the 0.6 base.
                double ang = ticks * 0.25 + k * (Math.PI / 4);
                double radius = 0.6 + Math.sin(ticks * 0.3 + k) * 0.15;
                sl.sendParticles(ParticleTypes.CLOUD, user.getX() + Math.cos(ang) * radius, ground, user.getZ() + Math.sin(ang) * radius, 1, 0.05, 0.02, 0.05, 0);
                sl.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.84f, 0.25f), 1.4f), user.getX() + Math.cos(ang) * radius, ground + 0.05, user.getZ() + Math.sin(ang) * radius, 1, 0.05, 0.02, 0.05, 0);
            }
        }
        if (ticks % 10 == 0) user.level().playSound(null, user.getX(), user.getY(), user.getZ(), ModSounds.HEAVENS_CLOUD.get(), TensuraSkill.ABILITY_SOUND, 0.6f, 1f);
        // Mastery grows by one point per 20 held ticks.
        if (ticks % 20 == 0) instance.addMasteryPoint(user);
        return true;
    }

    private void summonStaff(ManasSkillInstance instance, ServerPlayer player) {
        // Earlier staves are removed first, so each summon leaves at most one staff from this
        // call.
        HeavensFoolSkill.removeStaves(player);
        ItemStack staff = buildStaff(player.getStringUUID());
        applyEnchant(player.level(), staff, TensuraEnchantments.TSUKUMOGAMI, 1);
        applyEnchant(player.level(), staff, TensuraEnchantments.CRUSHING, 1);
        applyEnchant(player.level(), staff, TensuraEnchantments.INTANGIBILITY, 1);
        applyEnchant(player.level(), staff, TensuraEnchantments.BARRIER_PIERCING, 5);
        applyEnchant(player.level(), staff, TensuraEnchantments.SEVERANCE, 5);
        applyEnchant(player.level(), staff, TensuraEnchantments.HOLY_WEAPON, 1);
        GearHandler.updateTsukumogami(player, staff);
        // The staff goes into an empty main hand. Otherwise it goes into the inventory, and if the
        // inventory is full it is dropped at the player.
        if (player.getMainHandItem().isEmpty()) player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        else if (!player.getInventory().add(staff)) player.drop(staff, false);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HEAVENS_STAFF.get(), TensuraSkill.ABILITY_SOUND, 1.1f, 0.9f);
        if (player.level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1, player.getZ(), 30, 0.3, 0.6, 0.3, 0.05);
        instance.addMasteryPoint(player);
        instance.setCoolDown(6, 5);
    }

    /**
     * Both the custom-data tag and the OWNER component carry the owner's UUID string. Clones
     * receive a staff built the same way, keyed to their owner.
     */
    private ItemStack buildStaff(String owner) {
        ItemStack stack = new ItemStack(ModItems.RUYI_JINGU_BANG.get());
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("RuyiJinguBang", true);
        tag.putString("RuyiOwner", owner);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        stack.set(TensuraDataComponents.OWNER.get(), owner);
        stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        // Reusing Item.BASE_ATTACK_DAMAGE_ID and BASE_ATTACK_SPEED_ID makes these modifiers take
        // the item's base slots. The reach bonus uses its own id, so it stacks separately.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 120.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -0.8, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("tensura_minesura", "great_sage_reach"), 2.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
        return stack;
    }

    /**
     * Any enchantment that TensuraEnchantmentHelper can't resolve (a null holder) is silently
     * skipped.
     */
    private void applyEnchant(Level level, ItemStack stack, ResourceKey<Enchantment> id, int lvl) {
        Holder<Enchantment> ench = TensuraEnchantmentHelper.getEnchantment(level, id);
        if (ench != null) stack.enchant(ench, lvl);
    }

    /**
     * The cost check runs before anything else, so a failed check produces no damage, cooldown or
     * mastery.
     */
    private void cudgel(ManasSkillInstance instance, LivingEntity user) {
        if (EnergyHelper.isOutOfEnergy(user, 0, 2400)) return;
        Vec3 look = user.getLookAngle().normalize();
        // Six hit spheres of radius 3.5 are placed along the look line at 2, 4, 6, 8, 10 and 12
        // blocks, raised one block to body height.
        for (double dist = 2.0; dist <= 12.0; dist += 2.0) {
            Vec3 center = user.position().add(look.scale(dist)).add(0, 1, 0);
            aoeHurt(instance, user, center, 3.5, TensuraDamageTypes.HOLY_DAMAGE, 0, 560f);
            if (user.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 10, 0.5, 0.5, 0.5, 0.02);
                sl.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.84f, 0.2f), 2f), center.x, center.y, center.z, 8, 0.5, 0.5, 0.5, 0);
            }
        }
        // The knockback scan uses a box inflated by 12, wider than the sweep line. Non-allied
        // entities behind or beside the user are flung in the look direction too.
        for (LivingEntity e : user.level().getEntitiesOfClass(LivingEntity.class, user.getBoundingBox().inflate(12), en -> en != user && !en.isAlliedTo(user))) {
            e.setDeltaMovement(look.scale(1.6).x, 0.6, look.scale(1.6).z);
            // Setting hurtMarked makes the server send the new velocity to clients.
            e.hurtMarked = true;
        }
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(), ModSounds.HEAVENS_STAFF.get(), TensuraSkill.ABILITY_SOUND, 1.3f, 0.8f);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(), SoundEvents.RAVAGER_ROAR, TensuraSkill.ABILITY_SOUND, 1.2f, 0.6f);
        user.swing(InteractionHand.MAIN_HAND, true);
        shake(user, 16, 0.055f, 16);
        instance.addMasteryPoint(user);
        instance.setCoolDown(CUDGEL_CD, 0);
    }

    private void bodyOutside(ManasSkillInstance instance, LivingEntity user) {
        if (EnergyHelper.isOutOfEnergy(user, 0, 2000)) return;
        user.heal(user.getMaxHealth());
        // The effects are copied first because removeEffect changes the collection being iterated.
        for (var e : java.util.List.copyOf(user.getActiveEffects())) {
            if (e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) user.removeEffect(e.getEffect());
        }
        // Each self-buff lasts 600 ticks. Amplifier 1 is level II, and regeneration's amplifier 2
        // is level III.
        user.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.STRENGTHEN), 600, 1, false, false, true));
        user.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 1, false, false, true));
        user.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 2, false, false, true));
        user.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 1, false, false, true));
        aoeHurt(instance, user, user.position(), 12.0, TensuraDamageTypes.HOLY_DAMAGE, 1, 220f);
        aoeEffect(user, user.position(), 12.0, new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2), new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
        if (user.level() instanceof ServerLevel sl) {
            // Twelve rings of radius 1 to 12, with 24 points each, send 288 dust particles
            // outlining the 12-block area.
            for (int r = 1; r <= 12; r++) {
                for (int p = 0; p < 24; p++) {
                    double ang = 2 * Math.PI * p / 24;
                    sl.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.82f, 0.2f), 2f), user.getX() + Math.cos(ang) * r, user.getY() + 0.3, user.getZ() + Math.sin(ang) * r, 1, 0, 0, 0, 0);
                }
            }
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, user.getX(), user.getY() + 1, user.getZ(), 50, 2, 1.5, 2, 0.2);
        }
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(), ModSounds.HEAVENS_REBUKE.get(), TensuraSkill.ABILITY_SOUND, 1.4f, 1f);
        user.level().playSound(null, user.getX(), user.getY(), user.getZ(), TensuraSoundEvents.TRANSFORM_DRAGON.get(), TensuraSkill.ABILITY_SOUND, 1f, 1.2f);
        shake(user, 14, 0.05f, 14);
        instance.addMasteryPoint(user);
        instance.setCoolDown(BODY_CD, 1);
    }

    private boolean fireWrath(ManasSkillInstance instance, LivingEntity user) {
        if (EnergyHelper.isOutOfEnergy(user, 0, 3000)) return false;
        // Damage is 200 plus a share of max aura: 0.8%, or 1.2% once mastered. For example, 50000
        // aura gives 600, or 800 when mastered.
        float dmg = 200f + (float) (EnergyHelper.getMaxAura(user) * (instance.isMastered(user) ? 0.012 : 0.008));
        Vec3 center = user.position();
        DamageSource src = createSource(instance, user, TensuraDamageTypes.HOLY_DAMAGE, 2);
        ((TensuraDamageSource) src).tensura$setBarrierBypassLevel(2.0f);
        ((TensuraDamageSource) src).tensura$setResistanceBypassLevel(2.0f);
        ((TensuraDamageSource) src).tensura$setDodgeBypass();
        // The box scan is narrowed to a true 18-block sphere by comparing squared distance with
        // 324.
        for (LivingEntity e : user.level().getEntitiesOfClass(LivingEntity.class, user.getBoundingBox().inflate(18), en -> en != user && !en.isAlliedTo(user))) {
            if (e.distanceToSqr(center) > 18 * 18) continue;
            // Hurt immunity is zeroed so the blast lands even on a recently hit target, then
            // restored so later hits keep their normal timing.
            int saved = e.invulnerableTime;
            e.invulnerableTime = 0;
            e.hurt(src, dmg);
            e.invulnerableTime = saved;
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 0));
        }
        if (user.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y + 1, center.z, 3, 3, 1.5, 3, 0);
            sl.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 1, center.z, 120, 6, 2, 6, 0.1);
            sl.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.82f, 0.2f), 2.4f), center.x, center.y + 1, center.z, 120, 8, 2, 8, 0.05);
        }
        user.level().playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(), TensuraSkill.ABILITY_SOUND, 1.8f, 0.5f);
        user.level().playSound(null, center.x, center.y, center.z, ModSounds.HEAVENS_REBUKE.get(), TensuraSkill.ABILITY_SOUND, 1.5f, 0.8f);
        user.level().playSound(null, center.x, center.y, center.z, SoundEvents.RAVAGER_ROAR, TensuraSkill.ABILITY_SOUND, 1.3f, 0.5f);
        shake(user, 22, 0.07f, 20);
        instance.addMasteryPoint(user);
        instance.setCoolDown(WRATH_CD, 2);
        return true;
    }

    private void shapes(ManasSkillInstance instance, ServerPlayer player) {
        // Shift-press dismisses existing clones and never spawns any. The sound plays only if at
        // least one clone was found.
        if (player.isShiftKeyDown()) {
            if (dismissClones(player)) player.playNotifySound(SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.8f, 1.2f);
            return;
        }
        if (instance.onCoolDown(4) || EnergyHelper.isOutOfEnergy(player, 0, CLONES_MP)
                || !(player.level() instanceof ServerLevel sl)) return;
        // Three clones are placed 120 degrees apart on a 1.5-block circle around the player.
        for (int i = 0; i < 3; i++) {
            CloneEntity clone = new CloneEntity(HumanEntityTypes.CLONE.get(), sl);
            clone.tame(player);
            clone.copyStatsAndSkills(player, CloneEntity.CopySkill.NONE, true);
            EnergyHelper.setBaseMaxEP(clone, EnergyHelper.getMaxEP(player));
            clone.setIllusion(false);
            // Each clone's lifetime is set to 1200 ticks.
            clone.setLife(1200);
            double ang = 2 * Math.PI * i / 3;
            clone.setPos(player.getX() + Math.cos(ang) * 1.5, player.getY(), player.getZ() + Math.sin(ang) * 1.5);
            CloneEntity.copyRotation(player, clone);
            var maxHp = clone.getAttribute(Attributes.MAX_HEALTH);
            // Clone health is 60% of the player's maximum; for example, 20 becomes 12.
            if (maxHp != null) maxHp.setBaseValue(player.getMaxHealth() * 0.6);
            clone.setHealth(clone.getMaxHealth());
            ItemStack staff = buildStaff(player.getStringUUID());
            clone.setItemInHand(InteractionHand.MAIN_HAND, staff);
            // A zero drop chance keeps the clone's staff from dropping when it dies.
            clone.setDropChance(EquipmentSlot.MAINHAND, 0f);
            // These two tags are what dismissClones matches on, so both must be kept.
            clone.addTag("GreatSageClone");
            clone.addTag(player.getStringUUID());
            sl.addFreshEntity(clone);
            sl.sendParticles(ParticleTypes.CLOUD, clone.getX(), clone.getY() + 1, clone.getZ(), 20, 0.3, 0.6, 0.3, 0.05);
            sl.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.84f, 0.2f), 1.4f), clone.getX(), clone.getY() + 1, clone.getZ(), 20, 0.3, 0.6, 0.3, 0.05);
        }
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HEAVENS_CLONES.get(), TensuraSkill.ABILITY_SOUND, 1f, 1f);
        instance.addMasteryPoint(player);
        instance.setCoolDown(CLONES_CD, 4);
    }

    /**
     * Searches a box inflated by 128 around the player for live clones carrying both tags. Returns
     * whether any were found and discarded.
     */
    private boolean dismissClones(Player player) {
        if (!(player.level() instanceof ServerLevel sl)) return false;
        List<CloneEntity> clones = sl.getEntitiesOfClass(CloneEntity.class, player.getBoundingBox().inflate(128),
                c -> c.isAlive() && c.getTags().contains("GreatSageClone") && c.getTags().contains(player.getStringUUID()));
        for (CloneEntity c : clones) {
            sl.sendParticles(ParticleTypes.CLOUD, c.getX(), c.getY() + 1, c.getZ(), 20, 0.3, 0.6, 0.3, 0.05);
            c.discard();
        }
        return !clones.isEmpty();
    }
}
