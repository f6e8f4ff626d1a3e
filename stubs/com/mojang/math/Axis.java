// Stand-in for Minecraft's Axis: only what Tensura Minesura calls.
package com.mojang.math;

public class Axis {
}
