package com.daltario.tensura_minesura.feature.faction;

/** A faction the player belongs to, for the in-screen switcher. */
public record FactionMembershipView(String key, String name, String tag, String type) {}
