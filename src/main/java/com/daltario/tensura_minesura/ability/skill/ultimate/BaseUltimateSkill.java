/*
 * Gives ultimate-tier skills a shared toolkit on top of the unique-skill base: a red name, a fixed
 * mastery cap and acquisition cost, and protected helpers that subclasses call from their own
 * activation and tick code. The projectile, breath, circle and beam helpers spawn Tensura entities
 * only on the server and tie each one to the calling skill instance and mode. The beam helpers
 * share state through the instance tag: beamHold sets a "beamFired" flag once a beam spawns, and
 * beamRelease must come after it to turn that flag into a cooldown. Buffs are permanent attribute
 * modifiers under fixed ids in this mod's namespace, so each apply method is undone by its
 * matching remove method.
 */
package com.daltario.tensura_minesura.ability.skill.ultimate;

import com.daltario.tensura_minesura.ability.skill.unique.BaseUniqueSkill;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.beam.BeamProjectile;
import io.github.manasmods.tensura.entity.magic.breath.BreathEntity;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraSlashProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.SpaceCutProjectile;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.effect.EffectStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import java.awt.Color;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Base for the Ultimate skills. Provides shared helpers built on existing Tensura functions
 *  (magic circles, aura/space-cut projectiles, breath entities, lasting beams, attributes) plus
 *  an AOE damage helper, self-buff helpers, charge-hold helpers, aura particles and
 *  attribute modifier apply/remove pairs.
 */
public abstract class BaseUltimateSkill extends BaseUniqueSkill {
   /**
    * Fixes the skill type to ULTIMATE for every subclass, so they don't pass it themselves.
    */
   public BaseUltimateSkill() {
      super(Skill.SkillType.ULTIMATE);
   }

   /** Red-colored skill name. */
   @Override
   public MutableComponent getColoredName() {
      // Styles the plain name from super.getName(); a null name comes back as null instead of
      // throwing.
      MutableComponent name = super.getName();
      return name == null ? null : name.withStyle(ChatFormatting.RED);
   }

   @Override
   public int getMaxMastery() {
      // Upper bound on mastery points for every ultimate; subclasses inherit it unless they
      // override it.
      return 12000;
   }

   public double getDefaultAcquiringMagiculeCost() {
      // Default magicule cost to acquire an ultimate, one million.
      return 1.0E6;
   }

   /**
    * True only when the entity has an existence storage and that storage marks it as a true demon
    * lord or a true hero; no storage gives false.
    */
   public static boolean isAwakened(LivingEntity entity) {
      IExistence ex = TensuraStorages.getExistenceFrom(entity);
      return ex != null && (ex.isTrueDemonLord() || ex.isTrueHero());
   }

   /**
    * The false flag sends the message to chat rather than the action bar, with the ultimate's name
    * filled into the translation key.
    */
   public static void announceEvolution(ServerPlayer player, Component ultimateName) {
      player.displayClientMessage(Component.translatable("tensura_minesura.ultimate.evolved", ultimateName)
            .withStyle(ChatFormatting.RED), false);
   }

   /** Spawn a magic circle (via {@code MagicCircle.castMagicCircle}). */
   protected void castCircle(LivingEntity e, MagicCircleVariant variant, ManasSkillInstance instance, int mode) {
      // Lifts the circle from eye height to three quarters of the body height; for a standard
      // 1.8-tall player with eyes at 1.62 this is 1.35 - 1.62 = -0.27.
      Vec3 offset = new Vec3(0.0, e.getBbHeight() * 0.75 - (double)e.getEyeHeight(), 0.0);
      // Gets a fresh, empty tag each call, unlike beamHold, which passes the skill instance's own
      // tag.
      MagicCircle.castMagicCircle(1.5F, 25, variant, e, new CompoundTag(), 0.5F, offset, instance, mode,
            Pair.of(0.0, 0.0));
   }

   /** Player POV target (via {@code ObjectSelectionHelper.getPlayerPOVHitResult}). */
   protected BlockHitResult aim(LivingEntity e, double range) {
      // Fluids are ignored, so the ray passes through water and lava to the block behind them.
      return ObjectSelectionHelper.getPlayerPOVHitResult(e.level(), e, ClipContext.Fluid.NONE, range);
   }

   /** Damages every non-allied entity in the box, temporarily clearing its invulnerability frames
    *  so the hit always lands. The damage source is the owner's skill. */
   protected void aoeHurt(ManasSkillInstance instance, LivingEntity owner, Vec3 center, double radius,
                          ResourceKey<DamageType> type, int mode, float dmg) {
      // The area is an axis-aligned cube of side 2 * radius, not a sphere, so targets near its
      // corners up to radius * sqrt(3) away are hit too.
      AABB box = new AABB(center.x - radius, center.y - radius, center.z - radius, center.x + radius,
            center.y + radius, center.z + radius);
      // The caster and anything isAlliedTo reports as allied are left out.
      for (LivingEntity t : owner.level().getEntitiesOfClass(LivingEntity.class, box,
            e -> e != owner && !e.isAlliedTo(owner))) {
         // Saves the target's current invulnerability ticks so they can be restored after the hit.
         int inv = t.invulnerableTime;
         t.invulnerableTime = 0;
         t.hurt(this.createSource(instance, owner, type, mode), dmg);
         // Restoring the saved value replaces whatever the hit set, so this damage gives the
         // target no new immunity window and it keeps the one it already had.
         t.invulnerableTime = inv;
      }
   }

   /**
    * Hits the same cube as aoeHurt, with the same exclusion of caster and allies.
    */
   protected void aoeEffect(LivingEntity owner, Vec3 center, double radius, MobEffectInstance... effects) {
      AABB box = new AABB(center.x - radius, center.y - radius, center.z - radius, center.x + radius,
            center.y + radius, center.z + radius);
      for (LivingEntity t : owner.level().getEntitiesOfClass(LivingEntity.class, box,
            e -> e != owner && !e.isAlliedTo(owner))) {
         // Each target gets its own copy of every effect instead of sharing one MobEffectInstance
         // across entities.
         for (MobEffectInstance mi : effects) t.addEffect(new MobEffectInstance(mi));
      }
   }

   protected void selfEffects(LivingEntity e, MobEffectInstance... effects) {
      // Copies each effect before adding it, so the caller's instances can be reused on later
      // calls.
      for (MobEffectInstance mi : effects) e.addEffect(new MobEffectInstance(mi));
   }

   /** Fire the existing AuraSlashProjectile forward. */
   protected void shootAuraSlash(LivingEntity e, ManasSkillInstance i, int mode, float dmg, float size, float speed) {
      // Client-side calls return without spawning anything, so the slash exists only on the
      // server.
      if (!(e.level() instanceof ServerLevel level)) return;
      AuraSlashProjectile slash = new AuraSlashProjectile(level, e);
      slash.setDamage(dmg);
      slash.setSpeed(speed);
      slash.setSize(size);
      slash.setNoGravity(true);
      slash.setSkill(e, i, this, mode);
      // Spawns at the caster's right-hand side, not its centre.
      slash.setPosDirection(e, TensuraFlyingProjectile.PositionDirection.RIGHT);
      slash.shootFromRot(e.getLookAngle());
      level.addFreshEntity(slash);
      // Plays the main-hand swing so the slash looks like it comes from an arm motion.
      e.swing(InteractionHand.MAIN_HAND, true);
   }

   /** Fire an existing AuraBulletProjectile shot straight forward from the eyes. */
   protected void shootAuraBullet(LivingEntity e, ManasSkillInstance i, int mode, Element element,
                                  float dmg, float size, MobEffectInstance onHit) {
      // Client-side calls spawn nothing.
      if (!(e.level() instanceof ServerLevel level)) return;
      Vec3 look = e.getLookAngle();
      AuraBulletProjectile b = new AuraBulletProjectile(level, e);
      // Keeps collision on so the bullet stops at blocks and entities.
      b.noPhysics = false;
      // Speed is fixed here, unlike shootAuraBulletDir, which takes it as a parameter.
      b.setSpeed(1.8f);
      b.setSize(size);
      b.setElement(element);
      b.setDamage(dmg);
      // A null onHit leaves the bullet without an on-hit effect.
      if (onHit != null) b.setMobEffect(onHit);
      b.setNoGravity(true);
      // The bullet lasts 60 ticks.
      b.setLife(60);
      b.setSkill(e, i, this, mode);
      // Starts the bullet just past the caster's hitbox along the look direction: for width 0.6
      // the offset is 0.3 + 0.5 = 0.8 blocks. Only x and z of the offset are used; height is
      // always 0.1 below the eyes.
      Vec3 off = look.scale(e.getBbWidth() / 2.0 + 0.5);
      b.setPos(e.getX() + off.x, e.getEyeY() - 0.1, e.getZ() + off.z);
      b.shootFromRot(look);
      level.addFreshEntity(b);
   }

   /** Fire a bullet travelling along an explicit (world-space) direction. */
   protected void shootAuraBulletDir(LivingEntity e, ManasSkillInstance i, int mode, Element element,
                                     float dmg, float size, Vec3 dir, float speed) {
      // Client-side calls spawn nothing.
      if (!(e.level() instanceof ServerLevel level)) return;
      AuraBulletProjectile b = new AuraBulletProjectile(level, e);
      b.noPhysics = false;
      // The same speed is stored on the projectile and used as the launch velocity in shoot below.
      b.setSpeed(speed);
      b.setSize(size);
      b.setElement(element);
      b.setDamage(dmg);
      b.setNoGravity(true);
      b.setLife(60);
      b.setSkill(e, i, this, mode);
      // Normalised so the spawn offset doesn't depend on the length of the direction passed in.
      Vec3 d = dir.normalize();
      Vec3 off = d.scale(e.getBbWidth() / 2.0 + 0.5);
      b.setPos(e.getX() + off.x, e.getEyeY() - 0.1, e.getZ() + off.z);
      // Zero inaccuracy, so the bullet flies exactly along the direction.
      b.shoot(d.x, d.y, d.z, speed, 0.0f);
      level.addFreshEntity(b);
   }

   /** Spawn an existing BreathEntity in front of the user. */
   protected void spawnBreath(LivingEntity e, ManasSkillInstance i, int mode,
                              EntityType<? extends BreathEntity> type, float dmg) {
      // Spawning, damage and ownership are left entirely to BreathEntity.spawnBreathEntity, with
      // this skill as the source.
      BreathEntity.spawnBreathEntity(type, e, i, dmg, this, mode);
   }

   /** Fire an existing SpaceCutProjectile forward. */
   protected void shootSpaceCut(LivingEntity e, ManasSkillInstance i, int mode, Element element,
                                float dmg, float size, int burnTicks, MobEffectInstance onHit) {
      // Client-side calls spawn nothing.
      if (!(e.level() instanceof ServerLevel level)) return;
      SpaceCutProjectile cut = new SpaceCutProjectile(level, e);
      cut.setVisible(true);
      cut.setElement(element);
      // Set to pierce both entities and blocks, so the cut keeps going through what it meets.
      cut.setPiercingEntity(true);
      cut.setPiercingBlock(true);
      cut.setSize(size);
      cut.setSpeed(1.5f);
      cut.setDamage(dmg);
      cut.setBurnTicks(burnTicks);
      // A null onHit leaves the cut without an on-hit effect.
      if (onHit != null) cut.setMobEffect(onHit);
      cut.setSkill(e, i, this, mode);
      cut.setNoGravity(true);
      // Launches from the caster's right side, like the aura slash.
      cut.setPosDirection(e, TensuraFlyingProjectile.PositionDirection.RIGHT);
      cut.shootFromRot(e.getLookAngle());
      level.addFreshEntity(cut);
      e.swing(InteractionHand.MAIN_HAND, true);
   }

   /** Shared "hold to charge a stream beam" tick. Renders the channeling circle, shows a charge
    *  bar, fires the existing lasting BeamProjectile at full charge, marks the beam as fired and
    *  grants mastery. Returns {@code false} if the mode is on cooldown. */
   protected boolean beamHold(LivingEntity e, ManasSkillInstance i, int mode,
                              EntityType<? extends BeamProjectile> beam, MagicCircleVariant variant,
                              float dmg, float range, double startMP, double upkeepMP, int castTime,
                              int heldTicks, String label) {
      // The cooldown check comes first and on both sides, so a cooling-down mode reports false on
      // the client as well.
      if (i.onCoolDown(mode)) return false;
      // The client only gets true back; all spawning and tag writes happen on the server.
      if (e.level().isClientSide) return true;
      CompoundTag tag = i.getOrCreateTag();
      // The charge bar shows only before full charge. The fraction is heldTicks / castTime capped
      // at 1, so castTime 40 with heldTicks 10 gives 0.25.
      if (e instanceof Player p && heldTicks < castTime) {
         p.displayClientMessage(chargeBar(label, Math.min(1f, heldTicks / (float) castTime)), true);
      }
      Vec3 offset = new Vec3(0.0, e.getBbHeight() * 3.0 / 4.0 - (double) e.getEyeHeight(), 0.0);
      // The circle is drawn on every server call, both while charging and while the beam is
      // firing, and it gets the instance's own tag.
      MagicCircle.castMagicCircle(1.5F, 25, variant, e, tag, 0.5F, offset, i, mode, Pair.of(0.0, 0.0));
      // Once charged, each later call goes to spawnLastingBeam, passing the start and upkeep
      // magicule costs and the current held time.
      if (heldTicks >= castTime) {
         BeamProjectile.spawnLastingBeam(beam, dmg, 1.2F, range, e, i, mode,
               Pair.of(0.0, startMP), Pair.of(0.0, upkeepMP), heldTicks);
         // beamRelease reads this flag. If the hold ends before full charge, the flag is never set
         // and no cooldown is applied.
         tag.putBoolean("beamFired", true);
         // One mastery point for each held tick that is a multiple of 20 at or after full charge;
         // for castTime 30 that is ticks 40, 60, 80 and so on.
         if (heldTicks % 20 == 0) i.addMasteryPoint(e);
      }
      // Marked dirty on every server call, even before full charge, because the circle is given
      // the instance tag.
      i.markDirty();
      return true;
   }

   /** Clears the stored beam id. */
   protected void resetBeam(ManasSkillInstance i) {
      // Writes 0 under "BeamID" instead of removing the key, so the key stays in the tag.
      i.getOrCreateTag().putInt("BeamID", 0);
      i.markDirty();
   }

   /** Call after {@link #beamHold}; applies the cooldown once a beam has actually fired this
    *  charge-hold, and clears the fired flag. */
   protected void beamRelease(LivingEntity e, ManasSkillInstance i, int mode, int cd) {
      // Runs only on the server and only if beamHold set the flag during this hold.
      if (!e.level().isClientSide && i.getOrCreateTag().getBoolean("beamFired")) {
         // Removing the flag before setting the cooldown makes a second release call do nothing.
         i.getOrCreateTag().remove("beamFired");
         i.setCoolDown(cd, mode);
         i.markDirty();
      }
   }

   // ===== generic charge-hold helpers =====

   /** Shows a charge progress bar and charging particles. Returns true while still charging. */
   protected boolean charging(LivingEntity e, ManasSkillInstance i, int mode, int chargeTicks,
                              int heldTicks, String label, ParticleOptions particle) {
      // The bar goes to any player, on either side, through the action bar.
      if (e instanceof Player p) {
         p.displayClientMessage(chargeBar(label, Math.min(1f, heldTicks / (float) chargeTicks)), true);
      }
      // Particles are sent from the server every third held tick only, to keep the particle count
      // down.
      if (!e.level().isClientSide && heldTicks % 3 == 0 && e.level() instanceof ServerLevel sl) {
         sl.sendParticles(particle, e.getX(), e.getY() + 1.0, e.getZ(), 6, 0.4, 0.6, 0.4, 0.1);
      }
      // Returns true for held ticks 0 through chargeTicks - 1; with chargeTicks 20, tick 20 is the
      // first that returns false.
      return heldTicks < chargeTicks;
   }

   /** Cascading rainbow dust ahead of the user. */
   protected void spawnRainbowDust(LivingEntity e, int heldTicks) {
      if (!(e.level() instanceof ServerLevel sl)) return;
      Vec3 start = e.getEyePosition();
      Vec3 dir = e.getLookAngle().normalize();
      // Ten points from 1.2 to 12 blocks ahead of the eyes, spaced 1.2 blocks apart.
      for (int k = 1; k <= 10; k++) {
         // Each point is 36 degrees further round the colour wheel, so the ten points cover it
         // once, and each held tick moves the whole band 12 degrees, a full cycle every 30 ticks.
         // For heldTicks 5 and k 1: (60 + 36) % 360 = 96, giving a hue of about 0.267. The modulo
         // runs on the int before the float division.
         float hue = ((heldTicks * 12) + k * 36) % 360 / 360f;
         int rgb = Color.HSBtoRGB(hue, 0.9f, 1.0f);
         // Unpacks the packed RGB int into the 0-1 channel floats that the dust colour uses.
         Vector3f color = new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
               (rgb & 0xFF) / 255f);
         Vec3 p = start.add(dir.scale(k * 1.2));
         sl.sendParticles(new DustParticleOptions(color, 1.2f), p.x, p.y, p.z, 2, 0.35, 0.35, 0.35, 0.0);
      }
   }

   // ===== reusable state helpers =====

   private static final ResourceLocation RESIST_DEGRADE_MOD =
         ResourceLocation.fromNamespaceAndPath("tensura_minesura", "ultimate_resist_degrade");

   /**
    * The +3.0 is added only if no modifier with this id exists yet, so repeated calls do nothing
    * and an existing modifier keeps its amount.
    */
   protected void applyResistanceDegrade(LivingEntity e) {
      AttributeInstance in = e.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
      if (in != null && in.getModifier(RESIST_DEGRADE_MOD) == null) {
         in.addOrReplacePermanentModifier(new AttributeModifier(RESIST_DEGRADE_MOD, 3.0,
               AttributeModifier.Operation.ADD_VALUE));
      }
   }

   /**
    * A missing attribute is skipped; removal goes by id only.
    */
   protected void removeResistanceDegrade(LivingEntity e) {
      AttributeInstance in = e.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
      if (in != null) in.removeModifier(RESIST_DEGRADE_MOD);
   }

   protected void shake(LivingEntity e, double radius, float intensity, int duration) {
      // Delegates to EffectStorage.setCameraShake with the radius, intensity and duration
      // unchanged.
      EffectStorage.setCameraShake(e, radius, intensity, duration);
   }

   // ===== aura particle framework =====

   /** Render an aura around the user. shape: 0 = ring, 1 = helix, 2 = rising sparks, 3 = halo,
    *  anything else = a cloud around the body. */
   protected void auraParticles(LivingEntity e, ParticleOptions p, int shape) {
      // t is the world's game time, so every caller's aura moves in step, whoever starts it.
      if (!(e.level() instanceof ServerLevel sl)) return;
      double t = e.level().getGameTime();
      double cx = e.getX(), cy = e.getY(), cz = e.getZ();
      double h = e.getBbHeight(), w = e.getBbWidth();
      switch (shape) {
         // 14 particles evenly spaced on a ring just above the feet, w + 0.5 from the centre; at
         // 0.15 rad per tick one orbit takes about 42 ticks.
         case 0 -> {
            // orbiting ring hugging the body
            for (int k = 0; k < 14; k++) {
               double a = t * 0.15 + k * (Math.PI * 2 / 14);
               sl.sendParticles(p, cx + Math.cos(a) * (w + 0.5), cy + 0.1, cz + Math.sin(a) * (w + 0.5),
                     1, 0, 0.05, 0, 0);
            }
         }
         // Six points orbit at w + 0.6. Each point's height swings between 0 and 0.8 of the body
         // height, and the phase offset k spreads them out into a helix.
         case 1 -> {
            // slow helix that rises and falls around the body
            for (int k = 0; k < 6; k++) {
               double a = t * 0.25 + k * (Math.PI * 2 / 6);
               sl.sendParticles(p, cx + Math.cos(a) * (w + 0.6),
                     cy + h * (0.4 + 0.4 * Math.sin(t * 0.1 + k)),
                     cz + Math.sin(a) * (w + 0.6), 1, 0, 0, 0, 0);
            }
         }
         // Three sparks 120 degrees apart. Each climbs from the feet to the top of the body over
         // 24 ticks and then starts again, offset from the others by 7 ticks.
         case 2 -> {
            // rising sparks spiralling upward
            for (int s = 0; s < 3; s++) {
               double a = t * 0.4 + s * (Math.PI * 2 / 3);
               double y = ((t + s * 7) % 24) / 24.0 * h;
               sl.sendParticles(p, cx + Math.cos(a) * (w + 0.3), cy + y, cz + Math.sin(a) * (w + 0.3),
                     1, 0, 0, 0, 0);
            }
         }
         // Ten points at radius 0.6, 0.35 above the top of the hitbox.
         case 3 -> {
            // halo of light above the head
            for (int k = 0; k < 10; k++) {
               double a = t * 0.1 + k * (Math.PI * 2 / 10);
               sl.sendParticles(p, cx + Math.cos(a) * 0.6, cy + h + 0.35, cz + Math.sin(a) * 0.6,
                     1, 0, 0, 0, 0);
            }
         }
         // Eight particles per call at mid-body, spread by the body's width and half its height.
         default -> sl.sendParticles(p, cx, cy + h * 0.5, cz, 8, w, h * 0.5, w, 0.02);
      }
   }

   /** Coloured-dust convenience over {@link #auraParticles}. */
   protected void auraDust(LivingEntity e, float r, float g, float b, int shape) {
      // Dust is drawn at size 1.3 with the given 0-1 colour channels.
      auraParticles(e, new DustParticleOptions(new Vector3f(r, g, b), 1.3f), shape);
   }

   // ===== shared buff helpers =====

   private static final ResourceLocation VITALITY_HP =
         ResourceLocation.fromNamespaceAndPath("tensura_minesura", "ultimate_vitality_hp");
   /**
    * The spiritual-health counterpart of VITALITY_HP; both ids are removed together by
    * removeVitality.
    */
   private static final ResourceLocation VITALITY_SHP =
         ResourceLocation.fromNamespaceAndPath("tensura_minesura", "ultimate_vitality_shp");

   /**
    * ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + pct: 0.5 turns 20 max health into 30
    * when no other total multipliers apply. Each call replaces the previous amount under the same
    * id.
    */
   protected void applyVitality(LivingEntity e, double hpPct, double shpPct) {
      AttributeInstance hp = e.getAttribute(Attributes.MAX_HEALTH);
      if (hp != null) hp.addOrReplacePermanentModifier(
            new AttributeModifier(VITALITY_HP, hpPct, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
      AttributeInstance shp = e.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
      if (shp != null) shp.addOrReplacePermanentModifier(
            new AttributeModifier(VITALITY_SHP, shpPct, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
   }

   /**
    * Removes both modifiers by id; entities without either attribute are skipped.
    */
   protected void removeVitality(LivingEntity e) {
      AttributeInstance hp = e.getAttribute(Attributes.MAX_HEALTH);
      if (hp != null) hp.removeModifier(VITALITY_HP);
      AttributeInstance shp = e.getAttribute(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
      if (shp != null) shp.removeModifier(VITALITY_SHP);
   }

   private static final ResourceLocation DODGE_M_ID =
         ResourceLocation.fromNamespaceAndPath("tensura_minesura", "ultimate_dodge_melee");
   private static final ResourceLocation DODGE_P_ID =
         ResourceLocation.fromNamespaceAndPath("tensura_minesura", "ultimate_dodge_proj");

   /** Auto-dodge chance additions for melee and projectiles (ADD_VALUE, applied once). */
   protected void applyDodge(LivingEntity e, double melee, double proj) {
      AttributeInstance m = e.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
      // Rewrites the modifier only when it is missing or its amount differs from the one
      // requested, so calling this every tick with the same value changes nothing.
      if (m != null && (m.getModifier(DODGE_M_ID) == null || m.getModifier(DODGE_M_ID).amount() != melee))
         m.addOrReplacePermanentModifier(new AttributeModifier(DODGE_M_ID, melee, AttributeModifier.Operation.ADD_VALUE));
      AttributeInstance p = e.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
      if (p != null && (p.getModifier(DODGE_P_ID) == null || p.getModifier(DODGE_P_ID).amount() != proj))
         p.addOrReplacePermanentModifier(new AttributeModifier(DODGE_P_ID, proj, AttributeModifier.Operation.ADD_VALUE));
   }

   /**
    * Removes both dodge modifiers by id; a missing attribute is skipped.
    */
   protected void removeDodge(LivingEntity e) {
      AttributeInstance m = e.getAttribute(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE);
      if (m != null) m.removeModifier(DODGE_M_ID);
      AttributeInstance p = e.getAttribute(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE);
      if (p != null) p.removeModifier(DODGE_P_ID);
   }

   private static final ResourceLocation GROWTH_ID =
         ResourceLocation.fromNamespaceAndPath("tensura_minesura", "ultimate_growth");

   /** Body growth via the vanilla Scale attribute (additive). */
   protected void applyGrowth(LivingEntity e, double amount) {
      // Adds a flat amount to the vanilla scale, whose base is 1.0, so an amount of 1.0 doubles
      // the body size when no other scale modifiers apply.
      AttributeInstance s = e.getAttribute(Attributes.SCALE);
      if (s != null) s.addOrReplacePermanentModifier(
            new AttributeModifier(GROWTH_ID, amount, AttributeModifier.Operation.ADD_VALUE));
   }

   protected void removeGrowth(LivingEntity e) {
      AttributeInstance s = e.getAttribute(Attributes.SCALE);
      if (s != null) s.removeModifier(GROWTH_ID);
   }

   /** Modifier id in this mod's namespace. */
   private static ResourceLocation ur(String p) {
      // Used for the ids below so they all share the "tensura_minesura" namespace.
      return ResourceLocation.fromNamespaceAndPath("tensura_minesura", p);
   }

   /** Re-usable per-modifier apply/remove used by the shared ultimate buff helpers. */
   private void mod(LivingEntity e, Holder<Attribute> attr,
         ResourceLocation id, double val, AttributeModifier.Operation op) {
      // Entities without the attribute are skipped silently; an existing modifier with the same id
      // is replaced.
      AttributeInstance in = e.getAttribute(attr);
      if (in != null) in.addOrReplacePermanentModifier(new AttributeModifier(id, val, op));
   }

   private void unmod(LivingEntity e, Holder<Attribute> attr,
                      ResourceLocation id) {
      // Entities without the attribute are skipped silently.
      AttributeInstance in = e.getAttribute(attr);
      if (in != null) in.removeModifier(id);
   }

   // ===== Thought Acceleration: action speed =====
   private static final ResourceLocation TA_CHANT = ur("ultimate_ta_chant");
   private static final ResourceLocation TA_ATK = ur("ultimate_ta_atk");
   private static final ResourceLocation TA_MOVE = ur("ultimate_ta_move");

   /**
    * Chant speed +0.75 and attack speed +0.40 as flat additions, movement speed times 1.12 as a
    * total multiplier.
    */
   protected void applyThoughtAccel(LivingEntity e) {
      mod(e, TensuraAttributes.CHANT_SPEED, TA_CHANT, 0.75, AttributeModifier.Operation.ADD_VALUE);
      mod(e, Attributes.ATTACK_SPEED, TA_ATK, 0.40, AttributeModifier.Operation.ADD_VALUE);
      mod(e, Attributes.MOVEMENT_SPEED, TA_MOVE, 0.12, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
   }

   /**
    * Removes all three thought-acceleration ids.
    */
   protected void removeThoughtAccel(LivingEntity e) {
      unmod(e, TensuraAttributes.CHANT_SPEED, TA_CHANT);
      unmod(e, Attributes.ATTACK_SPEED, TA_ATK);
      unmod(e, Attributes.MOVEMENT_SPEED, TA_MOVE);
   }

   // ===== Energy Regen: aura/magicule regen =====
   private static final ResourceLocation ER_AURA = ur("ultimate_regen_aura");
   private static final ResourceLocation ER_MAG = ur("ultimate_regen_mag");

   protected void applyEnergyRegen(LivingEntity e, double auraMult, double magMult) {
      // ADD_VALUE adds the given amounts to the regeneration multiplier attributes themselves,
      // rather than scaling them.
      mod(e, TensuraAttributes.AURA_REGENERATION_MULTIPLIER, ER_AURA, auraMult, AttributeModifier.Operation.ADD_VALUE);
      mod(e, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, ER_MAG, magMult, AttributeModifier.Operation.ADD_VALUE);
   }

   /**
    * Removes both regeneration ids.
    */
   protected void removeEnergyRegen(LivingEntity e) {
      unmod(e, TensuraAttributes.AURA_REGENERATION_MULTIPLIER, ER_AURA);
      unmod(e, TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, ER_MAG);
   }

   // ===== Ultra Regen: heals a share of max health each second and keeps Self Regeneration on =====
   protected void regenTick(LivingEntity e, float pctPerSec) {
      // Relies on the entity's tickCount, so it heals once per 20 ticks only if called every tick;
      // pctPerSec 0.05 with 40 max health heals 2 health per second.
      if (e.tickCount % 20 == 0 && e.getHealth() < e.getMaxHealth()) {
         e.heal(e.getMaxHealth() * pctPerSec);
      }
      Holder<MobEffect> ref = TensuraMobEffects.getReference(TensuraMobEffects.SELF_REGENERATION);
      // Added only when absent, so an existing Self Regeneration of any level or duration is left
      // as it is.
      if (!e.hasEffect(ref)) {
         // Duration -1 makes the effect infinite; amplifier 1 is level II, not ambient, particles
         // hidden, icon shown.
         e.addEffect(new MobEffectInstance(ref, -1, 1, false, false, true));
      }
   }

   protected void removeUltraRegen(LivingEntity e) {
      // Takes off the Self Regeneration effect that regenTick keeps applying.
      removeInfiniteEffect(e, TensuraMobEffects.getReference(TensuraMobEffects.SELF_REGENERATION));
   }

   /** Strip the thought acceleration, energy regen and ultra regen buffs. */
   protected void removeSharedBuffs(LivingEntity e) {
      // Vitality, dodge, growth and resistance-degrade modifiers are not touched here and need
      // their own remove calls.
      removeThoughtAccel(e);
      removeEnergyRegen(e);
      removeUltraRegen(e);
   }

   /** True if a skill of the given ultimate type is currently equipped on any slot. */
   protected static boolean hasUltimateEquipped(LivingEntity e, Class<? extends BaseUltimateSkill> type) {
      // An entity without ability storage never has anything equipped.
      IAbility ability = TensuraStorages.getAbilityFrom(e);
      if (ability == null) return false;
      for (AbilitySlot slot : ability.getAbilitySlots()) {
         // isInstance also matches subclasses of the given type; empty slots are skipped, and the
         // search stops at the first match.
         if (!slot.isEmpty() && type.isInstance(slot.getSkill())) return true;
      }
      return false;
   }
}
