/*
 * Holds shared color constants as public static int arrays that other classes index by fixed
 * position. Node reads its stroke, fill and locked colors from accentColors and lockedColors, so
 * reordering those arrays changes how nodes look.
 */
package com.elvotor.runforyourline.core;

public class ColorPalette {

    /**
     * Four rows of different lengths: the first two hold 24 entries each and the last two hold one
     * entry each, so code indexing a row must stay within that row's own length.
     */
    public static final int[][] palettes = {
        {0xFF267F00, 0xFFA85F2F, 0xFF7F3300, 0xFF007F0E,
            0xFF26008E, 0xFF7D00B7, 0xFF5B7F00, 0xFF404040,
            0xFF00C46B, 0xFF004A7F, 0xFFB7004F, 0xFFB74900,
            0xFF7F006E, 0xFF7B00B5, 0xFF4C4C4C, 0xFF00C116,
            0xFF006EBC, 0xFF83B700, 0xFF7F0000, 0xFF007F0E,
            0xFF57007F, 0xFF001DC6, 0xFFAF9200, 0xFF00BCBC},
        {0xFF36B500, 0xFFC46D36, 0xFFAF4600, 0xFF00A810,
            0xFF6026FF, 0xFFB200FF, 0xFF7EAF00, 0xFF707070,
            0xFF00FF90, 0xFF0069B5, 0xFFFF006E, 0xFFFF6A00,
            0xFFBC00A3, 0xFFB200FF, 0xFF808080, 0xFF00FF21,
            0xFF0094FF, 0xFFB6FF00, 0xFFC40000, 0xFF00AF11,
            0xFF8700C6, 0xFF193BFF, 0xFFFFD800, 0xFF00FFFF},
        {0xFFFFFFFF}, {0xFFFFFFFF}
    };
    /**
     * Node takes positions 0 and 2 as stroke colors and positions 1 and 3 as fill colors.
     */
    public static final int[] accentColors = {0xFFD60000, 0xFF730400, 0xFFD60000, 0xFF510200};
    public static final int[] shadeColors = {0xFFD50000, 0xFFC60000, 0xFFB30000, 0xFF9B0000, 0xFF820000};
    public static final int[] lockedColors = {0xFF7B0000, 0xFF420000};
    public static final int[] maskColors = {0xFFFFFFFF, 0x00000000, 0xFFFFFFFF, 0x00000000};
}
