/*
 * Value holder for a name, an integer weight and an availability flag, set once in the
 * constructor, plus the mutable selected flag it inherits from Selectable.
 */
package com.km.cutpaste.cache;

public class DetectionType extends Selectable {
    
    
    private String name;
    private int weight;
    private boolean available;
    
    public DetectionType(String name, int weight, boolean available) {
        this.name = name;
        this.weight = weight;
        this.available = available;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public boolean getAvailable() {
        return available;
    }

    @Override
    public String toString() {
        // The name is printed under the key "type".
        return "DetectionType{" +
                "type='" + name + '\'' +
                ", weight=" + weight +
                ", available=" + available +
                '}';
    }
}
