/*
 * Defines a wearable armor item that, when used on the server, grants the Mask of the Weaver skill
 * by running a tensura edit command as the server with feedback muted, then continues with the
 * inherited armor use; its tooltip adds five translated lines.
 */
package com.daltario.tensura_minesura.ability.skill.unique.weaver;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Weaver's Mask Item
 *
 * Plain ArmorItem so it can be worn freely.
 * Using it grants the Mask of the Weaver skill through a silent server command.
 */
public class WeaversMaskItem extends ArmorItem {

    public WeaversMaskItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Properties props) {
        super(material, type, props);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only a server player triggers the grant; on the client this goes straight to the
        // inherited use.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            MinecraftServer srv = sp.getServer();
            GameRules rules = srv.getGameRules();
            // The current feedback setting is saved so it can be restored exactly, whether it was
            // on or off.
            boolean fb = rules.getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);
            // Command feedback is muted while the grant command runs, then restored
            rules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK).set(false, srv);
            // The source runs at permission level 4 with its own output suppressed, so the grant
            // does not depend on the user's operator level.
            CommandSourceStack src = srv.createCommandSourceStack().withSuppressedOutput().withPermission(4);
            // Targets the user by profile name and runs on every use, even if the skill is already
            // held.
            srv.getCommands().performPrefixedCommand(src,
                    "tensura edit " + sp.getGameProfile().getName()
                    + " ability grant tensura_minesura:mask_of_the_weaver");
            // Restoring right after the command limits the muted window to this one call.
            rules.getRule(GameRules.RULE_SENDCOMMANDFEEDBACK).set(fb, srv);
        }
        return super.use(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.tensura_minesura.weavers_mask.lore1"));
        tooltip.add(Component.translatable("item.tensura_minesura.weavers_mask.lore2"));
        tooltip.add(Component.translatable("item.tensura_minesura.weavers_mask.lore3"));
        tooltip.add(Component.translatable("item.tensura_minesura.weavers_mask.effect1"));
        tooltip.add(Component.translatable("item.tensura_minesura.weavers_mask.effect2"));
    }
}
