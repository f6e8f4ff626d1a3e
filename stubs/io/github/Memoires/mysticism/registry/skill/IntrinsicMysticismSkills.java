// Stand-in for Mysticism's IntrinsicMysticismSkills: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.registry.skill;

public class IntrinsicMysticismSkills {
}
