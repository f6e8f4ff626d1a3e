// Stand-in for ManasCore's SkillRegistry: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.impl;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

/** SKILLS.register(id, supplier) creates the skill at once and puts it into manascore_skill:skills. */
public final class SkillRegistry {
    public static final Registrar<ManasSkill> SKILLS = new Registrar<>(SkillAPI.SKILL_REGISTRY_ID);

    private SkillRegistry() {
    }
}
