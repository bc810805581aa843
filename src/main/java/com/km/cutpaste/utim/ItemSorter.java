/*
 * Sorts detection types by weight, highest first, in place; the returned list is the same one
 * passed in, and Collections.sort keeps the original order of equal weights.
 */
package com.km.cutpaste.utim;

import com.km.cutpaste.cache.DetectionType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemSorter {
    public static List<DetectionType> sortByWeight(List<DetectionType> items) {
        Collections.sort(items, new DescendingWeightComparator());
        return items;
    }

    //comparator for descending order
    private static class DescendingWeightComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            DetectionType s1 = (DetectionType) a;
            DetectionType s2 = (DetectionType) b;
            return compareWeights(s1, s2);
        }

        public int compareWeights(DetectionType s1, DetectionType s2) {
            Integer weight2 = s2.getWeight();
            Integer weight1 = s1.getWeight();
            // Comparing the second weight with the first reverses natural order, e.g. weights 3
            // and 7 give a positive result so 7 sorts ahead.
            return weight2.compareTo(weight1);
        }
    }
}
