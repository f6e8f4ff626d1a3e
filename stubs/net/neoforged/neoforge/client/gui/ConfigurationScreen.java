// Stand-in for NeoForge's ConfigurationScreen: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.gui;

public class ConfigurationScreen {
}
