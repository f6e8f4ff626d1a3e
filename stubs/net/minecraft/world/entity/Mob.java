// Stand-in for Minecraft's Mob: only what Tensura Minesura calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A living entity with goals, a target and mob flags; its goals and path run each server tick unless it has no AI. */
public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.JUMP_STRENGTH)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    /** The target goals, the goals and the path run (server side, unless the mob has no AI), then the mob moves. */
    @Override
    public void aiStep() {
        if (!this.level().isClientSide() && !this.noAi) {
            this.targetSelector.tick();
            this.goalSelector.tick();
            this.navigation.tick();
        }
        super.aiStep();
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            SpawnGroupData spawnData) {
        // This stub returns the data unchanged. Minecraft's Mob also adds a random bonus to follow
        // range and may make the mob left-handed.
        return spawnData;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    /** Posts LivingChangeTargetEvent first: cancelled = the target stays as it was. */
    public void setTarget(LivingEntity target) {
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(this, target)).isCanceled()) {
            return;
        }
        this.target = target;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return this.persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return this.noAi;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isAggressive() {
        return this.aggressive;
    }

    public PathNavigation getNavigation() {
        return this.navigation;
    }

    public LookControl getLookControl() {
        return this.lookControl;
    }

    public Sensing getSensing() {
        return this.sensing;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    /** Chance that the item in slot drops on death (vanilla default 0.085). */
    public float getDropChance(EquipmentSlot slot) {
        return this.dropChances.getOrDefault(slot, 0.085F);
    }

    /** Hits the target with this mob's attack damage as a mob attack. */
    public boolean doHurtTarget(Entity target) {
        // This stub deals only the damage. Minecraft's doHurtTarget also applies the attack
        // knockback attribute and the weapon's enchantment effects, such as Fire Aspect.
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = attack == null ? 0.0F : (float) attack.getValue();
        DamageSource source = this.damageSources().mobAttack(this);
        return target.hurt(source, damage);
    }

    /** Turns toward the target's eyes, by at most the given degrees per axis. */
    public void lookAt(Entity target, float maxYRotIncrease, float maxXRotIncrease) {
        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double dy = target.getEyeY() - this.getEyeY();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float xRot = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        this.setXRot(rotlerp(this.getXRot(), xRot, maxXRotIncrease));
        this.setYRot(rotlerp(this.getYRot(), yRot, maxYRotIncrease));
    }

    private static float rotlerp(float current, float wanted, float maxStep) {
        float diff = wanted - current;
        diff = (float) (diff - 360.0 * Math.floor((diff + 180.0) / 360.0));
        diff = Math.max(-maxStep, Math.min(maxStep, diff));
        return current + diff;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", this.persistenceRequired);
        if (this.noAi) {
            tag.putBoolean("NoAI", true);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        this.noAi = tag.getBoolean("NoAI");
    }
}
