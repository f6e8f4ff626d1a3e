// Stand-in for Tensura Reincarnated's main class: only the start's init (its registries are filled at once).
package io.github.manasmods.tensura;

import io.github.Memoires.mysticism.registry.entity.MysticismProjectileEntityTypes;
import io.github.Memoires.mysticism.registry.skill.ExtraMysticismSkills;
import io.github.Memoires.mysticism.registry.skill.IntrinsicMysticismSkills;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.enchantment.TensuraEnchantments;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.battlewill.MeleeArts;
import io.github.manasmods.tensura.registry.battlewill.ProjectileArts;
import io.github.manasmods.tensura.registry.battlewill.UtilityArts;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.registry.item.TensuraConsumableItems;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.TensuraMobDropItems;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.magic.AspectualMagics;
import io.github.manasmods.tensura.registry.magic.SpiritualMagics;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

public final class Tensura {
    /** Tensura's (and its Mysticism add-on's) registries, filled when each class loads. */
    private static final Class<?>[] REGISTRIES = {
            TensuraAttributes.class, TensuraMobEffects.class, TensuraSoundEvents.class, TensuraParticleTypes.class,
            TensuraDataComponents.class, TensuraDamageTypes.class, TensuraEnchantments.class,
            TensuraMaterialItems.class, TensuraToolItems.class, io.github.manasmods.tensura.registry.item.TensuraArmorItems.class, TensuraConsumableItems.class, TensuraMobDropItems.class,
            TensuraEntityTypes.class, HumanEntityTypes.class, MiscEntityTypes.class, io.github.manasmods.tensura.registry.entity.MonsterEntityTypes.class,
            CommonSkills.class, ExtraSkills.class, IntrinsicSkills.class, ResistanceSkills.class,
            MeleeArts.class, ProjectileArts.class, UtilityArts.class, SpiritualMagics.class, AspectualMagics.class,
            ExtraMysticismSkills.class, IntrinsicMysticismSkills.class, MysticismProjectileEntityTypes.class,
            io.github.manasmods.tensura.registry.race.TensuraRaces.class, io.github.Memoires.mysticism.registry.race.MysticismRaces.class
    };

    private static boolean initialized;

    private Tensura() {
    }

    /** Loads every registry class once, so all of Tensura's objects are registered under tensura:<name>; adds its command; a cloned player keeps its existence. */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        for (Class<?> registry : REGISTRIES) {
            try {
                Class.forName(registry.getName(), true, registry.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(io.github.manasmods.tensura.command.TensuraCommand::register);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.NORMAL, false,
                net.neoforged.neoforge.event.tick.PlayerTickEvent.Post.class,
                event -> io.github.manasmods.tensura.ability.subclass.IAbilityCreator.forgetExpired(event.getEntity()));
        // after ManasCore's copy (HIGHEST), whose race set the race's EP: the old EP and pools win
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGH, false,
                net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone.class,
                event -> io.github.manasmods.tensura.storage.TensuraStorages.getExistenceStorage(event.getEntity())
                        .copyFrom(io.github.manasmods.tensura.storage.TensuraStorages.getExistenceStorage(event.getOriginal())));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.entity.player.PlayerEvent.Clone.class,
                event -> ((io.github.manasmods.tensura.storage.ability.AbilityStorage) io.github.manasmods.tensura.storage.TensuraStorages.getAbilityFrom(event.getEntity()))
                        .copyFrom((io.github.manasmods.tensura.storage.ability.AbilityStorage) io.github.manasmods.tensura.storage.TensuraStorages.getAbilityFrom(event.getOriginal())));
    }
}
