/*
 * Checks the mod's skill mixins by calling each injection handler through Mixins.call with a
 * hand-built Mixin callback object, then checking the outcome in game state. For a head injection
 * the helper reads the callback afterwards: if the handler cancelled it, its return value is the
 * answer; otherwise the real Tensura or ManasCore method runs. For an injection at the end of a
 * method, the helper runs the real method first and then the handler. Each test logs in its own
 * player through Game.run and then checks learning progress, effects, mastery or persisted data.
 */
package com.daltario.tensura_minesura.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltario.tensura_minesura.Game;
import com.daltario.tensura_minesura.ability.skill.extra.AuraBulwarkSkill;
import com.daltario.tensura_minesura.ability.skill.unique.nephilim.NephilimSkill;
import com.daltario.tensura_minesura.feature.classsystem.ClassDefinition;
import com.daltario.tensura_minesura.feature.classsystem.ClassState;
import com.daltario.tensura_minesura.feature.trial.TrueNameTrial;
import com.daltario.tensura_minesura.registry.effect.ModEffects;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.extra.BlackFlameSkill;
import io.github.manasmods.tensura.ability.skill.extra.MultilayerBarrierSkill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Mixins on skills: learning locks, Black Flame, resist toggles, Multilayer Barrier, mastery and the Reset Scroll. */
class SkillMixinsTest {

    /**
     * Looks the player up by name on the shared test server, so a test can only call this after
     * its own "login" command has created that player.
     */
    private static ServerPlayer player(String name) {
        return Game.MAIN.server.getPlayerList().getPlayerByName(name);
    }

    /**
     * Throws if the entity has not learned the skill, so a missing "learn" step fails the test
     * here rather than later.
     */
    private static ManasSkillInstance skill(LivingEntity entity, ManasSkill skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).orElseThrow();
    }

    /** TensuraSkill.learnMode with the given learnMode head-injection applied: what it answers. */
    private static boolean learnMode(Class<?> mixin, String handler, ManasSkillInstance instance, LivingEntity entity) {
        // The cast holds for the skills these tests pass in, which are Tensura's melee arts.
        TensuraSkill skill = (TensuraSkill) instance.getSkill();
        // The second argument makes the callback cancellable, which the handler needs in order to
        // cancel learnMode and set its own answer.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("learnMode", true);
        // The trailing arguments are the learnMode parameters; 5.0 is the amount learned per call,
        // which is why an unblocked call shows up below as 5.0 progress.
        Mixins.call(mixin, TensuraSkill.class, handler, skill, instance, entity, 0, 5.0, false, cir);
        // A cancelled callback stands in for the whole method, so the real learnMode only runs
        // when the handler let it through.
        return cir.isCancelled() ? cir.getReturnValue() : skill.learnMode(instance, entity, 0, 5.0, false);
    }

    /**
     * Sums every value in the instance's tag as a double, giving the total learning progress
     * without depending on which key learnMode writes; CompoundTag.getDouble reads non-numeric
     * entries as 0.
     */
    private static double progress(ManasSkillInstance instance) {
        CompoundTag tag = instance.getOrCreateTag();
        return tag.getAllKeys().stream().mapToDouble(tag::getDouble).sum();
    }

    @Test
    void classExclusiveSkillsLearnOnlyForTheirClass() {
        // Both skills are learned up front so skill() can find them; Ogre Sword Guillotine is the
        // class-locked art and Heavy Slash the open one.
        Game.run("login clsbo", "learn tensura:ogre_sword_guillotine", "learn tensura:heavy_slash");
        ServerPlayer p = player("clsbo");
        ManasSkillInstance guillotine = skill(p, MeleeArts.OGRE_SWORD_GUILLOTINE.get());
        ManasSkillInstance heavySlash = skill(p, MeleeArts.HEAVY_SLASH.get());
        // The call reports true even when learning is blocked, so only the zero progress on the
        // next line shows that the lock took effect.
        assertTrue(learnMode(ClassExclusiveSkillMixin.class, "classLock$blockLearning", guillotine, p));
        assertEquals(0.0, progress(guillotine), "not a Berserker: the mode learns nothing");
        assertTrue(learnMode(ClassExclusiveSkillMixin.class, "classLock$blockLearning", heavySlash, p));
        assertEquals(5.0, progress(heavySlash), "open skills learn for anyone");
        // With the Berserker class set, the same handler lets the real learnMode run and the
        // progress rises from 0 to 5.0.
        ClassState.set(p, ClassDefinition.BERSERKER);
        assertTrue(learnMode(ClassExclusiveSkillMixin.class, "classLock$blockLearning", guillotine, p));
        assertEquals(5.0, progress(guillotine), "a Berserker learns it");
        // Clears the class so the change stays inside this test.
        ClassState.reset(p);
    }

    @Test
    void duelistsLearnNoModes() {
        Game.run("login duelda", "login dueldo", "learn tensura:heavy_slash");
        ServerPlayer dueldo = player("dueldo");
        // Operator rights let dueldo run the /duel arena commands that follow.
        Game.MAIN.server.getPlayerList().op(dueldo.getGameProfile());
        // The first corner, spawn and safe zone are taken from dueldo's position at this point,
        // before the move below.
        Game.run("/duel arena create p8_arena", "/duel arena setpos1 p8_arena", "/duel arena setspawn1 p8_arena",
                "/duel arena setsafezone1 p8_arena");
        // Moving dueldo to (10.5, 65, 10.5) gives the second corner, spawn and safe zone a
        // different position from the first.
        dueldo.moveTo(10.5, 65, 10.5, 0, 0);
        // The challenge is sent by dueldo; the commands after "as duelda" are run as the
        // challenged player, who accepts.
        Game.run("/duel arena setpos2 p8_arena", "/duel arena setspawn2 p8_arena", "/duel arena setsafezone2 p8_arena",
                "/duel challenge duelda p8_arena", "as duelda", "/duel accept");
        ManasSkillInstance heavySlash = skill(dueldo, MeleeArts.HEAVY_SLASH.get());
        // Confirms the duel is running before the block is checked, so zero progress below comes
        // from the duel and not from a failed setup.
        assertTrue(com.daltario.tensura_minesura.feature.duel.DuelManager.isInDuel(dueldo.getUUID()), "the duel started");
        assertTrue(learnMode(DuelLearningBlockMixin.class, "duel$blockLearning", heavySlash, dueldo));
        assertEquals(0.0, progress(heavySlash), "no learning in a duel");
        // Forfeiting ends the duel, which the next assertion checks before learning is tried
        // again.
        Game.run("as dueldo", "/duel forfeit");
        assertFalse(com.daltario.tensura_minesura.feature.duel.DuelManager.isInDuel(dueldo.getUUID()));
        assertTrue(learnMode(DuelLearningBlockMixin.class, "duel$blockLearning", heavySlash, dueldo));
        assertEquals(5.0, progress(heavySlash), "learning again after the duel");
        // Deletes the arena so its name can be created again on a later run.
        Game.run("as dueldo", "/duel arena delete p8_arena");
    }

    /** BlackFlameSkill.onTouchEntity, with the Antiheal injection at its end (reached on a successful touch). */
    private static void touch(ServerPlayer attacker, LivingEntity target) {
        // Throws if the attacker has not learned Black Flame.
        ManasSkillInstance flame = skill(attacker, ExtraSkills.BLACK_FLAME.get());
        BlackFlameSkill skill = (BlackFlameSkill) flame.getSkill();
        // The damage amount is wrapped in a Changeable, which the skill and the handler both
        // receive.
        Changeable<Float> amount = Changeable.of(4.0F);
        // The handler is called only when onTouchEntity returns true, mirroring an injection point
        // that is reached only when the touch succeeds.
        if (skill.onTouchEntity(flame, attacker, target, attacker.damageSources().playerAttack(attacker), amount)) {
            // The callback is built cancellable with a preset return value of true, matching what
            // onTouchEntity had just returned.
            Mixins.call(BlackFlameAntihealMixin.class, BlackFlameSkill.class, "tensura_minesura$antihealOnMasteredCoating",
                    skill, flame, attacker, target, attacker.damageSources().playerAttack(attacker), amount,
                    new CallbackInfoReturnable<Boolean>("onTouchEntity", true, true));
        }
    }

    @Test
    void masteredBlackFlameCoatingGivesAntiheal() {
        Game.run("login flamefe", "login flamefo", "learn tensura:black_flame");
        ServerPlayer fo = player("flamefo");
        ServerPlayer fe = player("flamefe");
        // With the coating not yet toggled on, the touch does not succeed and the handler is never
        // reached.
        touch(fo, fe);
        assertFalse(fe.hasEffect(ModEffects.ANTIHEAL), "coating off: no touch");
        // Toggling Black Flame turns the coating on, so the next touch succeeds and sets the
        // target on fire.
        Game.run("toggle tensura:black_flame");
        touch(fo, fe);
        assertTrue(fe.isOnFire());
        assertFalse(fe.hasEffect(ModEffects.ANTIHEAL), "not mastered: fire only");
        // A mastery of 1,000,000 is set so the skill counts as mastered, which is what the
        // Antiheal handler checks for.
        skill(fo, ExtraSkills.BLACK_FLAME.get()).setMastery(1_000_000);
        touch(fo, fe);
        // Antiheal is applied for 600 ticks on a mastered touch.
        assertEquals(600, fe.getEffect(ModEffects.ANTIHEAL).getDuration());
    }

    private static boolean canToggle(ResistSkill skill, LivingEntity entity) {
        // A fresh default instance is enough here because the handler decides from the entity's
        // race, not from the instance.
        ManasSkillInstance instance = skill.createDefaultInstance();
        // A cancellable callback lets the handler cancel canBeToggled and set false; when it
        // leaves the callback alone, the real canBeToggled gives the answer.
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("canBeToggled", true);
        Mixins.call(MajinHolyLightResistBlockMixin.class, ResistSkill.class, "majin$blockHolyLightResist", skill, instance, entity, cir);
        return cir.isCancelled() ? cir.getReturnValue() : skill.canBeToggled(instance, entity);
    }

    @Test
    void majinCannotToggleHolyOrLightResistances() {
        Game.run("login majinmo");
        ServerPlayer p = player("majinmo");
        // Before a race is set, the Holy resistance toggles like any other.
        assertTrue(canToggle(ResistanceSkills.HOLY_ATTACK_RESISTANCE.get(), p), "no race: toggles");
        // Jiangshi is one of the mod's Majin races; after this every Holy and Light resistance and
        // nullification must refuse to toggle.
        Game.run("race jiangshi");
        for (ResistSkill blocked : List.of(ResistanceSkills.HOLY_ATTACK_RESISTANCE.get(), ResistanceSkills.LIGHT_ATTACK_RESISTANCE.get(),
                ResistanceSkills.HOLY_ATTACK_NULLIFICATION.get(), ResistanceSkills.LIGHT_ATTACK_NULLIFICATION.get()))
            assertFalse(canToggle(blocked, p), String.valueOf(blocked.getRegistryName()));
        // The block is limited to Holy and Light, so Water Attack Resistance still toggles.
        assertTrue(canToggle(ResistanceSkills.WATER_ATTACK_RESISTANCE.get(), p), "other resistances still toggle");
    }

    /** A press of Multilayer Barrier with the given head injection: whether the press goes through. */
    private static boolean press(Class<?> mixin, String handler, LivingEntity entity) {
        MultilayerBarrierSkill barrier = ExtraSkills.MULTILAYER_BARRIER.get();
        // A void-returning method uses a plain cancellable CallbackInfo; a press counts as going
        // through only when the handler did not cancel it.
        CallbackInfo ci = new CallbackInfo("onPressed", true);
        // Each call builds a fresh default Barrier instance; the two zeros are the remaining
        // onPressed arguments.
        Mixins.call(mixin, MultilayerBarrierSkill.class, handler, barrier, barrier.createDefaultInstance(), entity, 0, 0, ci);
        return !ci.isCancelled();
    }

    @Test
    void multilayerBarrierBreaksTheBulwarkAndIsBlockedNearRaidBosses() {
        Game.run("login barrba");
        ServerPlayer p = player("barrba");
        // Gives the player a 40-point bulwark so the press below has one to break.
        AuraBulwarkSkill.setBulwark(p, 40F);
        // Sneaking is the case in which the Barrier press leaves the bulwark in place.
        p.setShiftKeyDown(true);
        assertTrue(press(MultilayerBarrierExclusiveMixin.class, "minesura$dropAuraBulwark", p));
        assertTrue(AuraBulwarkSkill.hasBulwark(p), "sneaking keeps the bulwark");
        // Without sneaking, the handler removes the bulwark but does not cancel the press itself.
        p.setShiftKeyDown(false);
        assertTrue(press(MultilayerBarrierExclusiveMixin.class, "minesura$dropAuraBulwark", p), "the press itself goes on");
        assertFalse(AuraBulwarkSkill.hasBulwark(p), "the bulwark breaks");

        // With no raid boss spawned yet, the raid-boss handler lets the press through.
        assertTrue(press(RaidBossBarrierBlockMixin.class, "raidboss$blockBarrierUse", p), "no raid boss around");
        // The boss is spawned at x 1000.5 while the player stands at x 0.5, exactly 1000 blocks
        // away.
        Game.run("spawn raid_greater_daemon 1000.5 65 0.5");
        Entity boss = Game.MAIN.server.overworld().getAllEntities().stream()
                .filter(e -> e instanceof com.daltario.tensura_minesura.feature.raidboss.RaidGreaterDaemonEntity).findFirst().orElseThrow();
        assertTrue(press(RaidBossBarrierBlockMixin.class, "raidboss$blockBarrierUse", p), "1000 blocks away is out of reach");
        // At x 800.5 the player is 200 blocks from the boss, inside the 300-block reach, so the
        // press is cancelled.
        p.moveTo(800.5, 65, 0.5, 0, 0);
        assertFalse(press(RaidBossBarrierBlockMixin.class, "raidboss$blockBarrierUse", p), "within 300 blocks: ignored");
        // Removing the boss and moving the player back to the origin keep this setup from reaching
        // other tests.
        boss.discard();
        p.moveTo(0.5, 65, 0.5, 0, 0);
    }

    /** ManasSkillInstance.addMasteryPoint with the Soul Knowledge bonus added at its end. */
    private static double addMastery(ManasSkillInstance instance, LivingEntity trainer) {
        // The real addMasteryPoint runs first and then the handler, as an injection at the
        // method's end would run.
        instance.addMasteryPoint(trainer);
        // The CallbackInfo is not cancellable, since the handler only adds points after the real
        // method.
        Mixins.call(NephilimSoulKnowledgeMixin.class, ManasSkillInstance.class, "minesura$soulKnowledgeFlat", instance, trainer, new CallbackInfo("addMasteryPoint", false));
        return instance.getMastery();
    }

    @Test
    void nephilimGainExtraMasteryBySoulEssence() {
        Game.run("login nephna", "learn tensura:heavy_slash");
        ServerPlayer p = player("nephna");
        ManasSkillInstance slash = skill(p, MeleeArts.HEAVY_SLASH.get());
        // Without Nephilim only the base point is added, taking the mastery from 0 to 1.
        assertEquals(1.0, addMastery(slash, p), "no Nephilim: one point");
        Game.run("learn nephilim");
        // Mastery builds on the previous call: 1 + 1 base + 5 bonus at 0 Soul Essence = 7.
        assertEquals(7.0, addMastery(slash, p), "Nephilim at 0 Soul Essence: +1 +5");
        NephilimSkill.setSE(p, 1500);
        // 7 + 1 + 8.5 = 16.5, so 1500 Soul Essence raises the flat bonus from 5 to 8.5.
        assertEquals(16.5, addMastery(slash, p), "1500 Soul Essence: +1 +8.5");
        NephilimSkill.setSE(p, 9000);
        // 16.5 + 1 + 12 = 29.5; 9000 Soul Essence gets only the +12 cap.
        assertEquals(29.5, addMastery(slash, p), "capped at +12");
        // Three below the maximum, the 1 + 12 that the next call would add goes past it, so the
        // result must be clamped to getMaxMastery().
        slash.setMastery(slash.getMaxMastery() - 3);
        assertEquals(slash.getMaxMastery(), addMastery(slash, p), "never past the maximum");
    }

    @Test
    void resetScrollAlsoClearsMinesuraProgress() {
        Game.run("login resetra", "learn wonder_born");
        ServerPlayer p = player("resetra");
        // The tag holds every Minesura progress flag plus one key of another mod, which has to
        // survive the reset.
        CompoundTag persisted = new CompoundTag();
        for (String flag : List.of("MinesuraTrueNameDone", "MinesuraIfritSlain", "MinesuraSilverAppleEaten",
                "MinesuraOtherworlderSlain", "MinesuraManaDrained", "KeptByOthers")) persisted.putBoolean(flag, true);
        persisted.putInt("MinesuraDubiousFoodEaten", 3);
        // The flags are stored under Player.PERSISTED_NBT_TAG in the player's persistent data,
        // where the reset looks for them.
        p.getPersistentData().put(Player.PERSISTED_NBT_TAG, persisted);
        assertTrue(TrueNameTrial.hasDone(p));

        // Tensura's reset runs first and the handler after it, as with an injection at the end of
        // resetEverything.
        ResetScrollItem.resetEverything(p);
        Mixins.call(ResetScrollMixin.class, ResetScrollItem.class, "tensura_minesura$clearMinesuraProgress", p, new CallbackInfo("resetEverything", false));
        // Wonder Born is gone, which shows that Tensura's own reset still ran.
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(UniqueSkills.WONDER_BORN.get()).isEmpty(), "Tensura's own reset");
        assertFalse(TrueNameTrial.hasDone(p));
        // Only the other mod's key remains, so the handler removed every key written by this mod
        // and left the rest alone.
        assertEquals(List.of("KeptByOthers"), List.copyOf(p.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG).getAllKeys()));
    }
}
