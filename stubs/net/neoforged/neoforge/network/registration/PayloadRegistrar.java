// Stand-in for NeoForge's PayloadRegistrar: only what Tensura Minesura calls.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
