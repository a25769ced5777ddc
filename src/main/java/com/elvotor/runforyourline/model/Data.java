/*
 * Static lookup tables of packed int values shared across the game. Nothing here computes, so
 * callers read entries directly by index. The arrays stay writable despite their final references.
 */
package com.elvotor.runforyourline.model;

public class Data
{
    /**
     * Rows 0 and 1 hold 24 entries each while rows 2 and 3 hold one, so an index that is valid in
     * the first two rows only works at 0 in the last two.
     */
    public static final int[][] colors = new int[][]{
            {-14254336, -5742801, -8441088, -16744690, -14286706, -8585033, -10780928, -12566464, -16726933, -16758145, -4784049, -4765440, -8454034, -8716107, -11776948, -16727786, -16748868, -8145152, -8454144, -16744690, -11075457, -16769594, -5271040, -16728900},
            {-13191936, -3904202, -5290496, -16734192, -10475777, -5111553, -8474880, -9408400, -16711792, -16750155, -65426, -38400, -4456285, -5111553, -8355712, -16711903, -16739073, -4784384, -3932160, -16732399, -7929658, -15123457, -10240, -16711681},
            {-1},
            {-1}
    };

    public static final int[] worlds = new int[]{
            -2752512, -9239552, -2752512, -11468288
    };

    public static final int[] levels = new int[]{
            -2818048, -3801088, -5046272, -6619136, -8257536
    };

    public static final int[] worldsLocked = new int[]{
            -8716288, -12451840
    };

    public static final int[] colorDist = new int[]{
            -1, 0, -1, 0
    };
}
