/*
 * Alignment constants, passed for example as Graphics.HCENTER in Map.drawDecorations.
 */
package com.sg.mivilix.yd;

public class Graphics {

    public static final byte TOP = 1, BOTTOM = 3, LEFT = 0, RIGHT = 5;
    public static final byte VCENTER = 4, HCENTER = 2;

}
