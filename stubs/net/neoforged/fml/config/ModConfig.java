// Stand-in for NeoForge's ModConfig: only what Tensura Minesura calls.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One registered config: its type, spec and file name (no file is read). */
public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
