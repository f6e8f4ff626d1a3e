// Stand-in for Mysticism's MysticismProjectileEntityTypes: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.registry.entity;

public class MysticismProjectileEntityTypes {
}
