/*
 * Defines an ultimate skill that, while the owner has it in a slot, strengthens the owner's
 * physical combat and gives four key-pressed abilities chosen by mode. The damage hooks raise
 * outgoing physical damage, sometimes inflict bleed, heal the owner a little, and give a chance to
 * evade incoming physical hits. onTick reapplies the slot passives every server tick and clears
 * them when the skill leaves the slot. Toggling drives a stealth shroud that is checked against
 * aura every 20 ticks. Modes 0 to 2 attack nearby enemies, and mode 3 gives a player an enchanted
 * katana; each records its cooldown under its own mode index.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.ability.skill.unique.RiversDebtSkill;
import com.daltario.tensura_minesura.event.RiversDebtHandler;
import com.daltario.tensura_minesura.registry.item.ModItems;
import com.daltario.tensura_minesura.registry.sound.ModSounds;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.enchantment.TensuraEnchantmentHelper;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class UltimateCrimsonSkill extends BaseUltimateSkill {
   public static final double EVOLVE_MP = 6000.0;
   /**
    * Cooldowns and the shroud's aura check amount; each cooldown is passed to setCoolDown along
    * with the mode index that onPressed later checks with onCoolDown.
    */
   private static final int EXSANG_CD = 16;
   private static final int SEVER_CD = 12;
   private static final int HARVEST_CD = 30;
   private static final double SHROUD_AP = 60.0;
   /**
    * Dark red dust at scale 1.6, used by every blood particle burst in this skill.
    */
   private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.6F, 0.0F, 0.0F), 1.6F);

   @Override
   public int getModes(ManasSkillInstance instance) {
      return 4;
   }

   @Override
   public String getModeId(ManasSkillInstance instance, int mode) {
      // Mode indexes 0 to 3 match the branches in onPressed and the cooldown slots; any other
      // index falls back to "default".
      return switch (mode) {
         case 0 -> "exsanguination";
         case 1 -> "crimson_severance";
         case 2 -> "reapers_harvest";
         case 3 -> "uraku_misugiri";
         default -> "default";
      };
   }

   public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
      return true;
   }

   public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
      return true;
   }

   /**
    * Both base costs are zero; each ability instead checks its own energy amount through
    * EnergyHelper.isOutOfEnergy before it does anything.
    */
   public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
      return 0.0;
   }

   public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
      return 0.0;
   }

   public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float amount) {
      // Returning true lets the hit go through, so damage that is not physical or battlewill, or
      // any hit taken while the skill is out of its slot, is never evaded.
      if (!isInSlot(entity) || !TensuraDamageHelper.isPhysicalOrBattlewill(source, entity)) {
         return true;
      } else if (entity.getRandom().nextFloat() < 0.25F) {
         // 25% chance to evade a physical hit entirely
         if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CRIT, entity.getX(), entity.getY() + 1.0, entity.getZ(), 6, 0.3, 0.3, 0.3, 0.0);
         }

         return false;
      } else {
         return true;
      }
   }

   public boolean onDamageEntity(
      ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount
   ) {
      if (!isInSlot(owner) || !TensuraDamageHelper.isPhysicalOrBattlewill(source, owner)) {
         return true;
      } else {
         // Multipliers add up: the base is 1.2, plus 0.2 when the target is below 30% of its max
         // health, plus 0.35 while toggled. For example, a 100 damage hit on a weakened target
         // while toggled becomes 100 × 1.75 = 175.
         float mult = 1.2F;
         if (target.getHealth() < target.getMaxHealth() * 0.3F) {
            mult += 0.2F;
         }

         if (instance.isToggled()) {
            mult += 0.35F;
         }

         // The scaled amount is written back before the heal below reads it, so the 10% lifesteal
         // uses the boosted value (175 gives 17.5 health).
         amount.set(amount.get() * mult);
         ((TensuraDamageSource)source).tensura$setResistanceBypassLevel(2.0F);
         if (owner.getRandom().nextFloat() < 0.4F) {
            this.bleed(owner, target, 1, false);
         }

         // Healing only happens when the owner is alive and below max health.
         if (owner.isAlive() && owner.getHealth() < owner.getMaxHealth()) {
            owner.heal(amount.get() * 0.1F);
         }

         return true;
      }
   }

   public void onTick(ManasSkillInstance instance, LivingEntity entity) {
      // Runs only on the server; the client does not change effects or toggle state here.
      if (!entity.level().isClientSide) {
         // Outside the slot, every passive and the shroud are removed again on each tick, so they
         // do not persist after the skill is unequipped.
         if (!this.isInSlot(entity)) {
            removeResistanceDegrade(entity);
            removeDodge(entity);
            removeSharedBuffs(entity);
            removeShroud(entity);
         } else {
            applyResistanceDegrade(entity);
            applyThoughtAccel(entity);
            applyDodge(entity, 0.3, 0.25);
            applyEnergyRegen(entity, 0.5, 0.4);
            auraDust(entity, 0.5F, 0.0F, 0.05F, 0);
            if (!instance.isToggled()) {
               removeShroud(entity);
            } else {
               applyShroud(entity);
               // Aura is checked once a second (every 20 ticks) against SHROUD_AP. When it runs
               // out, the toggle is forced off and marked dirty so the change is saved and synced,
               // and the shroud effects are removed right away.
               if (entity.tickCount % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, SHROUD_AP, 0.0)) {
                  instance.setToggled(false);
                  instance.markDirty();
                  removeShroud(entity);
               }
            }
         }
      }
   }

   @Override
   protected void clearOwnerPassives(ManasSkillInstance instance, LivingEntity entity) {
      // Tears down everything onTick can apply. For players it also removes any summoned Uraku
      // katanas, so none stay behind.
      removeResistanceDegrade(entity);
      removeDodge(entity);
      removeSharedBuffs(entity);
      removeShroud(entity);
      if (entity instanceof Player p) {
         RiversDebtSkill.removeKatanas(p);
      }
   }

   private void applyShroud(LivingEntity entity) {
      // Each effect is only added when missing, so an existing effect of the same type is left
      // alone. For example, a speed effect the entity already has blocks this Speed II (amplifier
      // 1). Duration -1 makes the effects infinite, and the false flags hide their particles and
      // icons.
      if (!entity.hasEffect(MobEffects.INVISIBILITY)) {
         entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false, false));
      }

      Holder<MobEffect> conceal = TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT);
      if (!entity.hasEffect(conceal)) {
         entity.addEffect(new MobEffectInstance(conceal, -1, 0, false, false, false));
      }

      if (!entity.hasEffect(MobEffects.MOVEMENT_SPEED)) {
         entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, -1, 1, false, false, false));
      }
   }

   private void removeShroud(LivingEntity entity) {
      removeInfiniteEffect(entity, MobEffects.INVISIBILITY);
      removeInfiniteEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
      removeInfiniteEffect(entity, MobEffects.MOVEMENT_SPEED);
   }

   public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
      // The shroud is only applied when the skill is in a slot, but the activation sound plays
      // either way.
      if (this.isInSlot(entity)) {
         this.applyShroud(entity);
      }

      entity.level()
         .playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModSounds.RIVERS_STEALTH.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 0.9F);
   }

   @Override
   public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
      this.removeShroud(entity);
      entity.level()
         .playSound(null, entity.getX(), entity.getY(), entity.getZ(), TensuraSoundEvents.BUFF_DEACTIVATE.get(), TensuraSkill.ABILITY_SOUND, 0.7F, 0.6F);
   }

   public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
      if (!entity.level().isClientSide) {
         if (mode == 0 && !instance.onCoolDown(0)) {
            this.exsanguination(instance, entity);
         } else if (mode == 1 && !instance.onCoolDown(1)) {
            this.severance(instance, entity);
         } else if (mode == 2 && !instance.onCoolDown(2)) {
            this.harvest(instance, entity);
         } else if (mode == 3 && !instance.onCoolDown(3) && entity instanceof ServerPlayer player) {
            this.summonKatana(instance, player);
         }
      }
   }

   private void summonKatana(ManasSkillInstance instance, ServerPlayer player) {
      // Any previous katana is cleared first, so repeated casts replace it instead of adding more.
      RiversDebtSkill.removeKatanas(player);
      ItemStack stack = new ItemStack((ItemLike)ModItems.URAKU_KATANA.get());
      CompoundTag tag = new CompoundTag();
      // The owner's UUID is stored both in custom data and in the Tensura OWNER component; the
      // flag and owner UUID mark the stack as this player's summoned katana.
      tag.putBoolean("UrakuKatana", true);
      tag.putString("UrakuOwner", player.getStringUUID());
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
      stack.set((DataComponentType)TensuraDataComponents.OWNER.get(), player.getStringUUID());
      // Unbreakable(false) makes the item take no durability damage and hides the unbreakable
      // tooltip line.
      stack.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
      stack.set(
         DataComponents.ATTRIBUTE_MODIFIERS,
         ItemAttributeModifiers.builder()
            .add(
               Attributes.ATTACK_DAMAGE,
               new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 110.0, AttributeModifier.Operation.ADD_VALUE),
               EquipmentSlotGroup.MAINHAND
            )
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -0.2, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .build()
      );
      // Enchantments are added after the attribute component is set and before updateTsukumogami
      // runs, so that call sees the full stack.
      applyEnchant(player.level(), stack, TensuraEnchantments.TSUKUMOGAMI, 1);
      applyEnchant(player.level(), stack, TensuraEnchantments.SEVERANCE, 3);
      applyEnchant(player.level(), stack, TensuraEnchantments.ENERGY_STEAL, 2);
      applyEnchant(player.level(), stack, TensuraEnchantments.SLOTTING, 2);
      applyEnchant(player.level(), stack, TensuraEnchantments.SWIFT, 1);
      // The bundle contents component stores one space element core and one fire element core on
      // the katana.
      stack.set(
         DataComponents.BUNDLE_CONTENTS,
         new BundleContents(
            List.of(
               new ItemStack((ItemLike)TensuraMaterialItems.ELEMENT_CORE_SPACE.get()), new ItemStack((ItemLike)TensuraMaterialItems.ELEMENT_CORE_FIRE.get())
            )
         )
      );
      GearHandler.updateTsukumogami(player, stack);
      // The katana goes into an empty main hand first. Otherwise it goes into the inventory, and
      // if the inventory is full it is dropped at the player's position.
      if (player.getMainHandItem().isEmpty()) {
         player.setItemInHand(InteractionHand.MAIN_HAND, stack);
      } else if (!player.getInventory().add(stack)) {
         player.drop(stack, false);
      }

      player.level()
         .playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            TensuraSoundEvents.CAST_SPACE.get(),
            TensuraSkill.ABILITY_SOUND,
            1.0F,
            1.0F
         );
      player.level()
         .playSound(
            null,
            player.getX(),
            player.getY(),
            player.getZ(),
            TensuraSoundEvents.BLOOD_RAY.get(),
            TensuraSkill.ABILITY_SOUND,
            1.0F,
            0.8F
         );
      if (player.level() instanceof ServerLevel server) {
         server.sendParticles(BLOOD, player.getX(), player.getY() + 1.0, player.getZ(), 25, 0.3, 0.6, 0.3, 0.05);
      }

      instance.addMasteryPoint(player);
      // Mode 3 cooldown of 8; setCoolDown takes the cooldown and then the mode index.
      instance.setCoolDown(8, 3);
   }

   private void applyEnchant(Level level, ItemStack stack, ResourceKey<Enchantment> key, int lvl) {
      Holder<Enchantment> holder = TensuraEnchantmentHelper.getEnchantment(level, key);
      // If the enchantment lookup returns null, that enchantment is skipped and the katana is
      // still created without it.
      if (holder != null) {
         stack.enchant(holder, lvl);
      }
   }

   private void exsanguination(ManasSkillInstance instance, LivingEntity entity) {
      // Targets the entity the caster is looking at within 14 blocks. With no target, a fail sound
      // plays and neither energy nor cooldown is touched.
      LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 14.0, true, false);
      if (target == null) {
         entity.level()
            .playSound(
               null,
               entity.getX(),
               entity.getY(),
               entity.getZ(),
               TensuraSoundEvents.GENERIC_CAST_FAIL.get(),
               TensuraSkill.ABILITY_SOUND,
               1.0F,
               1.0F
            );
      } else if (!EnergyHelper.isOutOfEnergy(entity, 900.0, 0.0)) {
         // The caster is placed 1.2 blocks short of the target along the horizontal part of the
         // unit direction, at the target's height. For example, caster at (0,64,0) and target at
         // (10,64,0) gives (8.8,64,0). If the target is straight above or below, x and z of dir
         // are 0, so the caster lands on the target's own position.
         Vec3 dir = target.position().subtract(entity.position()).normalize();
         entity.teleportTo(target.getX() - dir.x * 1.2, target.getY(), target.getZ() - dir.z * 1.2);
         // Damage is 15% of the target's current health, so it shrinks as the target weakens. At
         // 200 health it deals 30, and the heal below returns 3.
         float dmg = target.getHealth() * 0.15F;
         DamageSource source = this.createSource(instance, entity, DamageTypes.MOB_ATTACK, 0);
         ((TensuraDamageSource)source).tensura$setBarrierBypassLevel(2.0F);
         ((TensuraDamageSource)source).tensura$setResistanceBypassLevel(2.0F);
         // The target's hurt cooldown is cleared for this hit and then restored. This way the hit
         // lands even right after another one, and the target's existing invulnerability window is
         // left as it was.
         int invulnerable = target.invulnerableTime;
         target.invulnerableTime = 0;
         target.hurt(source, dmg);
         target.invulnerableTime = invulnerable;
         this.bleed(entity, target, 2, false);
         if (entity.getHealth() < entity.getMaxHealth()) {
            entity.heal(dmg * 0.1F);
         }

         if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(
               BLOOD, target.getX(), target.getY() + target.getBbHeight() / 2.0F, target.getZ(), 40, 0.5, 0.6, 0.5, 0.1
            );
         }

         entity.level()
            .playSound(
               null,
               target.getX(),
               target.getY(),
               target.getZ(),
               TensuraSoundEvents.INSTANT_MOVE.get(),
               TensuraSkill.ABILITY_SOUND,
               1.0F,
               1.0F
            );
         entity.level()
            .playSound(
               null,
               target.getX(),
               target.getY(),
               target.getZ(),
               ModSounds.RIVERS_YSER.get(),
               TensuraSkill.ABILITY_SOUND,
               1.2F,
               0.9F
            );
         entity.swing(InteractionHand.MAIN_HAND, true);
         shake(entity, 10.0, 0.035F, 10);
         instance.addMasteryPoint(entity);
         // Mastery and the cooldown are only recorded after a hit that went through, never after
         // the no-target or no-energy cases.
         instance.setCoolDown(EXSANG_CD, 0);
      }
   }

   private void severance(ManasSkillInstance instance, LivingEntity entity) {
      // Costs 700 energy. It fires an aura slash and also directly hits everything in a 16 by 8 by
      // 16 box centred 4 blocks ahead along the look vector, including its vertical tilt.
      if (!EnergyHelper.isOutOfEnergy(entity, 700.0, 0.0)) {
         shootAuraSlash(entity, instance, 1, 300.0F, 3.0F, 1.6F);
         Vec3 ahead = entity.position().add(entity.getLookAngle().scale(4.0));
         float healed = 0.0F;

         for (LivingEntity e : entity.level()
            .getEntitiesOfClass(
               LivingEntity.class,
               new AABB(ahead.x - 8.0, ahead.y - 4.0, ahead.z - 8.0, ahead.x + 8.0, ahead.y + 4.0, ahead.z + 8.0),
               ent -> ent != entity && !ent.isAlliedTo(entity)
            )) {
            // A new damage source is built for each entity inside the loop.
            DamageSource source = this.createSource(instance, entity, TensuraDamageTypes.WATER_BLADE, 1);
            ((TensuraDamageSource)source).tensura$setResistanceBypassLevel(2.0F);
            int invulnerable = e.invulnerableTime;
            e.invulnerableTime = 0;
            e.hurt(source, 130.0F);
            e.invulnerableTime = invulnerable;
            this.bleed(entity, e, 1, false);
            // Each enemy hit adds a flat 18 to the heal, which is applied once after the loop.
            // Three enemies heal 54; no enemies heal nothing.
            healed += 18.0F;
         }

         if (healed > 0.0F && entity.getHealth() < entity.getMaxHealth()) {
            entity.heal(healed);
         }

         if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(BLOOD, ahead.x, ahead.y + 1.0, ahead.z, 40, 2.0, 1.0, 2.0, 0.05);
         }

         entity.level()
            .playSound(
               null,
               entity.getX(),
               entity.getY(),
               entity.getZ(),
               TensuraSoundEvents.BLOOD_RAY.get(),
               TensuraSkill.ABILITY_SOUND,
               1.2F,
               0.8F
            );
         shake(entity, 8.0, 0.03F, 8);
         instance.addMasteryPoint(entity);
         instance.setCoolDown(SEVER_CD, 1);
      }
   }

   private void harvest(ManasSkillInstance instance, LivingEntity entity) {
      // Costs 1400 energy. It hits every non-allied living entity around the caster, using one
      // shared damage source.
      if (!EnergyHelper.isOutOfEnergy(entity, 1400.0, 0.0)) {
         Vec3 center = entity.position();
         DamageSource source = this.createSource(instance, entity, DamageTypes.MOB_ATTACK, 2);
         ((TensuraDamageSource)source).tensura$setResistanceBypassLevel(2.0F);
         float healed = 0.0F;

         for (LivingEntity e : entity.level()
            .getEntitiesOfClass(
               LivingEntity.class, entity.getBoundingBox().inflate(12.0), ent -> ent != entity && !ent.isAlliedTo(entity)
            )) {
            // The inflated box is a cube, so this squared-distance check (144 = 12²) trims it to a
            // sphere of radius 12 measured from the caster's position.
            if (!(e.distanceToSqr(center) > 144.0)) {
               // Flat 120 damage, plus 12% of current health when the target is below a quarter of
               // max health. For example, 80 of 400 health is under 100, so it deals 120 + 9.6 =
               // 129.6.
               float dmg = 120.0F + (e.getHealth() < e.getMaxHealth() * 0.25F ? e.getHealth() * 0.12F : 0.0F);
               int invulnerable = e.invulnerableTime;
               e.invulnerableTime = 0;
               e.hurt(source, dmg);
               e.invulnerableTime = invulnerable;
               this.bleed(entity, e, 2, false);
               // Fear lasts 120 ticks at level I, and each enemy hit adds 22 to the heal applied
               // after the loop.
               e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 120, 0));
               healed += 22.0F;
            }
         }

         if (healed > 0.0F && entity.getHealth() < entity.getMaxHealth()) {
            entity.heal(healed);
         }

         if (entity.level() instanceof ServerLevel server) {
            server.sendParticles(BLOOD, center.x, center.y + 1.0, center.z, 90, 6.0, 1.5, 6.0, 0.05);
            server.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y + 1.0, center.z, 40, 6.0, 1.5, 6.0, 0.02);
         }

         entity.level()
            .playSound(null, center.x, center.y, center.z, SoundEvents.WARDEN_SONIC_BOOM, TensuraSkill.ABILITY_SOUND, 1.2F, 0.7F);
         entity.level()
            .playSound(
               null, center.x, center.y, center.z, ModSounds.RIVERS_YSER.get(), TensuraSkill.ABILITY_SOUND, 1.3F, 0.8F
            );
         shake(entity, 16.0, 0.05F, 16);
         instance.addMasteryPoint(entity);
         instance.setCoolDown(HARVEST_CD, 2);
      }
   }

   /**
    * All calls in this file pass strong as false and vary only the stack count: 1 for on-hit and
    * severance, 2 for exsanguination and harvest.
    */
   private void bleed(LivingEntity owner, LivingEntity target, int stacks, boolean strong) {
      RiversDebtHandler.applyBleed(owner, target, stacks, strong);
   }
}
