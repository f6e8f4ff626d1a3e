// Stand-in for ManasCore's EntityEvents: only what Tensura Minesura calls.
package io.github.manasmods.manascore.skill.api;

public class EntityEvents {
}
