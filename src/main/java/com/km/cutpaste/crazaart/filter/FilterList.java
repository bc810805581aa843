/*
 * Holds a fixed table of the filter entries to offer, each an Effect constant paired with a label
 * spelled the same as the constant. The table's order is not the enum's declaration order: Gray is
 * third here but is declared much later in the enum. An index into this array therefore cannot be
 * used as an Effect ordinal, or the other way round. Code that needs the effect for a position
 * should read it from the entry with getEffect.
 */
package com.km.cutpaste.crazaart.filter;

public class FilterList {
    /**
     * There are 30 entries, and index 0 is Original.
     */
    public static final FilterItem[] filters = {
            new FilterItem(FilterItem.Effect.Original, "Original"),
            new FilterItem(FilterItem.Effect.Sepia, "Sepia"),
            new FilterItem(FilterItem.Effect.Gray, "Gray"),
            new FilterItem(FilterItem.Effect.Saturate, "Saturate"),
            new FilterItem(FilterItem.Effect.Contrast, "Contrast"),
            new FilterItem(FilterItem.Effect.Sharpen, "Sharpen"),
            new FilterItem(FilterItem.Effect.Blur, "Blur"),
            new FilterItem(FilterItem.Effect.Gama, "Gama"),
            new FilterItem(FilterItem.Effect.Greenish, "Greenish"),
            new FilterItem(FilterItem.Effect.Expose, "Expose"),
            new FilterItem(FilterItem.Effect.EarlyBird, "EarlyBird"),
            new FilterItem(FilterItem.Effect.Lomo, "Lomo"),
            new FilterItem(FilterItem.Effect.Posterize, "Posterize"),
            new FilterItem(FilterItem.Effect.Invert, "Invert"),
            new FilterItem(FilterItem.Effect.Brighten, "Brighten"),
            new FilterItem(FilterItem.Effect.BoostRed, "BoostRed"),
            new FilterItem(FilterItem.Effect.Adjust, "Adjust"),
            new FilterItem(FilterItem.Effect.Slumber, "Slumber"),
            new FilterItem(FilterItem.Effect.Perpeta, "Perpeta"),
            new FilterItem(FilterItem.Effect.Bluegreen, "Bluegreen"),
            new FilterItem(FilterItem.Effect.Sepia2, "Sepia2"),
            new FilterItem(FilterItem.Effect.Pop1, "Pop1"),
            new FilterItem(FilterItem.Effect.Pop2, "Pop2"),
            new FilterItem(FilterItem.Effect.RedScale, "RedScale"),
            new FilterItem(FilterItem.Effect.Anna1, "Anna1"),
            new FilterItem(FilterItem.Effect.Anna2, "Anna2"),
            new FilterItem(FilterItem.Effect.Toster, "Toster"),
            new FilterItem(FilterItem.Effect.DXeffect1, "DXeffect1"),
            new FilterItem(FilterItem.Effect.DXeffect2, "DXeffect2"),
            new FilterItem(FilterItem.Effect.DXeffect3, "DXeffect3"),
    };

}
