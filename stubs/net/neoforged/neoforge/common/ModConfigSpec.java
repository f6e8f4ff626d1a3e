// Stand-in for NeoForge's ModConfigSpec: only what Tensura Minesura calls.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
    public static class Builder {
    }
    public static class IntValue {
    }
    public static class DoubleValue {
    }
    public static class ConfigValue<T> {
    }
    public static class BooleanValue {
    }
}
