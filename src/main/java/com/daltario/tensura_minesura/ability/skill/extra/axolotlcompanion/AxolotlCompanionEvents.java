/*
 * Runs the axolotl companion: cancels all incoming damage to entities tagged
 * "invincible_companion", pins the owner's active companion on top of the player's head every
 * tick, respawns it in the new level after a dimension change, and counts tropical-fish-bucket
 * interactions with axolotls toward unlocking the skill. The active companion is found by the UUID
 * that AxolotlCompanionSkill stores in the skill instance tag; other axolotls tagged for the same
 * owner within 15 blocks are discarded on the server.
 */
package com.daltario.tensura_minesura.ability.skill.extra.axolotlcompanion;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.core.ModUtil;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class AxolotlCompanionEvents {
    /**
     * Id used to look up the player's skill instance.
     */
    private static final ResourceLocation AXOLOTL_COMPANION_ID = ResourceLocation.fromNamespaceAndPath("tensura_minesura", "axolotl_companion");

    // ==========================================
    // 1. INVINCIBILITY (Godmode for Companion)
    // ==========================================
    @SubscribeEvent
    public void onCompanionDamage(LivingIncomingDamageEvent event) {
        // Applies to any living entity with this tag, not only axolotls.
        if (event.getEntity().getTags().contains("invincible_companion")) {
            event.setCanceled(true); // Cancels all damage set to him (Kills, Fire, Fall, etc)
        }
    }

    // ==========================================
    // 2. ANIMATION SUPPRESSION AND HEAD ANCHOR AT 15 BLOCKS
    // ==========================================
    @SubscribeEvent
    public void onAxolotlFollowTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Matches the owner tag added when the companion is spawned.
        String ownerTag = "owner_" + player.getStringUUID();

        java.util.UUID activeUuid = null;
        // Only the server reads the skill instance; on the client activeUuid stays null, so tagged
        // axolotls there are neither positioned nor discarded.
        if (!player.level().isClientSide) {
            Optional<ManasSkillInstance> instanceOpt = ModUtil.getInstance(player, AXOLOTL_COMPANION_ID);
            if (instanceOpt.isPresent() && instanceOpt.get().isToggled()) {
                CompoundTag tag = instanceOpt.get().getOrCreateTag();
                if (tag.hasUUID("AxolotlUUID")) {
                    activeUuid = tag.getUUID("AxolotlUUID");
                }
            }
            // Positions the companion by UUID even when it lies outside the 15-block search box.
            if (activeUuid != null && player.level() instanceof ServerLevel serverLevel
                    && serverLevel.getEntity(activeUuid) instanceof Axolotl companion) {
                companion.setPos(player.getX(), player.getY() + player.getBbHeight(), player.getZ());
            }
        }

        AABB areaOfEffect = player.getBoundingBox().inflate(15.0);
        List<Axolotl> axolotls = player.level().getEntitiesOfClass(Axolotl.class, areaOfEffect);

        for (Axolotl ax : axolotls) {
            if (ax.getTags().contains("invincible_companion") && ax.getTags().contains(ownerTag)) {

                // Position, both previous-position fields and rotations are all set to the
                // player's, so there is no motion between ticks to interpolate, and the zero-size
                // box sits at a single point.
                if (activeUuid != null && ax.getUUID().equals(activeUuid)) {
                    double headX = player.getX();
                    double headY = player.getY() + player.getBbHeight();
                    double headZ = player.getZ();

                    ax.setPos(headX, headY, headZ);
                    ax.setDeltaMovement(0, 0, 0);

                    AABB fixedAABB = new AABB(headX, headY, headZ, headX, headY, headZ);
                    ax.setBoundingBox(fixedAABB);

                    ax.xOld = headX; ax.yOld = headY; ax.zOld = headZ;
                    ax.xo = headX; ax.yo = headY; ax.zo = headZ;

                    ax.setYRot(player.getYRot());
                    ax.setXRot(player.getXRot());
                    ax.yRotO = player.getYRot();
                    ax.xRotO = player.getXRot();

                    ax.yBodyRot = player.yBodyRot;
                    ax.yBodyRotO = player.yBodyRotO;
                    ax.yHeadRot = player.yHeadRot;
                    ax.yHeadRotO = player.yHeadRotO;
                } else {
                    // Companions owned by this player but not matching the stored UUID are
                    // removed, for example one left from before the UUID was overwritten.
                    if (!player.level().isClientSide) {
                        ax.discard();
                    }
                }
            }
        }
    }

    // ==========================================
    // 3. MEMORY PERSISTENCE BETWEEN DIMENSIONS
    // ==========================================
    @SubscribeEvent
    public void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Optional<ManasSkillInstance> instanceOpt = ModUtil.getInstance(player, AXOLOTL_COMPANION_ID);
        if (instanceOpt.isEmpty() || !instanceOpt.get().isToggled()) return;

        ManasSkillInstance instance = instanceOpt.get();
        // Discard uses the stored dimension, so the entity in the previous level is removed before
        // spawning anew, and the spawn then stores the new UUID and dimension.
        AxolotlCompanionSkill.discardCompanion(instance, player);
        if (player.level() instanceof ServerLevel newLevel) {
            AxolotlCompanionSkill.spawnCompanion(instance, player, newLevel);
        }
    }

    // ==========================================
    // 4. AXOLOTL TAMING
    // ==========================================
    @SubscribeEvent
    public void onAxolotlTame(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;

        if (event.getTarget() instanceof Axolotl axolotl) {
            Player player = event.getEntity();
            ItemStack heldItem = event.getItemStack();

            if (!heldItem.is(Items.TROPICAL_FISH_BUCKET)) return;
            // The tag makes each axolotl count only once.
            if (axolotl.getTags().contains("tamed_for_skill")) return;

            CompoundTag data = player.getPersistentData();
            if (data.getBoolean("AxolotlSkillUnlocked")) return;
            if (ModUtil.skillGainRestricted(player)) return;

            // The tag and count are written before the threshold check, so the tenth distinct
            // axolotl triggers a grant; if it fails, each further new axolotl retries.
            axolotl.addTag("tamed_for_skill");
            int tamedCount = data.getInt("AxolotlsTamed") + 1;
            data.putInt("AxolotlsTamed", tamedCount);

            if (tamedCount >= 10) {
                boolean obtained = ModUtil.grantExtraSkill(player, ModContent.AXOLOTL_COMPANION.get());
                if (obtained) {
                    data.putBoolean("AxolotlSkillUnlocked", true);
                    player.displayClientMessage(Component.literal("§d[Voice of the World] Affinity established. You have acquired the Extra Skill: Axolotl Companion§r"), false);
                }
            }
        }
    }
}
