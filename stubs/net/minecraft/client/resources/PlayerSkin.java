// Stand-in for Minecraft's PlayerSkin: only what Tensura Minesura calls.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

/** A skin texture and its arm model. */
public record PlayerSkin(ResourceLocation texture, Model model) {
    public static enum Model {
        SLIM("slim"),
        WIDE("default");

        private final String id;

        Model(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }
}
