// Stand-in for Tensura Reincarnated's EarthSpikesMagic: only what Tensura Minesura calls.
package io.github.manasmods.tensura.ability.magic.spiritual.earth;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.entity.magic.spike.DripstoneSpikeEntity;
import io.github.manasmods.tensura.entity.magic.spike.MagicSpikeEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class EarthSpikesMagic extends SpiritualMagic {
    public EarthSpikesMagic() {
        super(Element.EARTH, SpiritLevel.LESSER);
    }

    /** Raises an earth spike at pos for owner, dealing damage; null on the client side. */
    @Nullable
    public static MagicSpikeEntity spawnSpike(Vec3 pos, LivingEntity owner, ManasSkillInstance instance, float damage, ManasSkill skill, int mode) {
        Level level = owner.level();
        if (level.isClientSide()) return null;
        MagicSpikeEntity spike = new DripstoneSpikeEntity(level, owner);
        spike.setPos(pos);
        spike.setDamage(damage);
        spike.setSkill(owner, instance, skill, mode);
        level.addFreshEntity(spike);
        return spike;
    }
}
