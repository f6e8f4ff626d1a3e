// Stand-in for ManasCore's ConfigRegistry: only what Tensura Minesura calls.
package io.github.manasmods.manascore.config;

public class ConfigRegistry {
}
