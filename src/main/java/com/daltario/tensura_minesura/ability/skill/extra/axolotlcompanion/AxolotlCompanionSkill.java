/*
 * Toggleable skill that spawns a silent, invulnerable, AI-less, gravity-free axolotl on the
 * player's head when turned on and removes it when turned off. spawnCompanion stores the new
 * entity's UUID and dimension id in the skill instance tag; discardCompanion reads them back,
 * looks the entity up in that dimension or the player's current level, discards it and clears both
 * keys. The events class calls both on dimension changes, discarding first.
 */
package com.daltario.tensura_minesura.ability.skill.extra.axolotlcompanion;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;

public class AxolotlCompanionSkill extends Skill {

    public AxolotlCompanionSkill() {
        super(SkillType.EXTRA);
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Spawning and discarding happen only on the server.
        if (entity.level().isClientSide) return;
        if (!(entity instanceof Player player)) return;

        if (entity.level() instanceof ServerLevel serverLevel) {
            spawnCompanion(instance, player, serverLevel);
        }
    }


    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide) return;
        if (!(entity instanceof Player player)) return;

        discardCompanion(instance, player);
    }

    /**
     * Spawns a new companion and records it; any earlier stored UUID is overwritten, and that
     * older companion is later discarded by the tick handler once within 15 blocks of its owner.
     */
    static void spawnCompanion(ManasSkillInstance instance, Player player, ServerLevel serverLevel) {
        Axolotl axolotl = EntityType.AXOLOTL.create(serverLevel);
        if (axolotl == null) return;

        // Load Color saved in Player or random based on rarity
        CompoundTag playerData = player.getPersistentData();
        String variantName;

        // The colour is chosen once and kept in player data, so every respawn keeps it. Odds:
        // nextInt(50) == 0 gives blue 1 in 50; each of the four others gets 49/200, or 24.5%.
        if (!playerData.contains("CompanionColor")) {
            // Roleta: 1/50 chance for Blue, all others share the rest
            if (player.getRandom().nextInt(50) == 0) {
                variantName = "BLUE";
            } else {
                String[] commons = {"LUCY", "WILD", "GOLD", "CYAN"};
                variantName = commons[player.getRandom().nextInt(commons.length)];
            }
            playerData.putString("CompanionColor", variantName);
        } else {
            variantName = playerData.getString("CompanionColor");
        }

        try {
            // valueOf throws for a name that is not a variant, for example edited player data, and
            // the catch falls back to LUCY.
            axolotl.setVariant(Axolotl.Variant.valueOf(variantName));
        } catch (Exception e) {
            axolotl.setVariant(Axolotl.Variant.LUCY); // Backup
        }

        // Same head position the tick handler enforces.
        axolotl.setPos(player.getX(), player.getY() + player.getBbHeight(), player.getZ());
        axolotl.setInvulnerable(true);
        axolotl.setPersistenceRequired(); // Never despawns
        axolotl.setNoAi(true); // Disables pathfinding and animations
        axolotl.setSilent(true);
        axolotl.setNoGravity(true);
        axolotl.noPhysics = true; // Ignores blocks

        // Identifiers so the script knows who to follow
        axolotl.addTag("invincible_companion");
        // The tick handler finds companions by these two tags.
        axolotl.addTag("owner_" + player.getStringUUID());

        serverLevel.addFreshEntity(axolotl);

        // Save UUID in memory
        CompoundTag tag = instance.getOrCreateTag();
        tag.putUUID("AxolotlUUID", axolotl.getUUID());
        tag.putString("AxolotlDim", serverLevel.dimension().location().toString());

    }

    /**
     * Removes the recorded companion, if any, and clears its keys.
     */
    static void discardCompanion(ManasSkillInstance instance, Player player) {
        CompoundTag tag = instance.getOrCreateTag();
        if (!tag.hasUUID("AxolotlUUID")) return;

        java.util.UUID uuid = tag.getUUID("AxolotlUUID");

        // if player not in same dimension of his axolotl
        MinecraftServer server = player.getServer();
        if (server != null) {
            // Falls back to the player's current level when the stored dimension is missing,
            // unparseable or not loaded.
            ServerLevel targetLevel = resolveLevel(server, tag.getString("AxolotlDim"));

            if (targetLevel == null) {
                targetLevel = (ServerLevel) player.level();
            }

            net.minecraft.world.entity.Entity entity = targetLevel.getEntity(uuid);
            // If the entity cannot be found in that level, nothing is discarded but the keys are
            // still cleared.
            if (entity != null) {
                entity.discard();
            }
        }

        // Runs even when the server is null, so the record is always forgotten.
        tag.remove("AxolotlUUID");
        tag.remove("AxolotlDim");
    }

    // Helper to get dimension by its String Key
    private static ServerLevel resolveLevel(MinecraftServer server, String dimString) {
        // Returns null for an empty or invalid id, or for an unknown dimension, so the caller can
        // fall back.
        if (dimString == null || dimString.isEmpty()) return null;
        ResourceLocation dimResLoc = ResourceLocation.tryParse(dimString);
        if (dimResLoc == null) return null;

        // Create the ResourceKey and fetch the level
        return server.getLevel(net.minecraft.resources.ResourceKey.create(Registries.DIMENSION, dimResLoc));
    }

}
