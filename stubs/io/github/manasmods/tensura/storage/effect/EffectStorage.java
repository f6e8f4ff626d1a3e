// Stand-in for Tensura Reincarnated's EffectStorage: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.effect;

import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Client-side effect state of one entity (camera shake); nothing is rendered. */
public class EffectStorage extends Storage {
    private float cameraShakeIntensity;
    private int cameraShakeDuration;

    public EffectStorage(LivingEntity owner) {
        super(owner);
    }

    public float getCameraShakeIntensity() {
        return cameraShakeIntensity;
    }

    public int getCameraShakeDuration() {
        return cameraShakeDuration;
    }

    public void shake(float intensity, int duration) {
        cameraShakeIntensity = Math.max(cameraShakeIntensity, intensity);
        cameraShakeDuration = Math.max(cameraShakeDuration, duration);
        markDirty();
    }

    public void reset() {
        cameraShakeIntensity = 0.0F;
        cameraShakeDuration = 0;
        markDirty();
    }

    /** Shakes the camera of every player within radius of the source entity. */
    public static void setCameraShake(Entity source, double radius, float intensity, int duration) {
        shakeAround(source.level(), source.position(), radius, intensity, duration, player -> true);
    }

    /** Shakes the camera of every player within radius of center that the filter accepts. */
    public static void setCameraShake(ServerLevel level, Vec3 center, double radius, float intensity, int duration, Predicate<Player> filter) {
        shakeAround(level, center, radius, intensity, duration, filter);
    }

    private static void shakeAround(Level level, Vec3 center, double radius, float intensity, int duration, Predicate<Player> filter) {
        AABB box = new AABB(center.x - radius, center.y - radius, center.z - radius,
                center.x + radius, center.y + radius, center.z + radius);
        for (Player player : level.getEntitiesOfClass(Player.class, box,
                p -> p.position().distanceToSqr(center) <= radius * radius && filter.test(p))) {
            TensuraStorages.getEffectFrom(player).shake(intensity, duration);
        }
    }
}
