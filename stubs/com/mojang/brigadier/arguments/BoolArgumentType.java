// Stand-in for Mojang's Brigadier BoolArgumentType: only what Tensura Minesura calls.
package com.mojang.brigadier.arguments;

public class BoolArgumentType {
}
