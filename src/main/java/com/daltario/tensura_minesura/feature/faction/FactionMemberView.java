package com.daltario.tensura_minesura.feature.faction;

/** One member of the viewer's faction, resolved for display. */
public record FactionMemberView(String id, String name, int rankIndex, String rankName, boolean online) {}
