// Stand-in for Mysticism's ExtraMysticismSkills: only what Tensura Minesura calls.
package io.github.Memoires.mysticism.registry.skill;

public class ExtraMysticismSkills {
}
