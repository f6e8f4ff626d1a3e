package com.daltario.tensura_minesura.feature.faction;

/** One faction in the public browse list. */
public record FactionListEntry(
        String name, String tag, int color, int members, int maxMembers,
        String joinPolicy, String description) {}
