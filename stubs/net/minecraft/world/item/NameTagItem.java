// Stand-in for Minecraft's NameTagItem: a name tag names the living entity it is used on.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** A name tag: one named on an anvil, used on a living entity, gives it that name (kept from despawning) and is used up. */
public class NameTagItem extends Item {
    public NameTagItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name == null) return InteractionResult.PASS;
        if (!player.level().isClientSide()) {
            target.setCustomName(name);
            if (target instanceof Mob mob) mob.setPersistenceRequired();
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
