/*
 * Holds three named brand colours as "0x"-prefixed hex strings and converts one to an Android
 * colour int on each getColor call.
 */
package com.lorvodor.msaber25.Daeduck.common.graphic;

import android.graphics.Color;

public enum Colors {

    PANTONE166C ("0xE35205"),
    PANTONE428C ("0xC1C6C8"),
    PANTONE2755C("0x250E62");

    private String value;

    Colors(String value)
    {
        this.value = value;
    }

    public int getColor()
    {
        // Color.parseColor only accepts the "#RRGGBB" form
        return Color.parseColor(this.value.replace("0x", "#"));
    }
}
