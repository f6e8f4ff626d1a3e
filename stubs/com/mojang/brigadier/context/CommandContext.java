// Stand-in for Mojang's Brigadier CommandContext: the source and the parsed arguments of one command run.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public CommandContext<S> copyFor(S newSource) {
        return new CommandContext<>(newSource, input, arguments);
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> type) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object v = arguments.get(name);
        Class<?> boxed = type.isPrimitive() ? box(type) : type;
        if (!boxed.isInstance(v)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + v.getClass().getSimpleName() + ", not " + type);
        }
        return (V) v;
    }

    /**
     * Only five primitives are boxed here, so asking for a byte, short or char argument always
     * fails the check; Brigadier maps every primitive to its wrapper class.
     */
    private static Class<?> box(Class<?> p) {
        if (p == int.class) return Integer.class;
        if (p == double.class) return Double.class;
        if (p == float.class) return Float.class;
        if (p == boolean.class) return Boolean.class;
        if (p == long.class) return Long.class;
        return p;
    }
}
