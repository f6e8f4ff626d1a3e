// Stand-in for NeoForge's PacketDistributor: only what Tensura Minesura calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
