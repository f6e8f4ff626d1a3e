// Stand-in for Minecraft's InputConstants: only what Tensura Minesura calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final Key UNKNOWN = new Key("key.keyboard.unknown", Type.KEYSYM, -1);

    public static enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        /** A key of this type with the given code. */
        public Key getOrCreate(int value) {
            // This stub builds a fresh Key per call named from the type; Minecraft caches one Key
            // per code and names it after the real key.
            return value == -1 ? UNKNOWN : new Key("key." + name().toLowerCase() + "." + value, this, value);
        }
    }

    /** One physical key or button. */
    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        public Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
