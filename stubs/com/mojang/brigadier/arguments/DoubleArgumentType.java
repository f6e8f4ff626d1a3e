// Stand-in for Mojang's Brigadier DoubleArgumentType: only what Tensura Minesura calls.
package com.mojang.brigadier.arguments;

public class DoubleArgumentType {
}
