package com.daltario.tensura_minesura.event;

import com.daltario.tensura_minesura.registry.magic.HolyMagics;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared service for the holy magic line:
 * <ul>
 *   <li><b>Blind immunity</b> — while Sanctity is active, blindness is not
 *       applied.</li>
 *   <li><b>Delayed actions</b> — per-server task queue.</li>
 *   <li><b>Light chains</b> — BlockDisplays stretched between two points,
 *       discarded after their duration, or when loaded back from disk.</li>
 *   <li><b>Cages</b> — rings of vertical chains, e.g. around a target's
 *       hitbox.</li>
 * </ul>
 */
public class HolyMagicHandler {

    /** Marks a light chain, so one saved with its chunk is not loaded back. */
    private static final String CHAIN_TAG = "tensura_minesura.holy_chain";

    /** Gold chain glow colour. */
    private static final int CHAIN_GLOW = 0xFFD24B;

    private record Task(MinecraftServer server, long at, Runnable run) {}
    private static final List<Task> TASKS = new ArrayList<>();

    /** Runs the action after the given delay. */
    public static void schedule(ServerLevel level, int delayTicks, Runnable run) {
        TASKS.add(new Task(level.getServer(), level.getGameTime() + delayTicks, run));
    }

    private record Disc(Entity entity, long at) {}
    private static final List<Disc> DISCARDS = new ArrayList<>();

    /** Discards an entity after the given number of ticks. */
    public static void discardLater(Entity entity, int ticks) {
        DISCARDS.add(new Disc(entity, entity.level().getGameTime() + ticks));
    }

    /**
     * Spawns a light chain from {@code from} to {@code to} via a BlockDisplay
     * of the holy_chain block (its y axis stretched to the length).
     */
    public static Display.BlockDisplay spawnChain(ServerLevel level, Vec3 from, Vec3 to, float thickness, int lifeTicks) {
        Vec3 diff = to.subtract(from);
        double length = diff.length();
        if (length < 0.05) {
            return null;
        }
        Entity entity = EntityType.BLOCK_DISPLAY.create(level);
        if (!(entity instanceof Display.BlockDisplay display)) {
            return null;
        }
        Quaternionf rotation = new Quaternionf().rotationTo(0.0F, 1.0F, 0.0F,
                (float) (diff.x / length), (float) (diff.y / length), (float) (diff.z / length));
        Vector3f rotatedHalf = rotation.transform(new Vector3f(0.5F * thickness, 0.0F, 0.5F * thickness));
        CompoundTag tag = new CompoundTag();
        putPos(tag, from);
        CompoundTag blockState = new CompoundTag();
        blockState.putString("Name", "tensura_minesura:holy_chain");
        tag.put("block_state", blockState);
        CompoundTag transform = new CompoundTag();
        transform.put("translation", floats(-rotatedHalf.x, -rotatedHalf.y, -rotatedHalf.z));
        transform.put("scale", floats(thickness, (float) length, thickness));
        transform.put("left_rotation", floats(rotation.x, rotation.y, rotation.z, rotation.w));
        transform.put("right_rotation", floats(0.0F, 0.0F, 0.0F, 1.0F));
        tag.put("transformation", transform);
        CompoundTag brightness = new CompoundTag();
        brightness.putInt("block", 15);
        brightness.putInt("sky", 15);
        tag.put("brightness", brightness);
        tag.putFloat("view_range", 1.5F);
        display.load(tag);
        display.setPos(from.x, from.y, from.z);
        display.addTag(CHAIN_TAG);
        level.addFreshEntity(display);
        discardLater(display, lifeTicks);
        return display;
    }

    /**
     * Spawns a cage of chains: {@code bars} vertical chains spaced evenly
     * around a circle, from {@code bottomY} to {@code topY}.
     */
    public static void spawnCage(ServerLevel level, double cx, double cz, double bottomY, double topY,
                                 double radius, int bars, int lifeTicks) {
        for (int i = 0; i < bars; i++) {
            double angle = 2.0 * Math.PI * i / bars;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            spawnChain(level, new Vec3(x, bottomY, z), new Vec3(x, topY, z), 1.0F, lifeTicks);
        }
    }

    /** A cage ringing a target's hitbox. */
    public static void cageAround(ServerLevel level, LivingEntity target, int bars, int lifeTicks) {
        AABB box = target.getBoundingBox();
        double cx = (box.minX + box.maxX) / 2.0;
        double cz = (box.minZ + box.maxZ) / 2.0;
        double radius = Math.max(0.6, (box.maxX - box.minX) * 0.5 + 0.35);
        spawnCage(level, cx, cz, box.minY - 0.05, box.maxY + 0.2, radius, bars, lifeTicks);
    }

    /** A cage around the given point, reaching from 1 below to 1.1 above it. */
    public static void spawnBindCage(ServerLevel level, Vec3 center, double radius, int bars, int lifeTicks) {
        spawnCage(level, center.x, center.z, center.y - 1.0, center.y + 1.1, radius, bars, lifeTicks);
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }

    private static void putPos(CompoundTag tag, Vec3 pos) {
        ListTag list = new ListTag();
        list.add(DoubleTag.valueOf(pos.x));
        list.add(DoubleTag.valueOf(pos.y));
        list.add(DoubleTag.valueOf(pos.z));
        tag.put("Pos", list);
    }

    public static boolean sanctityActive(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity)
                .getSkill(HolyMagics.GRAND_BENEDICTION.get().getRegistryName())
                .map(ManasSkillInstance::isToggled)
                .orElse(false);
    }

    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (event.getEffectInstance().is(MobEffects.BLINDNESS)
                && sanctityActive(event.getEntity())) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** A chain's discard entry lives only in memory, so a chain that comes back from disk is dropped. */
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() && event.getEntity().getTags().contains(CHAIN_TAG)) event.setCanceled(true);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (!TASKS.isEmpty()) {
            long now = server.overworld().getGameTime();
            List<Task> due = new ArrayList<>();
            TASKS.removeIf(task -> {
                if (task.server != server) return true;
                if (now < task.at) return false;
                due.add(task);
                return true;
            });
            for (Task task : due) {
                try {
                    task.run.run();
                } catch (Exception ignored) {
                }
            }
        }
        if (!DISCARDS.isEmpty()) {
            List<Disc> ready = new ArrayList<>();
            DISCARDS.removeIf(disc -> {
                if (disc.entity.level().getServer() != server) return true;
                if (disc.entity.level().getGameTime() < disc.at) return false;
                ready.add(disc);
                return true;
            });
            for (Disc disc : ready) {
                if (disc.entity.isAlive()) disc.entity.discard();
            }
        }
    }
}
