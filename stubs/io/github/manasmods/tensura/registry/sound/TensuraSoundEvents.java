// Stand-in for Tensura Reincarnated's TensuraSoundEvents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.registry.sound;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.sounds.SoundEvent;
import io.github.manasmods.tensura.registry.TensuraRegistration;
import net.minecraft.core.registries.BuiltInRegistries;

public class TensuraSoundEvents {
    public static final RegistrySupplier<SoundEvent> BARRIER_BREAK = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "barrier_break", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("barrier_break")));
    public static final RegistrySupplier<SoundEvent> BLOOD_RAY = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "blood_ray", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("blood_ray")));
    public static final RegistrySupplier<SoundEvent> BREATH_FIRE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "breath_fire", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("breath_fire")));
    public static final RegistrySupplier<SoundEvent> BREATH_POISON = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "breath_poison", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("breath_poison")));
    public static final RegistrySupplier<SoundEvent> BUFF_ACTIVATE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "buff_activate", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("buff_activate")));
    public static final RegistrySupplier<SoundEvent> BUFF_DEACTIVATE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "buff_deactivate", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("buff_deactivate")));
    public static final RegistrySupplier<SoundEvent> CAST_DARK = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_dark", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_dark")));
    public static final RegistrySupplier<SoundEvent> CAST_EARTH = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_earth", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_earth")));
    public static final RegistrySupplier<SoundEvent> CAST_FIRE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_fire", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_fire")));
    public static final RegistrySupplier<SoundEvent> CAST_ICE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_ice", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_ice")));
    public static final RegistrySupplier<SoundEvent> CAST_LIGHT = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_light", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_light")));
    public static final RegistrySupplier<SoundEvent> CAST_LIGHTNING = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_lightning", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_lightning")));
    public static final RegistrySupplier<SoundEvent> CAST_SPACE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_space", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_space")));
    public static final RegistrySupplier<SoundEvent> CAST_WATER = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_water", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_water")));
    public static final RegistrySupplier<SoundEvent> CAST_WIND = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "cast_wind", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("cast_wind")));
    public static final RegistrySupplier<SoundEvent> DEFENCE_ACTIVATE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "defence_activate", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("defence_activate")));
    public static final RegistrySupplier<SoundEvent> DEFENCE_DEACTIVATE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "defence_deactivate", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("defence_deactivate")));
    public static final RegistrySupplier<SoundEvent> DIREWOLF_AGGRO = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "direwolf_aggro", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("direwolf_aggro")));
    public static final RegistrySupplier<SoundEvent> EARTHSHATTER_KICK = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "earthshatter_kick", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("earthshatter_kick")));
    public static final RegistrySupplier<SoundEvent> ENERGY_DRAIN = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "energy_drain", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("energy_drain")));
    public static final RegistrySupplier<SoundEvent> GENERIC_CAST = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "generic_cast", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("generic_cast")));
    public static final RegistrySupplier<SoundEvent> GENERIC_CAST_FAIL = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "generic_cast_fail", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("generic_cast_fail")));
    public static final RegistrySupplier<SoundEvent> GENERIC_SPLIT = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "generic_split", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("generic_split")));
    public static final RegistrySupplier<SoundEvent> GENERIC_UNCAST = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "generic_uncast", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("generic_uncast")));
    public static final RegistrySupplier<SoundEvent> HAKI_START = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "haki_start", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("haki_start")));
    public static final RegistrySupplier<SoundEvent> INSTANT_MOVE = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "instant_move", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("instant_move")));
    public static final RegistrySupplier<SoundEvent> PRESENCE_CONCEALMENT = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "presence_concealment", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("presence_concealment")));
    public static final RegistrySupplier<SoundEvent> SPIRIT_FLAME_HURT = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "spirit_flame_hurt", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("spirit_flame_hurt")));
    public static final RegistrySupplier<SoundEvent> TRANSFORM_BERSERKER = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "transform_berserker", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("transform_berserker")));
    public static final RegistrySupplier<SoundEvent> TRANSFORM_DRAGON = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "transform_dragon", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("transform_dragon")));
    public static final RegistrySupplier<SoundEvent> WIND_BLOW = TensuraRegistration.register(BuiltInRegistries.SOUND_EVENT, "wind_blow", SoundEvent.createVariableRangeEvent(TensuraRegistration.id("wind_blow")));
}
