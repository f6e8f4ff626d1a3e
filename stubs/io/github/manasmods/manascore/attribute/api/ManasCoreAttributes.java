// Stand-in for ManasCore's ManasCoreAttributes: only what Tensura Minesura calls.
package io.github.manasmods.manascore.attribute.api;

public class ManasCoreAttributes {
}
