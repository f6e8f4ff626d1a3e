// Stand-in for NeoForge's BlockDropsEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.event.level;

public class BlockDropsEvent {
}
