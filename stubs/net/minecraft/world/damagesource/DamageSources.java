// Stand-in for Minecraft's DamageSources: only what Tensura Minesura calls.
package net.minecraft.world.damagesource;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * Makes damage sources. Each damage type lives in the damage_type registry; a key seen for the first time
 * gets its type made there (message id from the vanilla table, else the key's path).
 */
public class DamageSources {
    private static final Map<String, String> VANILLA_MSG_IDS = Map.ofEntries(
            Map.entry("in_fire", "inFire"), Map.entry("on_fire", "onFire"),
            Map.entry("lightning_bolt", "lightningBolt"), Map.entry("fell_out_of_world", "outOfWorld"),
            Map.entry("generic_kill", "genericKill"), Map.entry("mob_attack", "mob"),
            Map.entry("player_attack", "player"), Map.entry("indirect_magic", "indirectMagic"),
            Map.entry("player_explosion", "explosion.player"));

    static {
        // the vanilla damage type tags the mod checks
        DamageTypeTags.IS_FIRE.add(List.of(vanilla(DamageTypes.IN_FIRE), vanilla(DamageTypes.ON_FIRE)));
        DamageTypeTags.BYPASSES_INVULNERABILITY.add(List.of(vanilla(DamageTypes.FELL_OUT_OF_WORLD),
                vanilla(DamageTypes.GENERIC_KILL)));
        // IS_PROJECTILE gets only arrow and IS_FIRE only in_fire and on_fire, while Minecraft
        // fills these tags from data packs with more types, such as trident and lava.
        DamageTypeTags.IS_PROJECTILE.add(List.of(vanilla(DamageTypes.ARROW)));
    }

    private static ResourceLocation vanilla(ResourceKey<DamageType> key) {
        return key.location();
    }

    private final Registry<DamageType> registry;

    public DamageSources(RegistryAccess registryAccess) {
        this.registry = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE);
    }

    /** The registered holder of the damage type under key, made on first use. */
    public Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Registry<DamageType> registry = this.registry;
        synchronized (registry) {
            // An unregistered key is registered here with a new DamageType, unlike Minecraft's
            // DamageSources, which looks the holder up with getHolderOrThrow and throws.
            return registry.getHolder(key.location()).orElseGet(() -> {
                String path = key.location().getPath();
                String msgId = "minecraft".equals(key.location().getNamespace())
                        ? VANILLA_MSG_IDS.getOrDefault(path, path) : path;
                return Registry.registerForHolder(registry, key.location(), new DamageType(msgId));
            });
        }
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        // Returns a TensuraStateDamageSource where Minecraft's DamageSources builds a plain
        // DamageSource.
        return new TensuraStateDamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new TensuraStateDamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new TensuraStateDamageSource(holder(key), directEntity, causingEntity);
    }

    public DamageSource inFire() {
        return this.source(DamageTypes.IN_FIRE);
    }

    public DamageSource onFire() {
        return this.source(DamageTypes.ON_FIRE);
    }

    public DamageSource starve() {
        return this.source(DamageTypes.STARVE);
    }

    public DamageSource fall() {
        return this.source(DamageTypes.FALL);
    }

    public DamageSource generic() {
        return this.source(DamageTypes.GENERIC);
    }

    public DamageSource magic() {
        return this.source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return this.source(DamageTypes.WITHER);
    }

    public DamageSource genericKill() {
        return this.source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource explosion(Entity directEntity, Entity causingEntity) {
        return this.source(causingEntity instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION,
                directEntity, causingEntity);
    }

    public DamageSource freeze() {
        return this.source(DamageTypes.FREEZE);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return this.source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return this.source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) {
        return this.source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource indirectMagic(Entity directEntity, Entity causingEntity) {
        return this.source(DamageTypes.INDIRECT_MAGIC, directEntity, causingEntity);
    }
}
