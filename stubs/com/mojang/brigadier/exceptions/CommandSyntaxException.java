// Stand-in for Mojang's Brigadier CommandSyntaxException: only what Tensura Minesura calls.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
