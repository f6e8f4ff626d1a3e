// Stand-in for Mojang's DynamicOps: converts one data format (NBT tags, JSON ...) to and from plain Java values.
package com.mojang.serialization;

/**
 * Plain Java values are: null, Boolean, Byte/Integer/Long/Float/Double, String, int[],
 * java.util.List of plain values and java.util.Map (String keys, insertion order) of plain values.
 */
public interface DynamicOps<T> {
    Object toJava(T value);

    T fromJava(Object value);
}
