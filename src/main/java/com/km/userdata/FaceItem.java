/*
 * Serializable bean of seven string fields, all null until set, with plain getters and setters and
 * no validation. Because it is Serializable, it can be written out inside UserData's ads list when
 * that object is serialized.
 */
package com.km.userdata;

import java.io.Serializable;

public class FaceItem implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding or
     * removing a field makes previously serialized instances unreadable.
     */
    private String faceId;
    private String faceName;
    private String faceThumb;
    private String faceImage;
    private String faceTag;

    private String faceUrl;

    private String faceCategory;

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getFaceCategory() {
        return faceCategory;
    }

    public void setFaceCategory(String faceCategory) {
        this.faceCategory = faceCategory;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getFaceName() {
        return faceName;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public String getFaceThumb() {
        return faceThumb;
    }

    public void setFaceThumb(String faceThumb) {
        this.faceThumb = faceThumb;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    public String getFaceTag() {
        return faceTag;
    }

    public void setFaceTag(String faceTag) {
        this.faceTag = faceTag;
    }
}
