/*
 * Adds six holy magic skills to ManasCore's shared skill registry, each ID using the
 * tensura_minesura namespace. Registration happens in the static field initialisers, top to
 * bottom, through the private register helper. Nothing is registered until something touches the
 * class, so init exists only as an explicit way to trigger that.
 */
package com.daltario.tensura_minesura.registry.magic;

import com.daltario.tensura_minesura.ability.magic.holy.ConsecrationMagic;
import com.daltario.tensura_minesura.ability.magic.holy.EmpyreanJudgmentMagic;
import com.daltario.tensura_minesura.ability.magic.holy.GrandBenedictionMagic;
import com.daltario.tensura_minesura.ability.magic.holy.PillarOfDawnMagic;
import com.daltario.tensura_minesura.ability.magic.holy.RadiantChainsMagic;
import com.daltario.tensura_minesura.ability.magic.holy.SeraphVolleyMagic;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of the holy magic skills.
 */
public class HolyMagics
{
    /**
     * Each field keeps its concrete skill type, so callers get a RadiantChainsMagic and so on from
     * get() without casting.
     */
    public static final RegistrySupplier<RadiantChainsMagic>       RADIANT_CHAINS       =
            register("radiant_chains",        RadiantChainsMagic::new);
    public static final RegistrySupplier<ConsecrationMagic>        CONSECRATION         =
            register("consecration",          ConsecrationMagic::new);

    /**
     * Registration order follows the declaration order of these fields, since Java runs static
     * initialisers in text order.
     */
    public static final RegistrySupplier<SeraphVolleyMagic>        SERAPH_VOLLEY        =
            register("seraph_volley",         SeraphVolleyMagic::new);
    public static final RegistrySupplier<PillarOfDawnMagic>        PILLAR_OF_DAWN       =
            register("pillar_of_dawn",        PillarOfDawnMagic::new);
    public static final RegistrySupplier<GrandBenedictionMagic>    GRAND_BENEDICTION    =
            register("grand_benediction",     GrandBenedictionMagic::new);
    public static final RegistrySupplier<EmpyreanJudgmentMagic>    EMPYREAN_JUDGMENT    =
            register("empyrean_judgment",     EmpyreanJudgmentMagic::new);

    /**
     * Same helper as in the other magic registries. It joins the fixed namespace with the path,
     * for example "tensura_minesura:pillar_of_dawn", and hands the constructor supplier to
     * SkillRegistry.SKILLS.
     */
    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier)
    {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura_minesura", name), supplier);
    }

    /**
     * The body is empty on purpose: calling it forces class loading, which runs the six register
     * calls above.
     */
    public static void init() {}
}
