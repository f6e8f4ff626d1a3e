// Stand-in for Minecraft's Transformation: only what Tensura Minesura calls.
package com.mojang.math;

public class Transformation {
}
