package com.daltario.tensura_minesura.feature.faction;

/** A rank as seen by the client (read-only display). */
public record FactionRankView(String name, int perms) {}
