// Stand-in for Mojang's logging LogUtils: only what Tensura Minesura calls.
package com.mojang.logging;

public class LogUtils {
}
