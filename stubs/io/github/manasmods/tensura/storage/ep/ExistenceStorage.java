// Stand-in for Tensura Reincarnated's ExistenceStorage: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ep;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.manascore.storage.api.Storage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Existence of one living entity. Current aura and magicule are kept here; their maxima are the
 * entity's MAX_AURA / MAX_MAGICULE attributes (base value plus modifiers). When a player's EP changes
 * here, it acquires the skills whose acquiring requirement the new EP meets.
 */
public class ExistenceStorage extends Storage implements IExistence {
    private final LivingEntity owner;
    private double aura;
    private double magicule;
    private double spiritualHealth;
    @Nullable
    private String name;
    private boolean nameable = true;
    private boolean trueDemonLord;
    private boolean trueHero;
    private boolean demonLordSeed;
    private boolean skippingEPDrop;
    private int sleepModeTime;
    private int soulPoints;
    private boolean spiritualForm;
    @Nullable
    private UUID summoner;
    @Nullable
    private UUID temporaryOwner;

    /** A living entity starts with full spiritual health. */
    public ExistenceStorage(LivingEntity owner) {
        super(owner);
        this.owner = owner;
        this.spiritualHealth = owner.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    /**
     * A respawned (or returning) player keeps the old one's existence: base max EP, the aura and magicule
     * pools, name, awakening, soul points and spiritual form.
     */
    public void copyFrom(ExistenceStorage old) {
        setBaseMaxAura(old.getBaseMaxAura());
        setBaseMaxMagicule(old.getBaseMaxMagicule());
        aura = old.aura;
        magicule = old.magicule;
        name = old.name;
        nameable = old.nameable;
        trueDemonLord = old.trueDemonLord;
        trueHero = old.trueHero;
        demonLordSeed = old.demonLordSeed;
        soulPoints = old.soulPoints;
        spiritualForm = old.spiritualForm;
        markDirty();
    }

    // ---- maxima (attributes) ----------------------------------------------------------

    public double getMaxAura() {
        return owner.getAttributeValue(TensuraAttributes.MAX_AURA);
    }

    public double getMaxMagicule() {
        return owner.getAttributeValue(TensuraAttributes.MAX_MAGICULE);
    }

    public double getBaseMaxAura() {
        return owner.getAttributeBaseValue(TensuraAttributes.MAX_AURA);
    }

    public double getBaseMaxMagicule() {
        return owner.getAttributeBaseValue(TensuraAttributes.MAX_MAGICULE);
    }

    public void setBaseMaxAura(double value) {
        double before = getEP();
        owner.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(Math.max(0.0D, value));
        markDirty();
        acquireSkills(before);
    }

    public void setBaseMaxMagicule(double value) {
        double before = getEP();
        owner.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(Math.max(0.0D, value));
        markDirty();
        acquireSkills(before);
    }

    /**
     * Tensura's acquisition: when a player's EP is no longer before, it learns each registered skill it lacks
     * whose checkAcquiringRequirement(player, new EP) holds, as learnSkill learns it (UNLOCK_SKILL listeners may refuse).
     */
    private void acquireSkills(double before) {
        double ep = getEP();
        if (ep == before || !(owner instanceof Player player)) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof TensuraSkill tensura && skills.getSkill(skill).isEmpty()
                    && tensura.checkAcquiringRequirement(player, ep)) skills.learnSkill(skill);
        }
    }

    // ---- IExistence -------------------------------------------------------------------

    @Override
    public double getAura() {
        return aura;
    }

    @Override
    public void setAura(double aura) {
        this.aura = Math.max(0.0D, aura);
        markDirty();
    }

    @Override
    public double getMagicule() {
        return magicule;
    }

    @Override
    public void setMagicule(double magicule) {
        this.magicule = Math.max(0.0D, magicule);
        markDirty();
    }

    @Override
    public double getEP() {
        return getMaxAura() + getMaxMagicule();
    }

    @Override
    public void setEP(double ep) {
        ep = Math.max(0.0D, ep);
        double current = getEP();
        AttributeInstance maxAura = owner.getAttribute(TensuraAttributes.MAX_AURA);
        AttributeInstance maxMagicule = owner.getAttribute(TensuraAttributes.MAX_MAGICULE);
        double bonusAura = maxAura.getValue() - maxAura.getBaseValue();
        double bonusMagicule = maxMagicule.getValue() - maxMagicule.getBaseValue();
        double auraShare = current > 0.0D ? getMaxAura() / current : 0.5D;
        maxAura.setBaseValue(Math.max(0.0D, ep * auraShare - bonusAura));
        maxMagicule.setBaseValue(Math.max(0.0D, ep * (1.0D - auraShare) - bonusMagicule));
        markDirty();
        acquireSkills(current);
    }

    @Override
    public double getSpiritualHealth() {
        return spiritualHealth;
    }

    @Override
    public void setSpiritualHealth(double spiritualHealth) {
        this.spiritualHealth = Math.max(0.0D, spiritualHealth);
        markDirty();
    }

    @Override
    @Nullable
    public String getName() {
        return name;
    }

    @Override
    public void setName(@Nullable String name) {
        this.name = name;
        markDirty();
    }

    @Override
    public boolean isNameable() {
        return nameable;
    }

    @Override
    public void setNameable(boolean nameable) {
        this.nameable = nameable;
        markDirty();
    }

    @Override
    public boolean isTrueDemonLord() {
        return trueDemonLord;
    }

    @Override
    public void setTrueDemonLord(boolean trueDemonLord) {
        this.trueDemonLord = trueDemonLord;
        markDirty();
    }

    @Override
    public boolean isTrueHero() {
        return trueHero;
    }

    @Override
    public void setTrueHero(boolean trueHero) {
        this.trueHero = trueHero;
        markDirty();
    }

    @Override
    public boolean isDemonLordSeed() {
        return demonLordSeed;
    }

    @Override
    public void setDemonLordSeed(boolean demonLordSeed) {
        this.demonLordSeed = demonLordSeed;
        markDirty();
    }

    @Override
    public boolean isSkippingEPDrop() {
        return skippingEPDrop;
    }

    @Override
    public void setSkippingEPDrop(boolean skipping) {
        this.skippingEPDrop = skipping;
        markDirty();
    }

    @Override
    public int getSleepModeTime() {
        return sleepModeTime;
    }

    @Override
    public void setSleepModeTime(int ticks) {
        this.sleepModeTime = Math.max(0, ticks);
        markDirty();
    }

    @Override
    public int getSoulPoints() {
        return soulPoints;
    }

    @Override
    public void setSoulPoints(int soulPoints) {
        this.soulPoints = Math.max(0, soulPoints);
        markDirty();
    }

    @Override
    public boolean isSpiritualForm() {
        return spiritualForm;
    }

    @Override
    public void setSpiritualForm(boolean spiritualForm) {
        this.spiritualForm = spiritualForm;
        markDirty();
    }

    @Override
    @Nullable
    public UUID getSummoner() {
        return summoner;
    }

    @Override
    public void setSummoner(@Nullable UUID summoner) {
        this.summoner = summoner;
        markDirty();
    }

    @Override
    @Nullable
    public UUID getTemporaryOwner() {
        return temporaryOwner;
    }

    @Override
    public void setTemporaryOwner(@Nullable UUID owner) {
        this.temporaryOwner = owner;
        markDirty();
    }
}
