// Stand-in for NeoForge's SimpleUnbakedGeometry: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model.geometry;

public class SimpleUnbakedGeometry<T> {
}
