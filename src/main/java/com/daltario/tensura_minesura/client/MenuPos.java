/*
 * Static accessors that return SimpleScreen's protected gui fields as currently set; the private
 * constructor keeps the class from being instantiated.
 */
package com.daltario.tensura_minesura.client;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;

import net.minecraft.network.chat.Component;

/** Exposes SimpleScreen's protected static screen geometry. */
public final class MenuPos extends SimpleScreen {

    private MenuPos() {
        super(Component.empty(), 0, 0);
    }

    public static int left() {
        return guiLeft;
    }

    public static int top() {
        return guiTop;
    }

    public static int panelWidth() {
        return guiRight;
    }
}
