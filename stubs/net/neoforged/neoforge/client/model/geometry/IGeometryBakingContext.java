// Stand-in for NeoForge's IGeometryBakingContext: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model.geometry;

/** The model properties a geometry is baked with. */
public interface IGeometryBakingContext {
}
