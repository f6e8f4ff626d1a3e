// Stand-in for GeckoLib's GeoEntityRenderer: only what Tensura Minesura calls.
package software.bernie.geckolib.renderer;

public class GeoEntityRenderer {
}
