/*
 * Plain record of one sale or theft at a stall: the item, count, actor, price, time and whether it
 * was bought or stolen, with conversion to and from an NBT compound.
 */
package com.daltario.tensura_minesura.feature.trading;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class SaleRecord {
    public enum Type { BOUGHT, STOLEN }

    /**
     * These defaults let the no-argument constructor serve load before the fields are filled.
     */
    public String itemName = "";
    public int count = 0;
    public String actorName = "";
    public UUID actor;
    public long price = 0;
    public long time = 0;
    public Type type = Type.BOUGHT;

    public SaleRecord() {}

    public SaleRecord(String itemName, int count, String actorName, UUID actor, long price, long time, Type type) {
        this.itemName = itemName;
        this.count = count;
        this.actorName = actorName;
        this.actor = actor;
        this.price = price;
        this.time = time;
        this.type = type;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putString("Item", itemName);
        t.putInt("Count", count);
        t.putString("Actor", actorName);
        // actor may be null; ActorId is then left out, and load leaves actor null.
        if (actor != null) t.putString("ActorId", actor.toString());
        t.putLong("Price", price);
        t.putLong("Time", time);
        t.putString("Type", type.name());
        return t;
    }

    public static SaleRecord load(CompoundTag t) {
        SaleRecord r = new SaleRecord();
        r.itemName = t.getString("Item");
        // Absent keys read as an empty string or 0, so a partial compound still loads.
        r.count = t.getInt("Count");
        r.actorName = t.getString("Actor");
        if (t.contains("ActorId")) {
            // A malformed ActorId is dropped, leaving actor null instead of failing the whole
            // load.
            try { r.actor = UUID.fromString(t.getString("ActorId")); }
            catch (IllegalArgumentException ignored) {}
        }
        r.price = t.getLong("Price");
        r.time = t.getLong("Time");
        // A missing or unknown Type name falls back to BOUGHT.
        try { r.type = Type.valueOf(t.getString("Type")); }
        catch (IllegalArgumentException ignored) { r.type = Type.BOUGHT; }
        return r;
    }
}
