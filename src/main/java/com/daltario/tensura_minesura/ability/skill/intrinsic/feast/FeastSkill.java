package com.daltario.tensura_minesura.ability.skill.intrinsic.feast;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Feast – intrinsic of the Majin races. Pressing the skill key opens the Feast screen; each bite
 * (a direct melee hit by the holder) feeds them by their stage's bite: biteBase + biteScale × damage.
 * Decay, boosts and lifesteal run in MajinRaceEvents.
 */
public class FeastSkill extends Skill {

    public FeastSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer sp)) return;
        PacketDistributor.sendToPlayer(sp, new OpenFeastScreenPayload(Feast.getFed(sp), Feast.maxFed(sp), Feast.raceName(sp)));
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        if (owner.level().isClientSide() || !(owner instanceof Player player)) return true;
        if (source.getDirectEntity() != player || source.getEntity() != player) return true;
        Feast.Stage stage = Feast.stage(player);
        if (stage != null) Feast.addFed(player, stage.biteBase() + stage.biteScale() * amount.get());
        return true;
    }
}
