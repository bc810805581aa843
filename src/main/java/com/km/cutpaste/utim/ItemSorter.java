package com.km.cutpaste.utim;

import com.km.cutpaste.cache.DetectionType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemSorter {
    /**
     * Sorts the given list in place by weight, highest first, and returns the same list.
     */
    public static List<DetectionType> sortById(List<DetectionType> items) {
        Collections.sort(items, new DescendingIdComparator());
        return items;
    }

    //comparator for descending order
    private static class DescendingIdComparator implements Comparator {

        @Override
        public int compare(Object a, Object b) {
            DetectionType s1 = (DetectionType) a;
            DetectionType s2 = (DetectionType) b;
            return compareIds(s1, s2);
        }

        public int compareIds(DetectionType s1, DetectionType s2) {
            Integer s2_id = s2.getWeight();
            Integer s1_id = s1.getWeight();
            // Arguments are swapped to give descending order.
            return s2_id.compareTo(s1_id);
        }
    }
}
