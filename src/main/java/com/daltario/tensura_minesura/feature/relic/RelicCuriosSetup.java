/*
 * Registers both relic items as Curios, casting each to ICurioItem, so each item's class must
 * implement it or the cast throws; registry objects must be populated before calling.
 */
package com.daltario.tensura_minesura.feature.relic;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class RelicCuriosSetup {

    private RelicCuriosSetup() {}

    public static void registerAll() {
        CuriosApi.registerCurio(RelicItems.CREATIVE_FEATHER.get(),
                (ICurioItem) RelicItems.CREATIVE_FEATHER.get());

        CuriosApi.registerCurio(RelicItems.UTILITY_RELIC.get(),
                (ICurioItem) RelicItems.UTILITY_RELIC.get());
    }
}
