// Stand-in for ManasCore's Storage: only what Tensura Minesura calls.
package io.github.manasmods.manascore.storage.api;

import net.minecraft.world.entity.Entity;

/** Base of the per-entity storages: knows its holder and whether it changed since the last sync. */
public abstract class Storage {
    protected final Entity holder;
    private boolean dirty;

    protected Storage(Entity holder) {
        this.holder = holder;
    }

    public Entity getHolder() {
        return holder;
    }

    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Called by the host once the change has been sent; clears the dirty flag. */
    public void clearDirty() {
        this.dirty = false;
    }
}
