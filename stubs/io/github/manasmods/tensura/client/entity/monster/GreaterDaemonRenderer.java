// Stand-in for Tensura Reincarnated's GreaterDaemonRenderer: only what Tensura Minesura calls.
package io.github.manasmods.tensura.client.entity.monster;

import io.github.manasmods.tensura.entity.monster.GreaterDaemonEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GreaterDaemonRenderer extends GeoEntityRenderer<GreaterDaemonEntity> {
    public GreaterDaemonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
