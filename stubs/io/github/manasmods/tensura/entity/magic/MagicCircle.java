// Stand-in for Tensura Reincarnated's MagicCircle: only what Tensura Minesura calls.
package io.github.manasmods.tensura.entity.magic;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A casting circle in front of its caster. It lives for its life (renewed by each cast call) and, while it
 * follows, stays at the caster's position (plus its distance ahead and offset).
 */
public class MagicCircle extends Entity {
    public static final String TAG_ID = "MagicCircleID";

    private LivingEntity owner;
    private MagicCircleVariant variant = MagicCircleVariant.LIGHT;
    private float radius = 1.0F;
    private float distance;
    private Vec3 offset = Vec3.ZERO;
    private int life = 20;
    private int age;
    private boolean followPosition = true;
    private boolean spinning = true;
    private ManasSkillInstance skillInstance;
    private int skillMode;

    public MagicCircle(EntityType<? extends MagicCircle> type, Level level) {
        super(type, level);
    }

    /**
     * Keeps the caster's circle (its id is in tag) alive for life more ticks, or makes a new one showing the
     * cost (aura, magicule) of the cast; the cast itself pays it. Null when the caster cannot afford it or is on the client.
     */
    public static MagicCircle castMagicCircle(float radius, int life, MagicCircleVariant variant, LivingEntity entity,
                                              CompoundTag tag, float distance, Vec3 offset,
                                              ManasSkillInstance instance, int mode,
                                              Pair<? extends Number, ? extends Number> cost) {
        Level level = entity.level();
        if (level.isClientSide()) return null;
        if (level.getEntity(tag.getInt(TAG_ID)) instanceof MagicCircle circle && circle.isAlive()
                && circle.owner == entity) {
            circle.age = 0;
            circle.life = life;
            circle.moveToOwner();
            return circle;
        }
        if (!canAfford(entity, cost.getFirst().doubleValue(), cost.getSecond().doubleValue())) {
            return null;
        }
        MagicCircle circle = new MagicCircle(TensuraEntityTypes.MAGIC_CIRCLE, level);
        circle.setup(entity, variant, radius, life, distance, offset, instance, mode);
        level.addFreshEntity(circle);
        tag.putInt(TAG_ID, circle.getId());
        return circle;
    }

    private static boolean canAfford(LivingEntity entity, double aura, double magicule) {
        if (entity instanceof net.minecraft.world.entity.player.Player player && player.isCreative()) return true;
        io.github.manasmods.tensura.storage.ep.IExistence existence = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(entity);
        return existence == null ? aura <= 0.0D && magicule <= 0.0D : existence.getAura() >= aura && existence.getMagicule() >= magicule;
    }

    protected void setup(LivingEntity owner, MagicCircleVariant variant, float radius, int life, float distance,
                         Vec3 offset, ManasSkillInstance instance, int mode) {
        this.age = 0;
        this.owner = owner;
        this.variant = variant;
        this.radius = radius;
        this.life = life;
        this.distance = distance;
        this.offset = offset == null ? Vec3.ZERO : offset;
        this.skillInstance = instance;
        this.skillMode = mode;
        moveToOwner();
    }

    protected void moveToOwner() {
        if (owner == null) return;
        Vec3 pos = owner.position().add(owner.getLookAngle().scale(distance)).add(offset);
        this.setPos(pos);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public MagicCircleVariant getVariant() {
        return variant;
    }

    public float getRadius() {
        return radius;
    }

    public int getLife() {
        return life;
    }

    public ManasSkillInstance getSkillInstance() {
        return skillInstance;
    }

    public int getSkillMode() {
        return skillMode;
    }

    public boolean isFollowPosition() {
        return followPosition;
    }

    public void setFollowPosition(boolean followPosition) {
        this.followPosition = followPosition;
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void setSpinning(boolean spinning) {
        this.spinning = spinning;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level() == null || this.level().isClientSide()) return;
        if (++age > life || (owner != null && !owner.isAlive())) {
            this.discard();
            return;
        }
        if (followPosition) moveToOwner();
    }
}
