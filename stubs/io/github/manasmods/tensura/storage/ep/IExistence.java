// Stand-in for Tensura Reincarnated's IExistence: only what Tensura Minesura calls.
package io.github.manasmods.tensura.storage.ep;

import java.util.UUID;
import org.jetbrains.annotations.Nullable;

/** An entity's existence: current aura and magicule, EP (their maxima), spiritual health, name and titles. */
public interface IExistence {
    double getAura();

    void setAura(double aura);

    double getMagicule();

    void setMagicule(double magicule);

    /** EP: max aura plus max magicule. */
    double getEP();

    /** Sets EP by scaling max aura and max magicule to the new total. */
    void setEP(double ep);

    double getSpiritualHealth();

    void setSpiritualHealth(double spiritualHealth);

    @Nullable
    String getName();

    void setName(@Nullable String name);

    boolean isNameable();

    void setNameable(boolean nameable);

    boolean isTrueDemonLord();

    void setTrueDemonLord(boolean trueDemonLord);

    boolean isTrueHero();

    void setTrueHero(boolean trueHero);

    boolean isDemonLordSeed();

    void setDemonLordSeed(boolean demonLordSeed);

    boolean isSkippingEPDrop();

    void setSkippingEPDrop(boolean skipping);

    int getSleepModeTime();

    void setSleepModeTime(int ticks);

    int getSoulPoints();

    void setSoulPoints(int soulPoints);

    boolean isSpiritualForm();

    void setSpiritualForm(boolean spiritualForm);

    @Nullable
    UUID getSummoner();

    void setSummoner(@Nullable UUID summoner);

    @Nullable
    UUID getTemporaryOwner();

    void setTemporaryOwner(@Nullable UUID owner);

    void markDirty();
}
