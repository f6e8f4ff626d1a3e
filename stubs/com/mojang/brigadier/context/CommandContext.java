// Stand-in for Mojang's Brigadier CommandContext: only what Tensura Minesura calls.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
