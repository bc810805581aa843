/*
 * Sorts two DetectionType entries, given lightest first, with ItemSorter.sortByWeight and checks
 * that the heavier one comes out in front.
 */
package com.km.cutpaste.utim;

import static org.junit.Assert.assertEquals;


import com.km.cutpaste.cache.DetectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AI cut lists the labels found in a mask heaviest first.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemSorterTest {
    @Test
    public void sortsHeaviestFirst() {
        List<DetectionType> items = new ArrayList<>(Arrays.asList(
                new DetectionType("cat", 2, true), new DetectionType("person", 9, true)));
        ItemSorter.sortByWeight(items);
        // The list is sorted in place; with weights 2 and 9, "person" moves ahead of "cat".
        assertEquals("person", items.get(0).getName());
    }
}
