// Stand-in for NeoForge's IModelBuilder: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.model;

public interface IModelBuilder<T> {
}
