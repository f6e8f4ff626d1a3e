package com.daltario.tensura_minesura.ability.skill.unique.greedysaint;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Greedy Saint - UNIQUE. An emerald bank that doubles as a death ward:
 *
 * <ul>
 *   <li><b>Mode 0 (Offering)</b>: consumes all emeralds / emerald blocks in the
 *       inventory and banks them; grants mastery progress.</li>
 *   <li><b>Mode 1 (Golden Greed)</b>: golden buffs + a slow bank drain. Slower
 *       drain with mastery.</li>
 *   <li><b>Cheat death</b>: while the skill is toggled ON, death spends
 *       500 banked emeralds to revive you with at least 30% HP.</li>
 * </ul>
 *
 * The bank is kept in {@link GreedyBank} as the player's own persistent NBT.
 */
public class GreedySaintSkill extends Skill {
    /**
     * A revive needs at least this many banked emeralds and deducts exactly this amount; there is
     * no partial payment.
     */
    public static final int REVIVE_COST = 500;
    public static final int REVIVE_COOLDOWN = 12_000;

    /** Consume one emerald per second while boosting. */
    private static final int BOOST_DRAIN_TICKS = 20;
    /**
     * Mastery halves the drain: 20 ticks costs 60 emeralds a minute, and 40 ticks costs 30.
     */
    private static final int BOOST_DRAIN_TICKS_MASTERED = 40; // every 2 seconds
    /** Each Emerald Block is worth this many emeralds. */
    private static final int EMERALD_BLOCK_VALUE = 9;

    public GreedySaintSkill() {
        super(SkillType.UNIQUE);
    }

    /** Revive is available only while toggled ON. */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        // Always togglable. onDeath checks the toggled state before spending emeralds on a revive.
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player p && !entity.level().isClientSide())
            p.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.revive_on")
                    .withStyle(net.minecraft.ChatFormatting.GREEN), true);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player p && !entity.level().isClientSide())
            p.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.revive_off")
                    .withStyle(net.minecraft.ChatFormatting.GRAY), true);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean shifting) {
        // There are only two modes, so shifting is ignored and any value other than 0 wraps to 0.
        return mode == 0 ? 1 : 0; // Offering ↔ Golden Greed
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return mode == 1 ? "greedy_saint.golden_greed" : "greedy_saint.offering";
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        // Bank and inventory changes happen only on the server, and only for players.
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;

        if (mode == 0) {
            deposit(instance, player);
        } else {
            toggleBoost(player);
        }
    }

    /**
     * Consume all Emeralds / Emerald Blocks in the inventory, add their value to the bank.
     */
    private void deposit(ManasSkillInstance instance, Player player) {
        int gained = 0;

        // Scan the entire inventory (all slots + offhand)
        List<ItemStack> allSlots = new ArrayList<>(player.getInventory().items);
        allSlots.addAll(player.getInventory().offhand);

        for (ItemStack stack : allSlots) {
            if (stack.isEmpty()) continue;
            if (stack.is(Items.EMERALD)) {
                gained += stack.getCount();
                stack.setCount(0);
            } else if (stack.is(Items.EMERALD_BLOCK)) {
                // Blocks are worth nine each, so 3 blocks plus 5 emeralds banks 32.
                gained += stack.getCount() * EMERALD_BLOCK_VALUE;
                stack.setCount(0);
            }
        }

        // If nothing was consumed, the bank and mastery stay unchanged.
        if (gained <= 0) {
            player.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.no_emeralds")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        GreedyBank.addBank(player, gained);
        player.getInventory().setChanged();

        // Offering is "using" the skill - it levels.
        instance.addMasteryPoint(player);

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.6F);
        player.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.deposited",
                gained, GreedyBank.getBank(player)).withStyle(net.minecraft.ChatFormatting.GREEN), false);
    }

    private void toggleBoost(Player player) {
        if (GreedyBank.isBoostActive(player)) {
            GreedyBank.setBoostActive(player, false);
            player.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.boost_off")
                    .withStyle(net.minecraft.ChatFormatting.GRAY), true);
        } else {
            if (GreedyBank.getBank(player) <= 0) {
                player.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.boost_empty")
                        .withStyle(net.minecraft.ChatFormatting.RED), true);
                return;
            }
            GreedyBank.setBoostActive(player, true);
            player.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.boost_on")
                    .withStyle(net.minecraft.ChatFormatting.GREEN), true);
        }
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof Player player)) return;
        // Drain and buffs run only while the boost flag is set.
        if (!GreedyBank.isBoostActive(player)) return;

        // An empty bank switches the boost off, and the short-lived buffs then expire on their
        // own.
        if (GreedyBank.getBank(player) <= 0) {
            GreedyBank.setBoostActive(player, false);
            player.displayClientMessage(Component.translatable("tensura_minesura.message.greedy_saint.boost_empty")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }

        applyBoostEffects(player);

        int drainTicks = instance.isMastered(player) ? BOOST_DRAIN_TICKS_MASTERED : BOOST_DRAIN_TICKS;
        long gameTime = player.level().getGameTime();
        // lastDrain lives in the skill instance tag and defaults to 0, so the first boosted tick
        // drains at once.
        long lastDrain = instance.getOrCreateTag().getLong("lastDrain");
        if (gameTime - lastDrain >= drainTicks) {
            // The time is stamped before draining, so the next emerald is taken a full interval
            // later.
            instance.getOrCreateTag().putLong("lastDrain", gameTime);
            instance.markDirty();
            GreedyBank.addBank(player, -1);
            instance.addMasteryPoint(player); // level from using the boost
        }
    }

    /**
     * Re-apply the golden buffs only when they are near expiry, without
     * particles. Short refreshed durations let the effects lapse naturally
     * once the boost ends.
     */
    private void applyBoostEffects(Player player) {
        addOrRefresh(player, MobEffects.DAMAGE_BOOST, 0);
        addOrRefresh(player, MobEffects.MOVEMENT_SPEED, 0);
        addOrRefresh(player, MobEffects.DAMAGE_RESISTANCE, 0);
        addOrRefresh(player, MobEffects.REGENERATION, 0);
    }

    private void addOrRefresh(Player player, Holder<MobEffect> effect, int amplifier) {
        // Refreshes only when 20 or fewer ticks remain, resetting to 60. Buffs therefore outlast
        // the boost by at most 3 seconds.
        if (!player.hasEffect(effect) || player.getEffect(effect).getDuration() <= 20) {
            player.addEffect(new MobEffectInstance(effect, 60, amplifier, false, false, true));
        }
    }

    /**
     * Void, /kill and still-alive cases are handled first; then, if the skill
     * is ON and the player has enough banked emeralds, 500 emeralds are spent
     * to bring them back.
     */
    public boolean onDeath(ManasSkillInstance instance, LivingEntity entity, DamageSource source) {
        // Fell out of the world.
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) return true;

        // /kill (and other "generic kill") damage.
        if (source.is(DamageTypes.GENERIC_KILL)) return true;

        // An entity that is already alive again needs no revive.
        if (entity.isAlive()) return true;

        // ── Cheat death below ──

        // Only attempt revive if the skill is ON and can afford it.
        if (!instance.isToggled()) return true;

        if (entity instanceof Player player) {
            int bank = GreedyBank.getBank(player);
            if (bank < REVIVE_COST) return true; // can't afford
            // (Note: the revive is not gated by the skill cooldown.)

            // Pay the price.
            GreedyBank.addBank(player, -REVIVE_COST);

            // Revive with at least 30% HP.
            float reviveHP = entity.getMaxHealth() * 0.3f;
            // Health is never lowered: with a max of 20 the player gets at least 6 HP, and a
            // higher current value is kept.
            entity.setHealth(Math.max(entity.getHealth(), reviveHP));

            // Brief invulnerability to prevent chain death.
            entity.invulnerableTime = Math.max(60, entity.invulnerableTime);

            // Strip all harmful effects.
            TensuraMobEffect.removePredicateEffect(entity,
                    h -> h.value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL);

            // Reset effect storage and restore at least 30% magicule and aura.
            TensuraStorages.resetEffect(entity);
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            // The same 30% floor applies to energy, so a max magicule of 1000 leaves at least 300
            // after the revive.
            existence.setMagicule(Math.max(existence.getMagicule(), EnergyHelper.getMaxMagicule(entity) * 0.3));
            existence.setAura(Math.max(existence.getAura(), EnergyHelper.getMaxAura(entity) * 0.3));
            existence.markDirty();

            // Revive also grants mastery progress.
            instance.addMasteryPoint(entity);
            // Starts a 600-tick cooldown at index 0 only if none is running, so an existing
            // cooldown keeps its remaining time.
            if (!instance.onCoolDown(0)) {
                instance.setCoolDown(600, 0);
            }

            // Spectacular revive visuals + sound
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.TOTEM_USE, ABILITY_SOUND, 1f, 1f);
            // Particles can only be broadcast from a server level.
            if (entity.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING,
                        entity.getX(), entity.getY() + 1, entity.getZ(), 30, 0.5, 0.5, 0.5, 0.1);
                sl.sendParticles(ParticleTypes.FLASH,
                        entity.getX(), entity.getY() + 1, entity.getZ(), 3, 0, 0, 0, 0);
            }

            if (entity instanceof Player p) {
                p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                        "§6[Greedy Saint] §eThe price of life: §c-500 emeralds§e. §7Remaining: §a"
                                + GreedyBank.getBank(p)), false);
            }
            // This is the only path that returns false and cancels the death. Every other path
            // returns true and lets the death proceed.
            return false;
        }

        return true;
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity instanceof Player player && !entity.level().isClientSide()) {
            // Clears only the boost flag, so the banked emeralds stay in persistent NBT.
            GreedyBank.setBoostActive(player, false);
        }
    }
}
