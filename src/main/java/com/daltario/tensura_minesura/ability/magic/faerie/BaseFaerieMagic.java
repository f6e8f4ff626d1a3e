/*
 * Base class for the faerie magics. Each subclass supplies an EP threshold, a cooldown and an
 * extra acquisition check. In return it gets acquisition gating, a pink display name and an icon
 * path built from its registry id. The casting subclasses call ready at the start of their release
 * handler and finish after a successful effect, so gating, mastery gain, cooldown and saving run
 * in the same order for each of those spells.
 */
package com.daltario.tensura_minesura.ability.magic.faerie;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Shared base for the faerie magics: acquisition gating, naming, icon and common cast helpers.
 */
public abstract class BaseFaerieMagic extends Magic {
    /**
     * RGB value passed to withColor when building the coloured skill name.
     */
    private static final int FAE_PINK = 0xF48FB1;

    public BaseFaerieMagic() {
        // Every faerie magic is constructed with the MISC magic type.
        super(MagicType.MISC);
    }

    protected abstract double getRequiredEP();

    protected abstract int getCooldown();

    protected abstract boolean meetsRequirement(Player player);

    @Override
    public boolean checkAcquiringRequirement(Player player, double newEP) {
        // The EP threshold is checked first, so meetsRequirement only runs once newEP is high
        // enough.
        return newEP >= this.getRequiredEP() && this.meetsRequirement(player);
    }

    @Override
    public int getMaxMastery() {
        return 2000;
    }

    @Override
    public MutableComponent getColoredName() {
        MutableComponent name = super.getName();
        // A null name from the parent is passed through as null instead of being coloured.
        return name == null ? null : name.withColor(FAE_PINK);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        ResourceLocation id = this.getRegistryName();
        // A registry path of x resolves to tensura_minesura:textures/skill/x.png, and a skill with
        // no registry name falls back to unknown.png.
        return ResourceLocation.fromNamespaceAndPath("tensura_minesura",
                "textures/skill/" + (id == null ? "unknown" : id.getPath()) + ".png");
    }

    /** Standard gating for a cast: server side, charged enough, idle cooldown, and enough magicule. */
    protected boolean ready(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level().isClientSide) {
            return false;
        }
        // Releasing before the casting time has passed aborts silently; only the cooldown branch
        // below plays the fail sound.
        if (heldTicks < this.getCastingTime(instance, entity)) {
            return false;
        }
        if (instance.onCoolDown(mode)) {
            entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.GENERIC_CAST_FAIL.get(), TensuraSkill.ABILITY_SOUND, 1.0F, 1.0F);
            return false;
        }
        return !EnergyHelper.isOutOfEnergy(entity, instance, mode);
    }

    /** Standard success tail: bump mastery, set cooldown, persist. */
    protected void finish(ManasSkillInstance instance, LivingEntity entity, int mode) {
        instance.addMasteryPoint(entity);
        // The cooldown length comes from the subclass and is stored under the mode that was cast.
        instance.setCoolDown(this.getCooldown(), mode);
        // Marks the instance changed so the new mastery and cooldown are saved.
        instance.markDirty();
    }

    /** Existence ep of {@code entity}, or 0 if it has none. */
    protected static double epOf(LivingEntity entity) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        // Entities without existence data count as 0 EP, which callers must allow for when
        // dividing.
        return ex == null ? 0.0 : ex.getEP();
    }
}
