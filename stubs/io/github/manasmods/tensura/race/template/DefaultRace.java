// Stand-in for Tensura Reincarnated's DefaultRace: only what Tensura Minesura calls.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.common.NeoForgeMod;
import org.jetbrains.annotations.Nullable;

/**
 * Tensura's race template: stats from a {@link RaceConfig.Default}. Setting the race sets the
 * entity's max aura / magicule (the middle of the config's range), fills them, and, with default
 * attribute modifiers on (always for Tensura's own races), adds the config's bonuses (max health,
 * spiritual health, attack, attack speed, knockback resistance, movement speed, size, swim speed) to the
 * entity's attributes; then fills its spiritual health.
 */
public class DefaultRace extends ManasRace {
    private static final ResourceLocation HEALTH_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_max_health");
    private static final ResourceLocation SPIRITUAL_HEALTH_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_spiritual_health");
    private static final ResourceLocation ATTACK_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_attack");
    private static final ResourceLocation ATTACK_SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_attack_speed");
    private static final ResourceLocation KNOCKBACK_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_knockback_resistance");
    private static final ResourceLocation SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_movement_speed");
    private static final ResourceLocation SIZE_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_size");
    private static final ResourceLocation SWIM_SPEED_MODIFIER = ResourceLocation.fromNamespaceAndPath("tensura", "race_swim_speed");
    private static final RaceConfig.Default NO_STATS = new RaceConfig.Default() {
        @Override public double getMinAura() { return 0.0D; }
        @Override public double getMaxAura() { return 0.0D; }
        @Override public double getMinMagicule() { return 0.0D; }
        @Override public double getMaxMagicule() { return 0.0D; }
        @Override public double getSize() { return 0.0D; }
        @Override public double getMaxHealth() { return 0.0D; }
        @Override public double getMaxSpiritualHealth() { return 0.0D; }
        @Override public double getAttack() { return 0.0D; }
        @Override public double getAttackSpeed() { return 0.0D; }
        @Override public double getKnockbackResistance() { return 0.0D; }
        @Override public double getMovementSpeed() { return 0.0D; }
        @Override public double getSwimSpeed() { return 0.0D; }
    };

    /**
     * The stand-in's stats for Tensura's own races (the classes in its race.&lt;kind&gt; packages), in one place:
     * a race's EP grows fivefold with each difficulty step (evolved races are the harder ones) and its kind splits
     * it between aura and magicule; its kind's bonuses to max health, spiritual health and attack grow with each
     * step too (+10 health, +1 attack, spiritual health once more).
     */
    private enum Kind {
        //         aura share, health, spiritual health, attack
        HUMAN(0.50D, 0.0D, 20.0D, 0.0D),
        ELF(0.25D, -2.0D, 40.0D, -1.0D),     // gifted with magic, frail
        DWARF(0.65D, 6.0D, 20.0D, 1.0D),     // sturdy smiths
        GOBLIN(0.50D, -4.0D, 10.0D, -1.0D),  // small and weak
        OGRE(0.70D, 10.0D, 20.0D, 3.0D),     // brutes
        HARPY(0.40D, -2.0D, 20.0D, 0.0D),    // light flyers
        MERFOLK(0.35D, 2.0D, 30.0D, 0.0D),   // water folk
        LIZARDMAN(0.60D, 8.0D, 30.0D, 2.0D), // scaled dragon kin
        VAMPIRE(0.40D, 4.0D, 40.0D, 1.0D);   // ghouls and vampires

        private static final double BASE_EP = 4000.0D;

        private final double auraShare;
        private final double health;
        private final double spiritualHealth;
        private final double attack;

        Kind(double auraShare, double health, double spiritualHealth, double attack) {
            this.auraShare = auraShare;
            this.health = health;
            this.spiritualHealth = spiritualHealth;
            this.attack = attack;
        }

        @Nullable
        static Kind of(Class<?> race) {
            for (Class<?> c = race; c != DefaultRace.class && c != null; c = c.getSuperclass()) {
                String pkg = c.getPackageName();
                if (pkg.startsWith("io.github.manasmods.tensura.race.")) {
                    return valueOf(pkg.substring(pkg.lastIndexOf('.') + 1).toUpperCase(java.util.Locale.ROOT));
                }
            }
            return null;
        }

        RaceConfig.Default config(Difficulty difficulty) {
            int step = difficulty.ordinal();
            double ep = BASE_EP * Math.pow(5.0D, step);
            return new RaceConfig.Default() {
                @Override public double getMinAura() { return ep * auraShare; }
                @Override public double getMaxAura() { return ep * auraShare; }
                @Override public double getMinMagicule() { return ep * (1.0D - auraShare); }
                @Override public double getMaxMagicule() { return ep * (1.0D - auraShare); }
                @Override public double getSize() { return 0.0D; }
                @Override public double getMaxHealth() { return health + 10.0D * step; }
                @Override public double getMaxSpiritualHealth() { return spiritualHealth * (step + 1); }
                @Override public double getAttack() { return attack + step; }
                @Override public double getAttackSpeed() { return 0.0D; }
                @Override public double getKnockbackResistance() { return 0.0D; }
                @Override public double getMovementSpeed() { return 0.0D; }
                @Override public double getSwimSpeed() { return 0.0D; }
            };
        }
    }

    private boolean defaultAttributeModifiers;
    @Nullable
    private final RaceConfig.Default tensuraStats;

    public DefaultRace(Difficulty difficulty) {
        super(difficulty);
        Kind kind = Kind.of(getClass());
        this.tensuraStats = kind == null ? null : kind.config(difficulty);
        this.defaultAttributeModifiers = kind != null;
    }

    /** Makes setting this race apply the config's max health and attack. */
    protected void applyDefaultAttributeModifiers() {
        this.defaultAttributeModifiers = true;
    }

    public RaceConfig.Default getDefaultConfig() {
        return tensuraStats != null ? tensuraStats : NO_STATS;
    }

    public Alignment getAlignment() {
        return Alignment.DEFAULT;
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    /**
     * In this stub no race overrides this, so every race, including the lizardman, dragonewt and
     * vampire lines shown here, lists no next races and cannot evolve, unlike Tensura
     * Reincarnated, whose evolving races name the races they can evolve into.
     */
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return new ArrayList<>();
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return new LinkedHashMap<>();
    }

    @Override
    public void applyRace(ManasRaceInstance instance, LivingEntity entity) {
        RaceConfig.Default config = getDefaultConfig();
        ExistenceStorage existence = TensuraStorages.getExistenceStorage(entity);
        existence.setBaseMaxAura((config.getMinAura() + config.getMaxAura()) / 2.0D);
        existence.setBaseMaxMagicule((config.getMinMagicule() + config.getMaxMagicule()) / 2.0D);
        existence.setAura(existence.getMaxAura());
        existence.setMagicule(existence.getMaxMagicule());
        if (defaultAttributeModifiers) {
            setTo(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SPIRITUAL_HEALTH_MODIFIER, config.getMaxSpiritualHealth());
            setTo(entity, Attributes.MAX_HEALTH, HEALTH_MODIFIER, config.getMaxHealth());
            setTo(entity, Attributes.ATTACK_DAMAGE, ATTACK_MODIFIER, config.getAttack());
            setTo(entity, Attributes.ATTACK_SPEED, ATTACK_SPEED_MODIFIER, config.getAttackSpeed());
            setTo(entity, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_MODIFIER, config.getKnockbackResistance());
            setTo(entity, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER, config.getMovementSpeed());
            setTo(entity, Attributes.SCALE, SIZE_MODIFIER, config.getSize());
            setTo(entity, NeoForgeMod.SWIM_SPEED, SWIM_SPEED_MODIFIER, config.getSwimSpeed());
            if (entity.getHealth() > entity.getMaxHealth()) entity.setHealth(entity.getMaxHealth());
        }
        existence.setSpiritualHealth(entity.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH));
    }

    @Override
    public void removeRace(ManasRaceInstance instance, LivingEntity entity) {
        remove(entity, Attributes.MAX_HEALTH, HEALTH_MODIFIER);
        remove(entity, TensuraAttributes.MAX_SPIRITUAL_HEALTH, SPIRITUAL_HEALTH_MODIFIER);
        remove(entity, Attributes.ATTACK_DAMAGE, ATTACK_MODIFIER);
        remove(entity, Attributes.ATTACK_SPEED, ATTACK_SPEED_MODIFIER);
        remove(entity, Attributes.KNOCKBACK_RESISTANCE, KNOCKBACK_MODIFIER);
        remove(entity, Attributes.MOVEMENT_SPEED, SPEED_MODIFIER);
        remove(entity, Attributes.SCALE, SIZE_MODIFIER);
        remove(entity, NeoForgeMod.SWIM_SPEED, SWIM_SPEED_MODIFIER);
    }

    /** A modifier adding the race's bonus to the attribute (0 = no modifier). */
    private static void setTo(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id, double bonus) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(id);
        if (bonus == 0.0D) return;
        instance.addOrReplacePermanentModifier(new AttributeModifier(id, bonus, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void remove(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(id);
    }
}
