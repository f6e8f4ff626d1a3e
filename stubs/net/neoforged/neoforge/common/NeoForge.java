// Stand-in for NeoForge's NeoForge: only what Tensura Minesura calls.
package net.neoforged.neoforge.common;

public class NeoForge {
}
