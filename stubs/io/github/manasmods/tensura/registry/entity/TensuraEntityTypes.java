// Stand-in helper (not a Tensura class): the types of the Tensura entities the stand-ins make themselves.
package io.github.manasmods.tensura.registry.entity;

import io.github.Memoires.mysticism.entity.projectile.BlueFlareProjectile;
import io.github.manasmods.tensura.entity.magic.ExplosionCircle;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.field.MagicExplosion;
import io.github.manasmods.tensura.entity.magic.lightning.BlackLightningBolt;
import io.github.manasmods.tensura.entity.magic.lightning.LightningBolt;
import io.github.manasmods.tensura.entity.magic.spike.DripstoneSpikeEntity;
import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;
import io.github.manasmods.tensura.entity.projectile.KunaiProjectile;
import io.github.manasmods.tensura.entity.projectile.LightArrowProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraBulletProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.AuraSlashProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.FireBoltProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.FloatSphereProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.SolarGrenadeProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.SpaceCutProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.ThunderLanceProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.WaterBladeProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.WindBladeProjectile;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class TensuraEntityTypes {
    public static final EntityType<AuraBulletProjectile> AURA_BULLET = register("aura_bullet",
            EntityType.Builder.<AuraBulletProjectile>of(AuraBulletProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<AuraSlashProjectile> AURA_SLASH = register("aura_slash",
            EntityType.Builder.<AuraSlashProjectile>of(AuraSlashProjectile::new, MobCategory.MISC).sized(1.0F, 0.25F));
    public static final EntityType<SpaceCutProjectile> SPACE_CUT = register("space_cut",
            EntityType.Builder.<SpaceCutProjectile>of(SpaceCutProjectile::new, MobCategory.MISC).sized(1.0F, 0.25F));
    public static final EntityType<FireBoltProjectile> FIRE_BOLT = register("fire_bolt",
            EntityType.Builder.<FireBoltProjectile>of(FireBoltProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<SolarGrenadeProjectile> SOLAR_GRENADE = register("solar_grenade",
            EntityType.Builder.<SolarGrenadeProjectile>of(SolarGrenadeProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<WaterBladeProjectile> WATER_BLADE = register("water_blade",
            EntityType.Builder.<WaterBladeProjectile>of(WaterBladeProjectile::new, MobCategory.MISC).sized(1.0F, 0.25F));
    public static final EntityType<WindBladeProjectile> WIND_BLADE = register("wind_blade",
            EntityType.Builder.<WindBladeProjectile>of(WindBladeProjectile::new, MobCategory.MISC).sized(1.0F, 0.25F));
    public static final EntityType<ThunderLanceProjectile> THUNDER_LANCE = register("thunder_lance",
            EntityType.Builder.<ThunderLanceProjectile>of(ThunderLanceProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<FloatSphereProjectile> FLOAT_SPHERE = register("float_sphere",
            EntityType.Builder.<FloatSphereProjectile>of(FloatSphereProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LightArrowProjectile> LIGHT_ARROW = register("light_arrow",
            EntityType.Builder.<LightArrowProjectile>of(LightArrowProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<KunaiProjectile> KUNAI = register("kunai",
            EntityType.Builder.<KunaiProjectile>of(KunaiProjectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            EntityType.Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<BlackLightningBolt> BLACK_LIGHTNING_BOLT = register("black_lightning_bolt",
            EntityType.Builder.<BlackLightningBolt>of(BlackLightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<MagicExplosion> MAGIC_EXPLOSION = register("magic_explosion",
            EntityType.Builder.<MagicExplosion>of(MagicExplosion::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final EntityType<MagicCircle> MAGIC_CIRCLE = register("magic_circle",
            EntityType.Builder.<MagicCircle>of(MagicCircle::new, MobCategory.MISC).sized(1.0F, 0.1F));
    public static final EntityType<ExplosionCircle> EXPLOSION_CIRCLE = register("explosion_circle",
            EntityType.Builder.<ExplosionCircle>of(ExplosionCircle::new, MobCategory.MISC).sized(1.0F, 0.1F));
    public static final EntityType<MagicSpikeEntity> MAGIC_SPIKE = register("magic_spike",
            EntityType.Builder.<MagicSpikeEntity>of(MagicSpikeEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final EntityType<DripstoneSpikeEntity> DRIPSTONE_SPIKE = register("dripstone_spike",
            EntityType.Builder.<DripstoneSpikeEntity>of(DripstoneSpikeEntity::new, MobCategory.MISC).sized(1.0F, 1.0F));
    public static final EntityType<BlueFlareProjectile> BLUE_FLARE = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("mysticism", "blue_flare"),
            EntityType.Builder.<BlueFlareProjectile>of(BlueFlareProjectile::new, MobCategory.MISC).sized(1.0F, 1.0F)
                    .build("blue_flare"));

    private TensuraEntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, TensuraRegistration.id(name), builder.build(name));
    }
}
