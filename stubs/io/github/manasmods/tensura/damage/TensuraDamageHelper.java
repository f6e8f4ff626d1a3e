// Stand-in for Tensura Reincarnated's TensuraDamageHelper: only what Tensura Minesura calls.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class TensuraDamageHelper {
    /** Vanilla damage types that are physical blows or shots. */
    private static final Set<String> PHYSICAL_TYPES = Set.of("player_attack", "mob_attack", "mob_attack_no_aggro",
            "arrow", "trident", "thrown", "mob_projectile", "sting", "falling_anvil", "falling_stalactite");

    private static boolean isVanilla(DamageSource source, String path) {
        return source.is(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path)));
    }

    private static boolean hasElement(DamageSource source, Element element) {
        return (Object) source instanceof TensuraDamageSource tds && tds.tensura$getElement() == element;
    }

    private static Magic.MagicType magicType(DamageSource source) {
        return (Object) source instanceof TensuraDamageSource tds ? tds.tensura$getMagicType() : null;
    }

    @SafeVarargs
    private static boolean isAny(DamageSource source, ResourceKey<DamageType>... keys) {
        for (ResourceKey<DamageType> key : keys) {
            if (source.is(key)) return true;
        }
        return false;
    }

    /** A blow or shot of a vanilla physical type, not turned into magic by Tensura. */
    public static boolean isPhysicalAttack(DamageSource source) {
        if (source == null || magicType(source) != null) return false;
        for (String path : PHYSICAL_TYPES) {
            if (isVanilla(source, path)) return true;
        }
        return false;
    }

    /**
     * A physical attack, or an ability attack that is not magic (a battlewill art): no magic type, no element,
     * and not of an elemental, spiritual or magic damage type.
     */
    public static boolean isPhysicalOrBattlewill(DamageSource source, LivingEntity entity) {
        if (isPhysicalAttack(source)) return true;
        return (Object) source instanceof TensuraDamageSource tds && tds.tensura$getAbilityInstance() != null
                && tds.tensura$getMagicType() == null && tds.tensura$getElement() == null
                && !isTensuraMagic(source) && !isSpiritual(source) && !isElemental(source);
    }

    private static boolean isElemental(DamageSource source) {
        return isFireDamage(source) || isCold(source) || isLightningDamage(source) || isWindDamage(source)
                || isWaterDamage(source) || isEarthDamage(source) || isLightDamage(source) || isDarkDamage(source)
                || isAny(source, TensuraDamageTypes.SPACE_ELEMENTAL, TensuraDamageTypes.GRAVITY_ELEMENTAL);
    }

    /** Damage from Tensura magic: its source carries a magic type, or it is Tensura's generic magic. */
    public static boolean isTensuraMagic(DamageSource source) {
        return magicType(source) != null || source.is(TensuraDamageTypes.MAGIC_GENERIC);
    }

    public static boolean isSpiritual(DamageSource source) {
        return magicType(source) == Magic.MagicType.SPIRITUAL || isAny(source, TensuraDamageTypes.SOUL_SCATTER,
                TensuraDamageTypes.SOUL_CONSUMED, TensuraDamageTypes.MIND_CRUSH);
    }

    public static boolean isFireDamage(DamageSource source) {
        return source.is(DamageTypeTags.IS_FIRE) || hasElement(source, Element.FLAME)
                || isAny(source, TensuraDamageTypes.FIRE_ELEMENTAL, TensuraDamageTypes.BURN);
    }

    public static boolean isCold(DamageSource source) {
        return isVanilla(source, "freeze") || source.is(TensuraDamageTypes.ICE_ELEMENTAL);
    }

    public static boolean isLightningDamage(DamageSource source) {
        return isVanilla(source, "lightning_bolt")
                || isAny(source, TensuraDamageTypes.LIGHTNING_ELEMENTAL, TensuraDamageTypes.BLACK_LIGHTNING);
    }

    public static boolean isWindDamage(DamageSource source) {
        return hasElement(source, Element.WIND)
                || isAny(source, TensuraDamageTypes.WIND_ELEMENTAL, TensuraDamageTypes.WIND_BREATH);
    }

    public static boolean isWaterDamage(DamageSource source) {
        return hasElement(source, Element.WATER) || isAny(source, TensuraDamageTypes.WATER_ELEMENTAL,
                TensuraDamageTypes.WATER_BLADE, TensuraDamageTypes.WATER_BREATH);
    }

    public static boolean isEarthDamage(DamageSource source) {
        return hasElement(source, Element.EARTH) || source.is(TensuraDamageTypes.EARTH_ELEMENTAL);
    }

    public static boolean isLightDamage(DamageSource source) {
        return hasElement(source, Element.LIGHT) || hasElement(source, Element.HOLY)
                || isAny(source, TensuraDamageTypes.LIGHT_ELEMENTAL, TensuraDamageTypes.HOLY_DAMAGE);
    }

    public static boolean isDarkDamage(DamageSource source) {
        return hasElement(source, Element.DARKNESS) || source.is(TensuraDamageTypes.DARKNESS_ELEMENTAL);
    }

    /** The attack damage of the entity with its main-hand weapon (its attack damage attribute). */
    public static float getMainWeaponDamage(LivingEntity entity, LivingEntity target, DamageSource source) {
        return (float) entity.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /** The attack damage of the entity with its off-hand weapon in place of the main-hand one. */
    public static float getOffWeaponDamage(LivingEntity entity, LivingEntity target, DamageSource source) {
        return (float) (entity.getAttributeValue(Attributes.ATTACK_DAMAGE) - weaponDamage(entity.getMainHandItem()) + weaponDamage(entity.getOffhandItem()));
    }

    /** The attack damage the item adds when held (its added attack damage modifiers). */
    private static double weaponDamage(net.minecraft.world.item.ItemStack stack) {
        net.minecraft.world.item.component.ItemAttributeModifiers mods = stack.get(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS);
        double damage = 0.0;
        for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry e : mods == null ? java.util.List.<net.minecraft.world.item.component.ItemAttributeModifiers.Entry>of() : mods.modifiers())
            if (e.attribute().value() == Attributes.ATTACK_DAMAGE.value() && e.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE)
                damage += e.modifier().amount();
        return damage;
    }

    public static void directSpiritualHurt(LivingEntity target, Entity attacker, float amount) {
        directSpiritualHurt(target, attacker, null, amount, 0.0F);
    }

    public static void directSpiritualHurt(LivingEntity target, Entity attacker, float amount, float healthDamage) {
        directSpiritualHurt(target, attacker, null, amount, healthDamage);
    }

    public static void directSpiritualHurt(LivingEntity target, Entity attacker, DamageSource source, float amount) {
        directSpiritualHurt(target, attacker, source, amount, 0.0F);
    }

    /**
     * Lowers the target's spiritual health by amount and deals healthDamage through hurt; a target whose
     * spiritual health is brought down to zero dies.
     */
    public static void directSpiritualHurt(LivingEntity target, Entity attacker, DamageSource source, float amount,
                                           float healthDamage) {
        if (target == null || target.level().isClientSide()) return;
        DamageSource src = source != null ? source
                : TensuraDamageTypes.getEntityDamageSource(target.level(), TensuraDamageTypes.SOUL_SCATTER, attacker);
        // SPIRITUAL_HURT_EVENT: listeners may change the spiritual damage, or stop it
        io.github.manasmods.manascore.network.api.util.Changeable<Float> damage =
                io.github.manasmods.manascore.network.api.util.Changeable.of(amount);
        for (io.github.manasmods.tensura.event.TensuraEntityEvents.SpiritualHurt listener
                : io.github.manasmods.tensura.event.TensuraEntityEvents.SPIRITUAL_HURT_EVENT.listeners()) {
            dev.architectury.event.EventResult result = listener.hurt(target, attacker, amount, 0.0F, damage, src);
            if (result.interruptsFurtherEvaluation()) {
                if (result.isFalse()) return;
                break;
            }
        }
        amount = damage.get() == null ? 0.0F : damage.get();
        boolean soulBroken = false;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        if (existence != null && amount > 0) {
            double before = existence.getSpiritualHealth();
            double shp = Math.max(0.0D, before - amount);
            existence.setSpiritualHealth(shp);
            existence.markDirty();
            soulBroken = before > 0.0D && shp <= 0.0D;
        }
        if (soulBroken) {
            target.hurt(src, Float.MAX_VALUE);
        } else if (healthDamage > 0) {
            target.hurt(src, healthDamage);
        }
    }
}
