/*
 * Eight cell colors, each tied to a code from 0 to 7 so that it fits the 3 bits GridCodec writes;
 * fromCode maps a code back to its color.
 */
package com.app.core.grid;

public enum CellColor {
    NOCOLOR(0),
    COLOR1(1),
    COLOR2(2),
    COLOR3(3),
    COLOR4(4),
    COLOR5(5),
    COLOR6(6),
    COLOR7(7);

    private final byte code;

    private CellColor(int code) {
        this.code = (byte) code;
    }

    public final byte getCode() {
        return code;
    }

    /**
     * Any code outside 1 to 7 falls to the shared default branch and yields NOCOLOR.
     */
    public static final CellColor fromCode(byte code) {
        switch (code) {
            case 0:
            default:
                return NOCOLOR;
            case 1:
                return COLOR1;
            case 2:
                return COLOR2;
            case 3:
                return COLOR3;
            case 4:
                return COLOR4;
            case 5:
                return COLOR5;
            case 6:
                return COLOR6;
            case 7:
                return COLOR7;
        }
    }
}
