// Stand-in for NeoForge's IGeometryBakingContext: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model.geometry;

public interface IGeometryBakingContext {
}
