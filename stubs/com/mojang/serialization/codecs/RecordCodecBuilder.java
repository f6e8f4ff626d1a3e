// Stand-in for Mojang's DataFixerUpper RecordCodecBuilder: only what Tensura Minesura calls.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
