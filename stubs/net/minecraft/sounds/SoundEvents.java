// Stand-in for Minecraft's SoundEvents: only the sounds Tensura Minesura names, registered in minecraft:sound_event.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = register("amethyst_block_hit");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent ANVIL_PLACE = register("anvil_place");
    public static final SoundEvent ANVIL_USE = register("anvil_use");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("armor_equip_leather");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("armor_equip_netherite");
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent AXOLOTL_SPLASH = register("axolotl_splash");
    public static final SoundEvent BASALT_PLACE = register("basalt_place");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BELL_BLOCK = register("bell_block");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent CONDUIT_DEACTIVATE = register("conduit_deactivate");
    public static final SoundEvent CREEPER_PRIMED = register("creeper_primed");
    public static final SoundEvent DISPENSER_FAIL = register("dispenser_fail");
    public static final SoundEvent DRAGON_FIREBALL_EXPLODE = register("dragon_fireball_explode");
    public static final SoundEvent EGG_THROW = register("egg_throw");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_AMBIENT = register("enderman_ambient");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_AMBIENT = register("ender_dragon_ambient");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender_dragon_growl");
    public static final SoundEvent ENDER_DRAGON_HURT = register("ender_dragon_hurt");
    public static final SoundEvent END_PORTAL_SPAWN = register("end_portal_spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("firework_rocket_blast");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent GENERIC_DRINK = register("generic_drink");
    public static final SoundEvent GENERIC_EAT = register("generic_eat");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("generic_explode");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent GRINDSTONE_USE = register("grindstone_use");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("illusioner_mirror_move");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("iron_golem_repair");
    public static final SoundEvent IRON_GOLEM_STEP = register("iron_golem_step");
    public static final SoundEvent ITEM_BREAK = register("item_break");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = register("item_frame_remove_item");
    public static final SoundEvent ITEM_PICKUP = register("item_pickup");
    public static final SoundEvent LAVA_AMBIENT = register("lava_ambient");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent PHANTOM_FLAP = register("phantom_flap");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player_attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_BURP = register("player_burp");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final Holder.Reference<SoundEvent> RAID_HORN = registerForHolder("raid_horn");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("respawn_anchor_set_spawn");
    public static final SoundEvent SLIME_SQUISH = register("slime_squish");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = registerForHolder("soul_escape");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = registerForHolder("trident_throw");
    public static final Holder.Reference<SoundEvent> TRIDENT_THUNDER = registerForHolder("trident_thunder");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui_toast_challenge_complete");
    public static final SoundEvent VILLAGER_NO = register("villager_no");
    public static final SoundEvent VILLAGER_YES = register("villager_yes");
    public static final SoundEvent WARDEN_AMBIENT = register("warden_ambient");
    public static final SoundEvent WARDEN_HEARTBEAT = register("warden_heartbeat");
    public static final SoundEvent WARDEN_ROAR = register("warden_roar");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("warden_sonic_charge");
    public static final SoundEvent WITCH_DRINK = register("witch_drink");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    public static final SoundEvent WOLF_GROWL = register("wolf_growl");
    public static final SoundEvent WOLF_HOWL = register("wolf_howl");
    public static final SoundEvent ZOMBIE_VILLAGER_CONVERTED = register("zombie_villager_converted");

    private static SoundEvent register(String name) {
        // The id here is just the name in the minecraft namespace, such as
        // minecraft:generic_drink, while the game registers these sounds under dotted ids such as
        // minecraft:entity.generic.drink, so sound ids and resource paths differ from the game's.
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        // The same flat naming holds for these holder sounds, such as minecraft:trident_throw,
        // where the game uses minecraft:item.trident.throw.
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
