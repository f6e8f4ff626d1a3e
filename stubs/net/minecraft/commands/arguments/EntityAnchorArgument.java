// Stand-in for Minecraft's EntityAnchorArgument: only what Tensura Minesura calls.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET("feet"),
        EYES("eyes");

        private final String name;

        Anchor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** The entity's feet position, or its eye position. */
        public Vec3 apply(Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }
    }
}
