// Stand-in for Mojang's Brigadier FloatArgumentType: only what Tensura Minesura calls.
package com.mojang.brigadier.arguments;

public class FloatArgumentType {
}
