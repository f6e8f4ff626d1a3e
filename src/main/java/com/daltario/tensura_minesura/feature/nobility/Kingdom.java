package com.daltario.tensura_minesura.feature.nobility;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Um reino: nome + mapa de Título → conjunto de membros, e nomes personalizados dos títulos.
 */
public class Kingdom {

    /** Mutável: rename sem quebra de referência. */
    private String name;

    /**
     * Iterated in enum order (KNIGHT first). A player belongs in at most one set, but add() does
     * not enforce this, so callers remove the player before re-adding.
     */
    private final Map<Title, Set<UUID>> members = new EnumMap<>(Title.class);

    /** Renomeações cosméticas por título. Chave ausente = nome padrão. */
    private final Map<Title, String> titleNames = new EnumMap<>(Title.class);

    public Kingdom(String name, UUID king) {
        this.name = name;
        add(king, Title.KING);
    }

    /**
     * Used only by load(), which fills in the name afterwards.
     */
    private Kingdom() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Nome exibido de um título (sem cor), respeitando renomeações. */
    public String displayName(Title title) {
        return titleNames.getOrDefault(title, title.display());
    }

    /** Renomeia um título. Nome igual ao original volta para o padrão (remove o override). */
    public void setTitleName(Title title, String name) {
        // The comparison with the default ignores case: "huskarl" for KNIGHT clears the override
        // instead of storing it.
        if (name == null || name.isBlank() || name.equalsIgnoreCase(title.display()))
            titleNames.remove(title);
        else titleNames.put(title, name);
    }

    /** Resolve o texto digitado para um título: aceita o nome de exibição padrão, o nome do enum ou o nome renomeado. */
    public Title resolveTitle(String input) {
        // Default and enum names win over custom ones. If KNIGHT is renamed "Jarl", "Jarl" still
        // resolves to DUKE.
        Title t = Title.byName(input);
        if (t != null) return t;
        for (Map.Entry<Title, String> e : titleNames.entrySet())
            if (e.getValue().equalsIgnoreCase(input)) return e.getKey();
        return null;
    }

    public UUID getKing() {
        Set<UUID> kings = members.get(Title.KING);
        // If the KING set has more than one member, an arbitrary one is returned.
        return kings == null || kings.isEmpty() ? null : kings.iterator().next();
    }

    public Set<UUID> membersOf(Title title) {
        // Returns the stored set itself when present. The empty default is immutable.
        return members.getOrDefault(title, Set.of());
    }

    public int count(Title title) {
        return membersOf(title).size();
    }

    public boolean contains(UUID player) {
        return titleOf(player) != null;
    }

    /** O título deste jogador no reino (null se não for membro). */
    public Title titleOf(UUID player) {
        for (Map.Entry<Title, Set<UUID>> e : members.entrySet())
            if (e.getValue().contains(player)) return e.getKey();
        return null;
    }

    public void add(UUID player, Title title) {
        // Does not remove the player from any other title.
        members.computeIfAbsent(title, t -> new HashSet<>()).add(player);
    }

    public void remove(UUID player) {
        // May leave empty sets behind, and isEmpty() treats those as having no members.
        for (Set<UUID> set : members.values()) set.remove(player);
    }

    public boolean isEmpty() {
        return members.values().stream().allMatch(Set::isEmpty);
    }

    // ---------------------------------------------------------------- persistência (NBT)

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", name);
        ListTag list = new ListTag();
        // Writes one flat entry per member, keyed by the enum name.
        members.forEach((title, set) -> {
            for (UUID uuid : set) {
                CompoundTag entry = new CompoundTag();
                entry.putString("title", title.name());
                entry.putUUID("player", uuid);
                list.add(entry);
            }
        });
        tag.put("members", list);
        ListTag names = new ListTag();
        titleNames.forEach((title, custom) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("title", title.name());
            entry.putString("name", custom);
            names.add(entry);
        });
        tag.put("titleNames", names);
        return tag;
    }

    public static Kingdom load(CompoundTag tag) {
        Kingdom k = new Kingdom();
        k.name = tag.getString("name");
        ListTag list = tag.getList("members", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            Title title = Title.byName(entry.getString("title"));
            // Entries whose title no longer resolves are dropped silently.
            if (title != null) k.add(entry.getUUID("player"), title);
        }
        ListTag names = tag.getList("titleNames", Tag.TAG_COMPOUND);
        for (int i = 0; i < names.size(); i++) {
            CompoundTag entry = names.getCompound(i);
            Title title = Title.byName(entry.getString("title"));
            if (title != null) k.titleNames.put(title, entry.getString("name"));
        }
        return k;
    }
}
