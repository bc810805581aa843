/*
 * Builds an 11-entry palette from one color: black, then tints stepping from near white back to
 * the color itself at index 6, then shades darkening it by up to half. shadeColor moves each RGB
 * channel toward 255 or 0 by the given fraction.
 */
package com.km.cutpaste.utim;

import android.graphics.Color;

public class ColorShades {
    public static int[] buildShades(int color) {
        int[] shades = new int[11];
        shades[0] = Color.BLACK;
        shades[1] = shadeColor(color, 0.90);
        shades[2] = shadeColor(color, 0.70);
        shades[3] = shadeColor(color, 0.50);
        shades[4] = shadeColor(color, 0.3330);
        shades[5] = shadeColor(color, 0.1660);
        shades[6] = shadeColor(color, 0.0000);
        shades[7] = shadeColor(color, -0.1250);
        shades[8] = shadeColor(color, -0.2500);
        shades[9] = shadeColor(color, -0.3750);
        shades[10] = shadeColor(color, -0.5000);

        return shades;
    }


    // positive percent mixes towards white, negative towards black
    private static int shadeColor(int color, double percent) {
        // E.g. channel 100 at 0.5 gives round(77.5) + 100 = 178, and at -0.25 gives round(-25) +
        // 100 = 75; alpha is dropped because Color.rgb returns an opaque color.
        double R = percent < 0 ? 0 : 255;
        if (percent < 0) percent *= -1;

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int Rnew = (int) (Math.round((R - red) * percent) + red);
        int Gnew = (int) (Math.round((R - green) * percent) + green);
        int Bnew = (int) (Math.round((R - blue) * percent) + blue);
        return Color.rgb(Rnew, Gnew, Bnew);
    }

}
