// Stand-in for Mojang's Brigadier StringArgumentType: only what Tensura Minesura calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
