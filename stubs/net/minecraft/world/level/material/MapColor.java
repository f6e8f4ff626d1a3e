// Stand-in for Minecraft's MapColor: only what Tensura Minesura calls.
package net.minecraft.world.level.material;

/** A block's colour on maps: an id and an RGB value. */
public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor ICE = new MapColor(5, 0xA0A0FF);
    public static final MapColor SNOW = new MapColor(8, 0xFFFFFF);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
    public static final MapColor NETHER = new MapColor(35, 0x700200);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);

    public final int id;
    public final int col;

    /**
     * Minecraft's private constructor rejects ids outside 0 to 63 and indexes each colour by id;
     * this one does neither.
     */
    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
