/*
 * Holds a case's owner UUID, linked stall position and display stack, and saves each only when it
 * is set. The full saved data is sent to clients both in the chunk update tag and in per-block
 * update packets. Only setDisplay also sends a block update, so clients see a new stack at once.
 * Owner and link changes only mark the entity for saving.
 */
package com.daltario.tensura_minesura.feature.trading;

import com.daltario.tensura_minesura.ModContent;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A display case: its owner, the stall it is linked to and the stack it shows (synced to clients). */
public class DisplayCaseBlockEntity extends BlockEntity {

    private UUID owner;
    private BlockPos linkedStall;
    private ItemStack display = ItemStack.EMPTY;

    public DisplayCaseBlockEntity(BlockPos pos, BlockState state) {
        super(ModContent.DISPLAY_CASE_BE.get(), pos, state);
    }

    public void setOwner(UUID owner) { this.owner = owner; setChanged(); }

    public boolean isOwner(UUID id) {
        // A null owner matches no one, so a case without a recorded owner refuses every player.
        return owner != null && owner.equals(id);
    }

    public BlockPos getLinkedStall() { return linkedStall; }
    public void setLinkedStall(BlockPos pos) { this.linkedStall = pos; setChanged(); }

    public ItemStack getDisplay() { return display; }

    public void setDisplay(ItemStack stack) {
        // A null stack is stored as EMPTY, so the isEmpty checks in saveAdditional and elsewhere
        // never see null.
        this.display = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
        if (level != null && !level.isClientSide()) {
            // sendBlockUpdated is only called on the server. It sends the packet built by
            // getUpdatePacket to clients tracking this block.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // The owner is saved as a UUID string. The stall is saved as a packed long from asLong,
        // which BlockPos.of unpacks on load.
        if (owner != null) tag.putString("Owner", owner.toString());
        if (linkedStall != null) tag.putLong("LinkedStall", linkedStall.asLong());
        if (!display.isEmpty()) tag.put("Display", display.save(provider));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // A malformed Owner string gives a null owner instead of failing the whole load.
        try { owner = tag.contains("Owner") ? UUID.fromString(tag.getString("Owner")) : null; }
        catch (IllegalArgumentException e) { owner = null; }
        linkedStall = tag.contains("LinkedStall") ? BlockPos.of(tag.getLong("LinkedStall")) : null;
        // A missing Display key, or an item that can't be read, leaves an empty display.
        display = tag.contains("Display") ? ItemStack.parseOptional(provider, tag.getCompound("Display")) : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // The update tag is the full saved data without id or position, so owner and link go to
        // clients along with the display.
        return saveWithoutMetadata(provider);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet built here carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
