// Stand-in for Minecraft's ObjectiveCriteria: only what Tensura Minesura calls.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria("dummy");

    private final String name;

    public ObjectiveCriteria(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static enum RenderType {
        INTEGER,
        HEARTS
    }
}
