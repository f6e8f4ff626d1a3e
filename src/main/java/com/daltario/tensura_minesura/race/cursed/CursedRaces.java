/*
 * Defines a one-way chain of cursed races: an entry race at circle 1, circle races 2 through 8,
 * Treachery at circle 9, and BlessedRace after it. Each circle race reads its stats and its
 * evolution EP threshold from its own tier in CursedRacesConfig and names exactly one next race.
 * Setting a circle race on a player grants the cursed intrinsic and records the circle number in
 * CurseState. Setting BlessedRace asks the server to revoke that intrinsic by command, clears
 * Blessed persistent-data keys, grants BLESSED_ONE and resets magicule and aura to the configured
 * minimums.
 */
package com.daltario.tensura_minesura.race.cursed;

import com.daltario.tensura_minesura.ModContent;
import com.daltario.tensura_minesura.ability.skill.intrinsic.cursed.CurseState;
import com.daltario.tensura_minesura.core.ConfigSafety;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The nine Cursed Race sin-circles plus post-Treachery races.
 *
 * <p>Every Cursed race grants {@code tensura_minesura:cursed_intrinsic} on set (see
 * {@link #grantSkill}) and records its circle in {@link CurseState}.
 */
public final class CursedRaces {
    /**
     * Only static members and nested race classes live here, so the holder itself is never
     * instantiated.
     */
    private CursedRaces() {}

    /**
     * Any exception from learnSkill is swallowed, so a failed grant never stops the race change
     * that called it. Callers carry on with their next step, such as recording the circle or
     * resetting stats, even when the skill was not learned.
     */
    private static void grantSkill(Player player, ManasSkill skill) {
        try {
            SkillHelper.learnSkill(player, skill);
        } catch (Exception ignored) {
        }
    }

    /**
     * Non-player entities return here with neither the skill nor a circle recorded, although
     * getIntrinsicSkills still lists the cursed intrinsic for them. For players the skill is
     * granted before the circle is written, and the circle is written even if that grant failed
     * inside grantSkill.
     */
    private static void enterCircle(LivingEntity living, int circle) {
        if (!(living instanceof Player player)) return;
        grantSkill(player, ModContent.CURSED_INTRINSIC.get());
        CurseState.setCircle(player, circle);
    }

    /**
     * Builds a RaceConfig.Default whose twelve getters each read one field of the given tier
     * through ConfigSafety.get, passing the shared SPEC with it. Nothing is cached, so every
     * getter call looks the value up again instead of keeping the value seen when the race class
     * loaded.
     */
    private static RaceConfig.Default tierConfig(CursedRacesConfig.Tier t) {
        ModConfigSpec spec = CursedRacesConfig.SPEC;
        return new RaceConfig.Default() {
            public double getMinAura() { return ConfigSafety.get(spec, t.minAura); }
            public double getMaxAura() { return ConfigSafety.get(spec, t.maxAura); }
            public double getMinMagicule() { return ConfigSafety.get(spec, t.minMagicule); }
            public double getMaxMagicule() { return ConfigSafety.get(spec, t.maxMagicule); }
            public double getSize() { return ConfigSafety.get(spec, t.size); }
            public double getMaxHealth() { return ConfigSafety.get(spec, t.maxHealth); }
            public double getMaxSpiritualHealth() { return ConfigSafety.get(spec, t.maxSpiritualHealth); }
            public double getAttack() { return ConfigSafety.get(spec, t.attack); }
            public double getAttackSpeed() { return ConfigSafety.get(spec, t.attackSpeed); }
            public double getKnockbackResistance() { return ConfigSafety.get(spec, t.knockbackResistance); }
            public double getMovementSpeed() { return ConfigSafety.get(spec, t.movementSpeed); }
            public double getSwimSpeed() { return ConfigSafety.get(spec, t.swimSpeed); }
        };
    }

    // =========================== Entry race ============================

    /** Entry race; circle 1. */
    public static class CursedRace extends DefaultRace {
        /**
         * Built once when the class initialises and shared by every instance. Because tierConfig's
         * getters read config on each call, the stats can still follow config values that change
         * later.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.CURSED_RACE);

        /**
         * Every race in this chain uses EXTREME difficulty, and each constructor applies the
         * default attribute modifiers.
         */
        public CursedRace() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            // One requirement with weight 100.0f, so the tier's EP threshold alone decides
            // evolution. The threshold is read with a direct get() on each call rather than
            // through ConfigSafety, unlike the stat getters.
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.CURSED_RACE.epRequirement.get()), 100.0f);
        }

        /**
         * The default evolution and the one-element list of next evolutions name the same race, so
         * the chain never branches. Here circle 1 leads to Lust.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_LUST.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_LUST.get()); }
        /**
         * Records circle 1. Each later race in the chain passes the next number, up to 9 for
         * Treachery.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 1); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            // Copies the parent's list into a new ArrayList before adding, so the list returned by
            // the parent is left unchanged. The cursed intrinsic is added for any entity,
            // including non-players.
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /** Circle 2 — Lust. */
    public static class Lust extends DefaultRace {
        /**
         * Lust stats come from the LUST tier, read on each getter call.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.LUST);

        public Lust() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Lust's only evolution gate is the LUST tier's EP threshold, at full weight.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.LUST.epRequirement.get()), 100.0f);
        }

        /**
         * Lust evolves only into Gluttony.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_GLUTTONY.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_GLUTTONY.get()); }
        /**
         * Setting Lust on a player grants the intrinsic again and overwrites the stored circle
         * with 2.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 2); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /** Circle 3 — Gluttony. */
    public static class Gluttony extends DefaultRace {
        /**
         * Gluttony stats come from the GLUTTONY tier.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.GLUTTONY);

        public Gluttony() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Gluttony's evolution gate is the GLUTTONY tier's EP threshold.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.GLUTTONY.epRequirement.get()), 100.0f);
        }

        /**
         * Gluttony evolves only into Greed.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_GREED.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_GREED.get()); }
        /**
         * Stores circle 3 for a player.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 3); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /** Circle 4 — Greed. */
    public static class Greed extends DefaultRace {
        /**
         * Greed stats come from the GREED tier.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.GREED);

        public Greed() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Greed's evolution gate is the GREED tier's EP threshold.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.GREED.epRequirement.get()), 100.0f);
        }

        /**
         * Greed evolves only into Wrath.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_WRATH.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_WRATH.get()); }
        /**
         * Stores circle 4 for a player.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 4); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /** Circle 5 — Wrath. */
    public static class Wrath extends DefaultRace {
        /**
         * Wrath stats come from the WRATH tier.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.WRATH);

        public Wrath() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Wrath's evolution gate is the WRATH tier's EP threshold.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.WRATH.epRequirement.get()), 100.0f);
        }

        /**
         * Wrath evolves only into Heresy.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_HERESY.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_HERESY.get()); }
        /**
         * Stores circle 5 for a player.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 5); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /** Circle 6 — Heresy. */
    public static class Heresy extends DefaultRace {
        /**
         * Heresy stats come from the HERESY tier.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.HERESY);

        public Heresy() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Heresy's evolution gate is the HERESY tier's EP threshold.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.HERESY.epRequirement.get()), 100.0f);
        }

        /**
         * Heresy evolves only into Violence.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_VIOLENCE.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_VIOLENCE.get()); }
        /**
         * Stores circle 6 for a player.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 6); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /** Circle 7 — Violence. */
    public static class Violence extends DefaultRace {
        /**
         * Violence stats come from the VIOLENCE tier.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.VIOLENCE);

        public Violence() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Violence's evolution gate is the VIOLENCE tier's EP threshold.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.VIOLENCE.epRequirement.get()), 100.0f);
        }

        /**
         * Violence evolves only into Fraud.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_FRAUD.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_FRAUD.get()); }
        /**
         * Stores circle 7 for a player.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 7); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /** Circle 8 — Fraud. */
    public static class Fraud extends DefaultRace {
        /**
         * Fraud stats come from the FRAUD tier.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.FRAUD);

        public Fraud() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Fraud's evolution gate is the FRAUD tier's EP threshold.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.FRAUD.epRequirement.get()), 100.0f);
        }

        /**
         * Fraud evolves only into Treachery.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.CIRCLE_TREACHERY.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.CIRCLE_TREACHERY.get()); }
        /**
         * Stores circle 8 for a player.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) { enterCircle(e, 8); }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /**
     * Circle 9 — Treachery (final sin). Its evolution always leads to {@link BlessedRace}.
     */
    public static class Treachery extends DefaultRace {
        /**
         * Treachery stats come from the TREACHERY tier.
         */
        private static final RaceConfig.Default CFG = tierConfig(CursedRacesConfig.TREACHERY);

        public Treachery() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * Treachery's EP threshold gates the move out of the cursed chain into BlessedRace.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.TREACHERY.epRequirement.get()), 100.0f);
        }

        /**
         * Treachery is the only circle whose evolution leaves the cursed chain, into BlessedRace.
         */
        public ManasRace getDefaultEvolution(ManasRaceInstance i, LivingEntity e) { return ModContent.BLESSED_RACE.get(); }
        public List<ManasRace> getNextEvolutions(ManasRaceInstance i, LivingEntity e) { return List.of(ModContent.BLESSED_RACE.get()); }

        /**
         * The circle is recorded before the messages are sent. The messages go only to players,
         * which is the same case in which enterCircle does its work.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) {
            enterCircle(e, 9);
            if (e instanceof Player p) {
                // The section-sign codes at the start of each literal set the chat colour and
                // style of the text that follows.
                p.sendSystemMessage(Component.literal("§4§lEvery circle you have crossed closes in on you at once."));
                p.sendSystemMessage(Component.literal("§7\"This is Cocytus. There is nowhere lower. Only the way out remains.\""));
            }
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.CURSED_INTRINSIC.get());
            return s;
        }
    }

    /**
     * The post-Treachery race. On set: revokes the Cursed Intrinsic via command, clears the
     * Blessed persistent-data flags, grants {@code BLESSED_ONE}, and drops the player's
     * magicule/aura to the configured minimums.
     */
    public static class BlessedRace extends DefaultRace {
        /**
         * Unlike the circle races, this config does not use a tier. Each getter reads a separate
         * BLESSED_* value through ConfigSafety.get on every call.
         */
        private static final RaceConfig.Default CFG = new RaceConfig.Default() {
            public double getMinAura() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_MIN_AURA); }
            public double getMaxAura() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_MAX_AURA); }
            public double getMinMagicule() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_MIN_MAGICULE); }
            public double getMaxMagicule() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_MAX_MAGICULE); }
            public double getSize() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_SIZE); }
            public double getMaxHealth() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_MAX_HEALTH); }
            public double getMaxSpiritualHealth() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_MAX_SPIRITUAL_HEALTH); }
            public double getAttack() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_ATTACK); }
            public double getAttackSpeed() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_ATTACK_SPEED); }
            public double getKnockbackResistance() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_KNOCKBACK_RESISTANCE); }
            public double getMovementSpeed() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_MOVEMENT_SPEED); }
            public double getSwimSpeed() { return ConfigSafety.get(CursedRacesConfig.SPEC, CursedRacesConfig.BLESSED_SWIM_SPEED); }
        };

        public BlessedRace() {
            super(ManasRace.Difficulty.EXTREME);
            applyDefaultAttributeModifiers();
        }

        public RaceConfig.Default getDefaultConfig() { return CFG; }

        /**
         * BlessedRace's EP threshold comes from BLESSED_EP_REQUIREMENT, read with a direct get()
         * on each call.
         */
        public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance i, LivingEntity e) {
            return Map.of(new EvolutionRequirement.EPRequirement(CursedRacesConfig.BLESSED_EP_REQUIREMENT.get()), 100.0f);
        }

        /**
         * Non-players get none of the steps below. For players the steps run in this order: hand
         * off the intrinsic revocation, clear Blessed keys, grant BLESSED_ONE, reset magicule and
         * aura, then send the messages.
         */
        public void onRaceSet(ManasRaceInstance i, LivingEntity e) {
            if (!(e instanceof Player p)) return;
            // Scheduled on the server thread.
            if (p.getServer() != null) {
                // With no server, the revocation is skipped entirely, but the key clearing, skill
                // grant, stat reset and messages still run.
                p.getServer().execute(() -> {
                    // Revoke Cursed Intrinsic via the tensura admin command.
                    try {
                        // The server is read again inside the task and the task stops if it is
                        // gone, because the task may run after the player has lost the server.
                        MinecraftServer server = p.getServer();
                        if (server == null) return;
                        // The player's profile name is the target of the command, so the command
                        // acts on whichever player currently has that name.
                        String name = p.getGameProfile().getName();
                        // Permission level 4 is the highest vanilla operator level, so the
                        // command's permission check passes whoever the player is. Suppressed
                        // output stops the command's feedback from reaching chat or the log.
                        CommandSourceStack src =
                                server.createCommandSourceStack().withSuppressedOutput().withPermission(4);
                        // Any exception in building or running the command is swallowed. If the
                        // revoke fails, the player silently keeps the cursed intrinsic while still
                        // becoming Blessed.
                        server.getCommands().performPrefixedCommand(src,
                                "tensura edit " + name + " ability revoke tensura_minesura:cursed_intrinsic");
                    } catch (Exception ignored) {}
                });
            }

            // Removing a key that is absent does nothing, so this block works both for a
            // first-time Blessed player and for one set to the race again. It clears the halo
            // flag, the domain flag, the domain end value and the three stored domain coordinates.
            CompoundTag pd = p.getPersistentData();
            pd.remove("BlessedHaloActive");
            pd.remove("BlessedDomainActive");
            pd.remove("BlessedDomainEnd");
            pd.remove("BlessedDomainX");
            pd.remove("BlessedDomainY");
            pd.remove("BlessedDomainZ");

            // BLESSED_ONE is also listed in getIntrinsicSkills. Granting it here through
            // grantSkill means a failure is swallowed and does not stop the reset below.
            grantSkill(p, ModContent.BLESSED_ONE.get());

            // Reset magicule and aura to the configured minimums.
            IExistence ex = TensuraStorages.getExistenceFrom(p);
            // If the player has no existence storage, magicule and aura stay as they were. Both
            // are set to the configured minimums, not clamped: with a minimum magicule of 1000, a
            // player holding 50000 ends with 1000, and one holding 200 also ends with 1000.
            // markDirty runs once, after both values are set.
            if (ex != null) {
                ex.setMagicule(CursedRacesConfig.BLESSED_MIN_MAGICULE.get());
                ex.setAura(CursedRacesConfig.BLESSED_MIN_AURA.get());
                ex.markDirty();
            }

            // These messages are sent whether or not the revocation, the skill grant or the stat
            // reset succeeded.
            p.sendSystemMessage(Component.literal("§f§lYou have broken the curse."));
            p.sendSystemMessage(Component.literal("§7\"The chains gods put long ago no longer retain you.\""));
            p.sendSystemMessage(Component.literal("§6✦ §fYou have become §6Blessed§f."));
        }

        @Override
        public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance i, LivingEntity e) {
            // Adds BLESSED_ONE in place of the cursed intrinsic, so BlessedRace is the only race
            // here whose intrinsic list does not include the cursed intrinsic.
            ArrayList<ManasSkill> s = new ArrayList<>(super.getIntrinsicSkills(i, e));
            s.add(ModContent.BLESSED_ONE.get());
            return s;
        }
    }
}
