// Stand-in for NeoForge's IGeometryLoader: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model.geometry;

public interface IGeometryLoader<T> {
}
