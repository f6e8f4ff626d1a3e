// Stand-in for Minecraft's PlayerModel: only what Tensura Minesura calls.
package net.minecraft.client.model;

public class PlayerModel<T> {
}
