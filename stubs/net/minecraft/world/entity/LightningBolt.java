// Stand-in for Minecraft's LightningBolt: only what Tensura Minesura calls.
package net.minecraft.world.entity;

public class LightningBolt {
}
