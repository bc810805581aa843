/*
 * Immutable pair of a display name and a file path that backs one entry in the creations grid.
 */
package com.km.cutpaste.yourcreation;

public class YourCreationItem {

    private String name;
    private String path;

    public YourCreationItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
