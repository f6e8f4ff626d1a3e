// Stand-in for Mojang's Brigadier IntegerArgumentType: only what Tensura Minesura calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
