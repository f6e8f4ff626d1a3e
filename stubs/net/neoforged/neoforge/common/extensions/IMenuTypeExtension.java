// Stand-in for NeoForge's IMenuTypeExtension: only what Tensura Minesura calls.
package net.neoforged.neoforge.common.extensions;

public interface IMenuTypeExtension {
}
