package com.daltario.tensura_minesura.ability.skill.unique.mpreg;

import com.daltario.tensura_minesura.ModContent;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side mpreg lifecycle, driven by the {@code mpreg} unique skill. Skill possession is
 * checked directly through {@link SkillAPI}.
 *
 * <ul>
 *   <li>Every {@value #EGG_INTERVAL} ticks, grant one Mpregg Egg to any player with
 *       {@code mpreg} who doesn't already hold one; a tossed egg returns to the inventory, eggs
 *       are pulled out of open containers, and egg drops on death are stripped.</li>
 *   <li>Each pregnant player advances in {@link MpregState} every {@value #GROW_INTERVAL} ticks,
 *       broadcasting the new belly stage to clients.</li>
 *   <li>At stage 9 the player gives birth to an {@link MpregBabyEntity} that inherits the
 *       mother's stats and the father's skills and is owned by the father.</li>
 * </ul>
 */
public final class MpregEvents {
    private static final int GROW_INTERVAL = 600;
    private static final int EGG_INTERVAL = 1200;
    private static final ResourceLocation MPREG_ID =
            ResourceLocation.fromNamespaceAndPath("tensura_minesura", "mpreg");

    /**
     * Periodically gives {@code mpreg} holders an egg if they're missing one, so a lost egg is
     * replaced on the next cycle. Also moves eggs out of any open container back into the
     * player's inventory, and advances pregnancies.
     */
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        // All lifecycle work is server-side; client tick events stop here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // tickCount is per player, so each player's egg and growth cycles follow their own entity
        // age and are not aligned with other players.
        if (player.tickCount % EGG_INTERVAL == 0 && hasMpreg(player) && !hasEgg(player)) {
            ItemStack egg = new ItemStack(ModContent.MPREG_EGG.get());
            // With a full inventory the egg is dropped at the player's feet instead.
            if (!player.getInventory().add(egg)) player.drop(egg, false);
        }

        // Move any egg placed in a non-player container slot back into the inventory. Only runs
        // while a menu other than the player's own inventory is open.
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu != player.inventoryMenu) {
            boolean changed = false;
            for (Slot slot : menu.slots) {
                // Slots backed by the player's own inventory are skipped; only eggs in the other
                // container move.
                if (slot.container == player.getInventory()) continue;
                ItemStack s = slot.getItem();
                if (!s.isEmpty() && s.getItem() == ModContent.MPREG_EGG.get()) {
                    slot.set(ItemStack.EMPTY);
                    if (!player.getInventory().add(s)) player.drop(s, false);
                    changed = true;
                }
            }
            // Pushes the emptied slots to the client so the menu doesn't keep showing the moved
            // egg.
            if (changed) menu.broadcastChanges();
        }

        if (player.tickCount % GROW_INTERVAL != 0) return;
        int level = MpregState.getLevel(player);
        if (level <= 0) return;
        // Reaching MAX_LEVEL does not give birth at once; birth happens one GROW_INTERVAL later.
        // The message hard-codes 9 as the last stage.
        if (level < MpregState.MAX_LEVEL) {
            MpregState.setLevel(player, level + 1);
            MpregState.broadcast(player);
            if (player.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1.0, player.getZ(),
                        3, 0.3, 0.4, 0.3, 0.0);
            }
            player.displayClientMessage(Component.literal("§d\ud83e\udec3 §7Your belly grows... §f(stage "
                    + (level + 1) + "/9)"), true);
        } else {
            birth(player);
        }
    }

    private static boolean hasMpreg(ServerPlayer player) {
        try {
            // Any failure looking up skills counts as not holding mpreg, so no egg is given.
            return SkillAPI.getSkillsFrom(player).getSkill(MPREG_ID).isPresent();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasEgg(ServerPlayer player) {
        return player.getInventory().contains(new ItemStack(ModContent.MPREG_EGG.get()));
    }

    /** An egg tossed onto the ground comes straight back into the inventory. */
    @SubscribeEvent
    public void onToss(ItemTossEvent event) {
        ItemStack s = event.getEntity().getItem();
        if (s.getItem() == ModContent.MPREG_EGG.get()) {
            // Cancelling keeps the tossed item entity out of the world; the copy is what returns
            // to the inventory.
            event.getPlayer().getInventory().add(s.copy());
            event.setCanceled(true);
        }
    }

    /** Mpreg eggs are never dropped when a player dies. */
    @SubscribeEvent
    public void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        // Only player deaths are filtered; other entities still drop eggs.
        event.getDrops().removeIf(e -> e.getItem().getItem() == ModContent.MPREG_EGG.get());
    }

    private static void birth(ServerPlayer mother) {
        if (!(mother.level() instanceof ServerLevel sl)) return;
        UUID fatherId = MpregState.getFather(mother);
        String fatherName = MpregState.getFatherName(mother);
        // Father data is read before clearPregnancy below, which would otherwise leave nothing to
        // read.
        ServerPlayer fatherOnline = fatherId == null ? null : mother.server.getPlayerList().getPlayer(fatherId);

        MpregBabyEntity baby = ModContent.MPREG_BABY.get().create(sl);
        if (baby != null) {
            baby.moveTo(mother.getX(), mother.getY(), mother.getZ(), mother.getYRot(), 0f);
            // A failing finalizeSpawn is ignored so the birth still goes ahead.
            try { baby.finalizeSpawn(sl, sl.getCurrentDifficultyAt(baby.blockPosition()), MobSpawnType.MOB_SUMMONED, null); }
            catch (Exception ignored) {}
            baby.setParents(fatherId, fatherName, mother.getUUID());
            // Start on the default owner command.
            baby.setOwnerCommand(0);
            // Stats are set before addFreshEntity so the baby joins the world already at full
            // inherited health.
            inheritMotherStats(baby, mother);
            sl.addFreshEntity(baby);
            // Skills are copied only after the baby is in the world, and only from an online
            // father; an offline father passes on none.
            if (fatherOnline != null) copyFatherSkills(baby, fatherOnline);
        }

        // The father's baby count only goes up if he is online.
        if (fatherOnline != null) MpregState.addBaby(fatherOnline, 1);
        MpregState.addBaby(mother, 1);
        // The pregnancy is cleared even if the baby entity could not be created.
        MpregState.clearPregnancy(mother);
        MpregState.broadcast(mother);

        sl.sendParticles(ParticleTypes.HEART, mother.getX(), mother.getY() + 1.0, mother.getZ(),
                12, 0.5, 0.6, 0.5, 0.02);
        sl.playSound(null, mother.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.4f);

        mother.displayClientMessage(Component.literal("§d[Mpreg] §fYou gave birth! A little body-double of §d"
                + (fatherName.isEmpty() ? "the father" : fatherName) + "§f now follows the father."), false);
        if (fatherOnline != null) {
            fatherOnline.displayClientMessage(Component.literal("§d[Mpreg] §f"
                    + mother.getGameProfile().getName() + " gave birth to your child!"), false);
        }
    }

    /** Inherit the mother's max health, attack damage, max spiritual health and spiritual health. */
    private static void inheritMotherStats(MpregBabyEntity baby, ServerPlayer mother) {
        setBase(baby, Attributes.MAX_HEALTH, mother.getMaxHealth());
        setBase(baby, Attributes.ATTACK_DAMAGE, mother.getAttributeValue(Attributes.ATTACK_DAMAGE));
        setBase(baby, TensuraAttributes.MAX_SPIRITUAL_HEALTH,
                attr(mother, TensuraAttributes.MAX_SPIRITUAL_HEALTH));
        // Set after the max-health change; otherwise health stays at the old maximum.
        baby.setHealth(baby.getMaxHealth());
        try {
            var mEx = TensuraStorages.getExistenceFrom(mother);
            var bEx = TensuraStorages.getExistenceFrom(baby);
            if (mEx != null && bEx != null) {
                bEx.setSpiritualHealth(mEx.getSpiritualHealth());
                bEx.markDirty();
            }
        } catch (Exception ignored) {}
    }

    /** Give the baby default instances of all of the father's learned skills (best-effort). */
    private static void copyFatherSkills(MpregBabyEntity baby, ServerPlayer father) {
        try {
            var babyStore = SkillAPI.getSkillsFrom(baby);
            var fatherStore = SkillAPI.getSkillsFrom(father);
            for (var inst : fatherStore.getLearnedSkills()) {
                try {
                    var sk = inst.getSkill();
                    babyStore.learnSkill(sk.createDefaultInstance(), sk.getChatDisplayName(false));
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }

    private static void setBase(MpregBabyEntity baby, Holder<Attribute> attr, double value) {
        AttributeInstance inst = baby.getAttribute(attr);
        // Non-positive values are ignored, so a missing mother attribute (reported as 0 by attr)
        // leaves the baby's default, e.g. 20 max health.
        if (inst != null && value > 0) inst.setBaseValue(value);
    }

    private static double attr(ServerPlayer p, Holder<Attribute> attr) {
        AttributeInstance inst = p.getAttribute(attr);
        return inst == null ? 0.0 : inst.getValue();
    }

    /** Dying ends an ongoing pregnancy. */
    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && MpregState.getLevel(p) > 0) {
            MpregState.clearPregnancy(p);
            MpregState.broadcast(p);
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joined)) return;
        // Passive effects are reapplied on every login.
        MpregState.applyPassive(joined);
        // Resend every currently-pregnant player's belly to the newcomer.
        for (ServerPlayer other : joined.server.getPlayerList().getPlayers()) {
            int lvl = MpregState.getLevel(other);
            // The newcomer's own state is skipped here and sent by the broadcast below.
            if (lvl > 0 && other != joined) {
                PacketDistributor.sendToPlayer(joined,
                        new MpregSyncPayload(other.getUUID(), lvl), new CustomPacketPayload[0]);
            }
        }
        MpregState.broadcast(joined);
    }
}
