// Stand-in for NeoForge's IConfigScreenFactory: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.gui;

public interface IConfigScreenFactory {
}
