/*
 * Drives the mod's energy mixin handlers by hand on live players of the test server. Each helper
 * asks Mixins.call for a handler by name and passes it the arguments the injection point would
 * get. It then either runs the Tensura method with what the handler returned or checks whether the
 * handler cancelled its callback. Players are created and taught skills with Game.run commands,
 * their pools are set with fill and read back with pools, and each test asserts on the aura and
 * magicule left over. The Chant Annulment nerf switch is turned off inside a try block and set
 * back on in finally, so later tests still see it enabled.
 */
package com.daltario.tensura_minesura.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;
import com.daltario.tensura_minesura.event.ChantAnnulmentNerfConfig;
import com.daltario.tensura_minesura.registry.magic.HolyMagics;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;
import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.storage.api.StorageHolder;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.MagicUtils;
import io.github.manasmods.tensura.ability.skill.extra.MultilayerBarrierSkill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Mixins on energy costs and gains: the nine circles, Heaven's Fool, Elf Mana Flow and Chant Annulment. */
class EnergyMixinsTest {

    /**
     * Finds a player logged in earlier by a login command; the name must match the one passed to
     * Game.run, or the lookup comes back null.
     */
    private static ServerPlayer player(String name) {
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    /**
     * Raises both maxima to 100000 before setting the pools, so the requested amounts are not held
     * down by a lower maximum. It returns the existence so the caller can read it back with pools.
     */
    private static IExistence fill(LivingEntity entity, double aura, double magicule) {
        EnergyHelper.setMaxAura(entity, 100_000);
        EnergyHelper.setMaxMagicule(entity, 100_000);
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setAura(aura);
        existence.setMagicule(magicule);
        return existence;
    }

    /** EnergyHelper.isOutOfEnergy(entity, aura, magicule) with the circle taxes applied to its arguments. */
    private static boolean payWithCircles(LivingEntity entity, double aura, double magicule) {
        // Each tax handler gets the original cost first, followed by the arguments of
        // isOutOfEnergy, and returns the cost to charge. Both taxed costs are then paid in one
        // isOutOfEnergy call, which returns true when the pools can't cover them.
        double a = (double) Mixins.call(CursedCircleCostMixin.class, EnergyHelper.class, "circles$taxAura", aura, entity, aura, magicule);
        double m = (double) Mixins.call(CursedCircleCostMixin.class, EnergyHelper.class, "circles$taxMana", magicule, entity, aura, magicule);
        return EnergyHelper.isOutOfEnergy(entity, a, m);
    }

    /** EnergyHelper.gainAura with Greed's boost applied to the amount. */
    private static void gainAuraWithGreed(LivingEntity entity, double amount) {
        // Mirrors a modified argument on gainAura: the boosted amount replaces the original before
        // the real gain runs.
        double boosted = (double) Mixins.call(GreedEpGainMixin.class, EnergyHelper.class, "greed$boostAura", amount, entity, amount, EnergyHelper.GainType.NORMAL);
        EnergyHelper.gainAura(entity, boosted, EnergyHelper.GainType.NORMAL);
    }

    /**
     * Aura comes first and magicule second, so assertions compare against List.of(aura, magicule).
     */
    private static List<Double> pools(IExistence e) {
        return List.of(e.getAura(), e.getMagicule());
    }

    @Test
    void nineCirclesRaiseCostsBoostGainsAndLockBarrierAndResists() {
        // Skills are learned once up front. For each case the circle is switched with
        // CurseState.setCircle and the pools are refilled, so each assertion sees only that
        // circle's charge.
        Game.run("login circcora", "learn cursed_intrinsic", "learn tensura:multilayer_barrier", "learn tensura:water_attack_resistance");
        ServerPlayer p = player("circcora");
        IExistence e = fill(p, 1000, 1000);
        CurseState.setCircle(p, 1);
        // At circle 1 the costs are charged unchanged: 1000 - 10 = 990 and 1000 - 5 = 995.
        assertFalse(payWithCircles(p, 10, 5));
        assertEquals(List.of(990.0, 995.0), pools(e), "circle 1: plain costs");

        CurseState.setCircle(p, 2);
        fill(p, 1000, 1000);
        assertFalse(payWithCircles(p, 10, 5));
        // 10 x 10 = 100 and 5 x 10 = 50, which leaves 900 and 950.
        assertEquals(List.of(900.0, 950.0), pools(e), "circle 2: costs x10");
        // 200 aura becomes 2000 against the 900 left, so isOutOfEnergy reports true, and the next
        // check shows neither pool moved.
        assertTrue(payWithCircles(p, 200, 0), "2000 aura is more than there is: nothing paid");
        assertEquals(List.of(900.0, 950.0), pools(e));

        CurseState.setCircle(p, 4);
        fill(p, 1000, 1000);
        // Circle 4 triples the cost, so 10 becomes 30, and Greed lifts the 100 aura gain to 150.
        // That gives 1000 - 30 + 150 = 1120, while magicule stays at 1000.
        assertFalse(payWithCircles(p, 10, 0));
        gainAuraWithGreed(p, 100);
        assertEquals(List.of(1120.0, 1000.0), pools(e), "circle 4: cost x3, gain x1.5");

        CurseState.setCircle(p, 9);
        fill(p, 1000, 1000);
        // Circle 9 stacks both multipliers, so a cost of 1 becomes 1 x 10 x 3 = 30 on each pool,
        // leaving 1000 - 30 = 970.
        assertFalse(payWithCircles(p, 1, 1));
        assertEquals(List.of(970.0, 970.0), pools(e), "circle 9 counts as every circle: x10 x3");

        // The skill instances are fetched once. The Wrath handlers take the skill, its instance
        // and the player, and only the circle changes between loop passes.
        ManasSkillInstance barrier = SkillAPI.getSkillsFrom(p).getSkill(ExtraSkills.MULTILAYER_BARRIER.get()).get();
        ManasSkillInstance resist = SkillAPI.getSkillsFrom(p).getSkill(ResistanceSkills.WATER_ATTACK_RESISTANCE.get()).get();
        for (int circle : new int[] {4, 5}) {
            CurseState.setCircle(p, circle);
            // Each pass gets a fresh cancellable callback, so a cancel made at circle 5 can't
            // carry over into another pass.
            CallbackInfo press = new CallbackInfo("onPressed", true);
            Mixins.call(WrathBarrierBlockMixin.class, MultilayerBarrierSkill.class, "wrath$blockBarrierUse",
                    barrier.getSkill(), barrier, p, 0, 0, press);
            CallbackInfoReturnable<Boolean> toggle = new CallbackInfoReturnable<>("canBeToggled", true);
            Mixins.call(WrathResistBlockMixin.class, ResistSkill.class, "wrath$blockResistToggle", resist.getSkill(), resist, p, toggle);
            // Emulates a cancellable injection. If the handler cancelled, its return value is what
            // canBeToggled would give; otherwise the resist skill's own answer stands.
            boolean toggles = toggle.isCancelled() ? toggle.getReturnValue() : ((ResistSkill) resist.getSkill()).canBeToggled(resist, p);
            // Circle 5 blocks both the barrier press and the resist toggle; circle 4 blocks
            // neither.
            assertEquals(circle == 5, press.isCancelled(), "circle " + circle + ": barrier press cancelled");
            assertEquals(circle != 5, toggles, "circle " + circle + ": resists toggle");
        }
    }

    @Test
    void heavensFoolPaysHalfAgainTheAura() {
        Game.run("login foolfay");
        ServerPlayer p = player("foolfay");
        // Before Heaven's Fool is learned, the handler hands back the 40 aura cost unchanged.
        double plain = (double) Mixins.call(HeavensExileCostMixin.class, EnergyHelper.class, "tensura_minesura$taxAuraCost", 40.0, p, 40.0, 10.0);
        assertEquals(40.0, plain);
        Game.run("learn heavens_fool");
        IExistence e = fill(p, 100, 100);
        // With Heaven's Fool the aura cost rises by half, from 40 to 60. The 10 magicule is only
        // passed along and is charged as is, so 100 - 60 = 40 aura and 100 - 10 = 90 magicule
        // remain.
        double taxed = (double) Mixins.call(HeavensExileCostMixin.class, EnergyHelper.class, "tensura_minesura$taxAuraCost", 40.0, p, 40.0, 10.0);
        assertFalse(EnergyHelper.isOutOfEnergy(p, taxed, 10.0));
        assertEquals(List.of(40.0, 90.0), pools(e), "60 aura paid, magicule untouched");
        // A zero aura cost comes back as 0.0, since half again of nothing is nothing.
        assertEquals(0.0, (double) Mixins.call(HeavensExileCostMixin.class, EnergyHelper.class, "tensura_minesura$taxAuraCost", 0.0, p, 0.0, 10.0));
    }

    /** A player as the game has it once ManasCore's mixins made every entity a StorageHolder. */
    private static final class HolderPlayer extends ServerPlayer implements StorageHolder {
        /**
         * Builds a server player in the overworld with a random id. It is not added to the player
         * list here, unlike the players the login command makes.
         */
        HolderPlayer() {
            super(Game.MAIN.server, Game.MAIN.server.overworld(), new GameProfile(UUID.randomUUID(), "elfholder"));
        }

        /**
         * Left empty, so a sync requested after storage writes on this player does nothing.
         */
        @Override
        public void manasCore$sync() {
        }
    }

    @Test
    void elfManaFlowTurnsAuraGainsIntoMagicule() {
        Game.run("login elfelin");
        ServerPlayer p = player("elfelin");
        IExistence e = fill(p, 100, 100);
        // Each call gets its own callback. Cancelled means the handler took over the aura gain
        // instead of letting gainAura add it.
        CallbackInfo plain = new CallbackInfo("gainAura", true);
        Mixins.call(ElfManaFlowMixin.class, EnergyHelper.class, "elf$redirectAuraToMagicule", p, 50.0, EnergyHelper.GainType.NORMAL, plain);
        assertFalse(plain.isCancelled(), "no Elf Mana Flow: aura gains stay aura");

        Game.run("learn elf_mana_flow");
        CallbackInfo gain = new CallbackInfo("gainAura", true);
        // With Elf Mana Flow the 50 aura gain is cancelled and credited to magicule instead: aura
        // stays at 100 and magicule goes from 100 to 150.
        Mixins.call(ElfManaFlowMixin.class, EnergyHelper.class, "elf$redirectAuraToMagicule", p, 50.0, EnergyHelper.GainType.NORMAL, gain);
        assertTrue(gain.isCancelled());
        assertEquals(List.of(100.0, 150.0), pools(e), "50 aura arrives as magicule");
        CallbackInfo nothing = new CallbackInfo("gainAura", true);
        Mixins.call(ElfManaFlowMixin.class, EnergyHelper.class, "elf$redirectAuraToMagicule", p, 0.0, EnergyHelper.GainType.NORMAL, nothing);
        assertFalse(nothing.isCancelled(), "a zero gain is left alone");
        CallbackInfo client = new CallbackInfo("gainAura", true);
        // Passes the client-side player from Minecraft.getInstance() rather than a server player.
        Mixins.call(ElfManaFlowMixin.class, EnergyHelper.class, "elf$redirectAuraToMagicule", Minecraft.getInstance().player, 50.0, EnergyHelper.GainType.NORMAL, client);
        assertFalse(client.isCancelled(), "the client's copy is left alone");

        // Direct aura raises through the storage: up is converted, down is kept.
        HolderPlayer holder = new HolderPlayer();
        // The holder is never logged in, so Elf Mana Flow is learned through the skill registry by
        // its id instead of a learn command.
        SkillAPI.getSkillsFrom(holder).learnSkill(SkillAPI.getSkillRegistry().get(com.daltario.tensura_minesura.ModContent.ELF_MANA_FLOW.getId()));
        IExistence he = fill(holder, 100, 100);
        ExistenceStorage storage = TensuraStorages.getExistenceStorage(holder);
        CallbackInfo raise = new CallbackInfo("setAura", true);
        // Setting aura from 100 to 130 is a raise of 30. The set is cancelled, aura stays at 100,
        // and the 30 lands on magicule: 100 + 30 = 130.
        Mixins.call(ElfManaFlowStorageMixin.class, ExistenceStorage.class, "elf$redirectDirectAuraGain", storage, 130.0, raise);
        assertTrue(raise.isCancelled());
        assertEquals(List.of(100.0, 130.0), pools(he));
        CallbackInfo lower = new CallbackInfo("setAura", true);
        // 60 is below the current 100, so this is a spend, and the handler lets setAura go ahead.
        Mixins.call(ElfManaFlowStorageMixin.class, ExistenceStorage.class, "elf$redirectDirectAuraGain", storage, 60.0, lower);
        assertFalse(lower.isCancelled(), "spending aura is not touched");
    }

    /** MagicUtils.hasChantAnnulment with its Equivalence head check and the redirected toggle check. */
    private static boolean hasChantAnnulment(LivingEntity entity) {
        // Emulates the head injection on hasChantAnnulment. An Equivalence holder cancels with
        // true straight away; only otherwise does the redirected toggle check run with the
        // registered Chant Annulment skill.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("hasChantAnnulment", true);
        Mixins.call(ChantAnnulmentMixin.class, MagicUtils.class, "tensura_minesura$equivalenceClap", entity, cir);
        if (cir.isCancelled()) return cir.getReturnValue();
        ManasSkill skill = SkillAPI.getSkillRegistry().get(MagicUtils.CHANT_ANNULMENT);
        // A missing registry entry counts as not having Chant Annulment.
        return skill != null && (boolean) Mixins.call(ChantAnnulmentMixin.class, MagicUtils.class,
                "tensura_minesura$noChantAnnulmentInstaCast", entity, skill);
    }

    private static float castMultiplier(TensuraSkill skill, LivingEntity entity) {
        // Passes 1.0F as the cost, so the returned float is the multiplier itself; the instance is
        // a default one and the last argument is 0.
        ManasSkillInstance instance = skill.createDefaultInstance();
        return (float) Mixins.call(ChantAnnulmentCostMixin.class, TensuraSkill.class, "tensura_minesura$taxChantAnnulmentCast",
                skill, 1.0F, entity, instance, 0);
    }

    @Test
    void chantAnnulmentNoLongerCastsInstantlyButRaisesMagicCosts() {
        // Chant Annulment is learned and toggled on by command before any check runs.
        Game.run("login chantcyd", "learn tensura:chant_annulment", "toggle tensura:chant_annulment");
        ServerPlayer p = player("chantcyd");
        TensuraSkill magic = HolyMagics.RADIANT_CHAINS.get();
        TensuraSkill notMagic = UniqueSkills.WONDER_BORN.get();
        assertTrue(SkillUtils.isSkillToggled(p, ExtraSkills.CHANT_ANNULMENT.get()));
        assertFalse(hasChantAnnulment(p), "toggled Chant Annulment gives no instant cast");
        // With the skill toggled on and the nerf enabled, magic costs 1.0 x 1.2.
        assertEquals(1.2F, castMultiplier(magic, p), 1e-6);
        assertEquals(1.0F, castMultiplier(notMagic, p), "only magic costs more");

        // Turning the nerf off restores Tensura's behaviour: the toggle grants instant casting
        // again and the cost multiplier falls back to 1.0.
        ChantAnnulmentNerfConfig.ENABLED.set(false);
        try {
            assertTrue(hasChantAnnulment(p), "nerf off: the toggle counts again");
            assertEquals(1.0F, castMultiplier(magic, p));
        } finally {
            ChantAnnulmentNerfConfig.ENABLED.set(true);
        }

        // The same toggle command switches the skill back off.
        Game.run("toggle tensura:chant_annulment");
        assertEquals(1.0F, castMultiplier(magic, p), "toggled off: no tax");
        // A second player holds Equivalence but not Chant Annulment, so a true result can only
        // come from the head check.
        Game.run("login chantcora", "learn equivalence");
        assertTrue(hasChantAnnulment(player("chantcora")), "Equivalence holders count as having it");
    }
}
