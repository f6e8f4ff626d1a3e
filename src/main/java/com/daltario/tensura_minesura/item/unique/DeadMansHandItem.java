/*
 * Implements an owner-locked revolver whose ammo count and reload deadline live in the stack's
 * custom data tag rather than in fields. use checks the owner and the reload state on the server,
 * then either starts a reload or calls fire, which spawns a fire bolt whose damage scales with
 * aura and which may be bound to a skill instance. inventoryTick later completes a pending reload
 * once game time reaches the stored deadline. Every read goes through tag and every write through
 * save, because the tag is a copy.
 */
package com.daltario.tensura_minesura.item.unique;

import com.daltario.tensura_minesura.ability.skill.ultimate.UltimateAceSkill;
import com.daltario.tensura_minesura.ability.skill.unique.AceInTheHoleSkill;
import com.daltario.tensura_minesura.registry.sound.ModSounds;
import com.daltario.tensura_minesura.registry.ultimate.UltimateSkills;
import com.daltario.tensura_minesura.registry.unique.UniqueSkills;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.entity.projectile.magic.FireBoltProjectile;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Revolver (Dead Man's Hand): six fire bolts per reload. Mutable ammo lives
 *  in the item's custom data; bullets are Tensura {@link FireBoltProjectile}s.
 *  The upgraded ("Ace of Spades") gun hits much harder. */
public class DeadMansHandItem extends Item {

    /** Marker + owner in the gun's custom data. */
    public static final String TAG_GUN = "DeadMansHand";
    /**
     * Holds the owner's UUID string, compared against Player.getStringUUID in use.
     */
    public static final String TAG_OWNER = "GunOwner";
    /** Set when the gun is upgraded; stored in the item's custom data. */
    public static final String TAG_UPGRADED = "AceOfSpades";

    /**
     * Keys of the mutable state: AMMO counts rounds left, and RELOAD_UNTIL holds the game tick at
     * which a pending reload ends, with 0 meaning none is pending.
     */
    private static final String AMMO = "ammo";
    private static final String RELOAD_UNTIL = "reloadUntil";
    public static final int MAG = 6;
    /**
     * Thirty ticks is a second and a half at the standard 20 ticks per second.
     */
    private static final int RELOAD_TICKS = 30;
    /**
     * Base damage of the plain gun; the upgraded gun uses 45 instead, as set in fire.
     */
    private static final float DMG = 12f;

    public DeadMansHandItem() {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant());
    }

    /* ---------- identity ---------- */

    public static boolean isGun(ItemStack s) {
        // Both the item type and the TAG_GUN flag are required; getBoolean gives false for a
        // missing key, so a plain stack of this item does not count.
        if (!(s.getItem() instanceof DeadMansHandItem)) return false;
        CustomData d = s.get(DataComponents.CUSTOM_DATA);
        return d != null && d.copyTag().getBoolean(TAG_GUN);
    }

    public static String ownerOf(ItemStack s) {
        CustomData d = s.get(DataComponents.CUSTOM_DATA);
        // Falls back to an empty string when there is no custom data, as getString also does for a
        // missing key; such a gun then matches no player in use.
        return d == null ? "" : d.copyTag().getString(TAG_OWNER);
    }

    private static net.minecraft.nbt.CompoundTag tag(ItemStack s) {
        CustomData d = s.get(DataComponents.CUSTOM_DATA);
        // copyTag hands back a copy, so changes to the result only take effect after save writes
        // them back.
        return d == null ? new net.minecraft.nbt.CompoundTag() : d.copyTag();
    }

    private static void save(ItemStack s, net.minecraft.nbt.CompoundTag t) {
        // Replaces the whole custom data component, so the tag passed in must carry every key to
        // keep, which is why callers edit a full copy taken from tag.
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(t));
    }

    /** Fill the drum and clear any pending reload. */
    public static void refill(ItemStack s) {
        net.minecraft.nbt.CompoundTag t = tag(s);
        t.putInt(AMMO, MAG);
        // Zeroing the deadline keeps inventoryTick from refilling a second time later.
        t.putLong(RELOAD_UNTIL, 0L);
        save(s, t);
    }

    /* ---------- firing ---------- */

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack s = player.getItemInHand(hand);
        // Runs on both sides before the side check, so the client also refuses a non-owner.
        if (!ownerOf(s).equals(player.getStringUUID())) {
            return InteractionResultHolder.fail(s); // only the owner can fire it
        }
        // The client only reports success; ammo, reload and the projectile are handled on the
        // server alone.
        if (!(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.success(s);
        }
        net.minecraft.nbt.CompoundTag t = tag(s);
        long now = level.getGameTime();
        // Example: a reload started at tick 1000 stores 1030, so clicks at ticks 1000 to 1029 fail
        // and inventoryTick refills the drum at 1030.
        if (t.getLong(RELOAD_UNTIL) > now) {
            return InteractionResultHolder.fail(s); // still reloading
        }
        int ammo = t.getInt(AMMO);
        // A missing AMMO key reads as 0, so a new gun starts with a reload; the click that finds
        // the drum empty only schedules the reload and fires nothing.
        if (ammo <= 0) {
            t.putLong(RELOAD_UNTIL, now + RELOAD_TICKS);
            save(s, t);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.REVOLVER_RELOAD.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            player.displayClientMessage(Component.literal("↻ Reloading...").withStyle(ChatFormatting.GOLD), true);
            return InteractionResultHolder.success(s);
        }

        // fire only reads the stack's tag, so t still holds the current state when it is saved
        // afterwards.
        fire(sl, player, s);
        t.putInt(AMMO, ammo - 1);
        save(s, t);
        ammoBar(player, ammo - 1);
        // The 5-tick item cooldown caps firing at four shots per second, so a full drum of six
        // empties in just over a second.
        player.getCooldowns().addCooldown(this, 5);
        player.swing(hand, true);
        return InteractionResultHolder.success(s);
    }

    private void fire(ServerLevel sl, Player player, ItemStack gun) {
        // bind the bullet to the unique skill, or to the ultimate if only that is held
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        AceInTheHoleSkill uniqueReg = UniqueSkills.ACE_IN_THE_HOLE.get();
        ManasSkillInstance inst = skills.getSkill(uniqueReg.getRegistryName()).orElse(null);
        // skill starts as the unique skill and only matters when inst is non-null, so a player
        // holding neither skill fires an unbound bolt.
        TensuraSkill skill = uniqueReg;
        if (inst == null) {
            UltimateAceSkill ultReg = UltimateSkills.ULTIMATE_ACE.get();
            inst = skills.getSkill(ultReg.getRegistryName()).orElse(null);
            if (inst != null) {
                skill = ultReg;
            }
        }

        boolean upgraded = tag(gun).getBoolean(TAG_UPGRADED);
        // Example: with a max aura of 100000 the plain gun deals 12 + 100000 × 0.5 × 0.0004 = 32,
        // and the upgraded one 45 + 70 = 115.
        float dmg = upgraded ? 45f : DMG;
        // A fraction of the wielder's max aura adds to the damage; the
        // upgraded gun scales much harder.
        dmg += (float) (EnergyHelper.getMaxAura(player) * 0.5
                * (upgraded ? 0.0014f : 0.0004f));

        FireBoltProjectile bolt = new FireBoltProjectile(sl, player);
        bolt.setSpeed(2.9f);
        bolt.setSize(0.35f);
        bolt.setElement(Element.FLAME);
        bolt.setDamage(dmg);
        // Without gravity the bolt keeps a straight path along the aim direction.
        bolt.setNoGravity(true);
        bolt.setLife(50);
        if (inst != null) {
            // Binds the bolt to the skill instance found above; skipped when the player holds
            // neither skill.
            bolt.setSkill(player, inst, skill, 0);
        }
        Vec3 dir = player.getViewVector(1.0f).normalize();
        // spawn just outside the wielder's hitbox
        Vec3 off = dir.scale(player.getBbWidth() / 2.0 + 0.6);
        // Only the horizontal parts of the offset are used and the height stays just below eye
        // level whatever the pitch; with the default player width of 0.6 the bolt starts up to 0.9
        // blocks out.
        bolt.setPos(player.getX() + off.x, player.getEyeY() - 0.1, player.getZ() + off.z);
        bolt.shootFromRot(dir);
        sl.addFreshEntity(bolt);

        Vec3 eye = player.getEyePosition().add(dir.scale(0.6));
        // Muzzle effects appear 0.6 blocks ahead of the eyes; the upgraded gun swaps to soul
        // flames and plays the shot at the deeper pitch of 0.7.
        sl.sendParticles(upgraded ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                eye.x, eye.y, eye.z, 6, 0.05, 0.05, 0.05, 0.02);
        sl.sendParticles(upgraded ? ParticleTypes.SOUL : ParticleTypes.LAVA,
                eye.x, eye.y, eye.z, 2, 0.04, 0.04, 0.04, 0);
        sl.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.REVOLVER_SHOT.get(), SoundSource.PLAYERS, 1.3f, upgraded ? 0.7f : 1.0f);
    }

    /* ---------- reload completion ---------- */

    @Override
    public void inventoryTick(ItemStack s, Level level, Entity entity, int slot, boolean selected) {
        // Only the server completes reloads, the same side that schedules them in use.
        if (level.isClientSide) return;
        net.minecraft.nbt.CompoundTag t = tag(s);
        long until = t.getLong(RELOAD_UNTIL);
        // A value of 0 means no reload is pending; the refill happens only while this stack is
        // ticked in an entity's inventory, so a deadline that passes elsewhere is honoured on the
        // next such tick.
        if (until > 0 && level.getGameTime() >= until) {
            t.putLong(RELOAD_UNTIL, 0L);
            t.putInt(AMMO, MAG);
            save(s, t);
            // The ammo readout and the sound need a player, but any other holder still gets the
            // refill.
            if (entity instanceof Player p) {
                ammoBar(p, MAG);
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.PLAYERS, 0.7f, 0.8f);
            }
        }
    }

    private static void ammoBar(Player player, int ammo) {
        // Builds a readout with legacy § colour codes, one bar per round, bright for loaded and
        // dark for spent; for example, ammo 4 gives four lit bars, two dark ones and 4/6.
        StringBuilder sb = new StringBuilder("§6☠ ");
        for (int i = 0; i < MAG; i++) {
            sb.append(i < ammo ? "§e|" : "§8|");
        }
        sb.append(" §7").append(ammo).append("/").append(MAG);
        // Passing true shows the readout on the action bar overlay instead of in chat.
        player.displayClientMessage(Component.literal(sb.toString()), true);
    }

    /* ---------- dropped gun bursts into flame and is discarded ---------- */

    @Override
    public boolean onEntityItemUpdate(ItemStack s, ItemEntity entity) {
        // Only the server spawns particles and discards the entity, so a dropped gun vanishes
        // along with its ammo state and owner tag.
        if (!entity.level().isClientSide) {
            if (entity.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.FLAME, entity.getX(), entity.getY() + 0.2,
                        entity.getZ(), 10, 0.2, 0.2, 0.2, 0.05);
            }
            entity.discard();
        }
        // Returns true on both sides, which tells the loader to skip the rest of the item entity's
        // update.
        return true;
    }

    /* ---------- look ---------- */

    @Override
    public Component getName(ItemStack s) {
        // Always gold and bold, whether or not the TAG_UPGRADED flag is set.
        return Component.translatable(getDescriptionId())
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }
}
