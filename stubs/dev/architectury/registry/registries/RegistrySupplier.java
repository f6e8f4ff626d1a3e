// Stand-in for Architectury's RegistrySupplier: only what Tensura Minesura calls.
package dev.architectury.registry.registries;

public class RegistrySupplier<T> {
}
