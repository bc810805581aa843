/*
 * Serializable record for one template: an id, a name, a category, a type, two image path strings,
 * two face flags and an int drawable reference. Each is exposed through a getter and setter with
 * no checks, and toString prints them all.
 */
package com.km.cutpaste.memecreator.utils;

import java.io.Serializable;

public class Template implements Serializable{

    private int templateId;
    private String templateName;
    /**
     * templateImagePath and imagePath are separate fields, so setting one leaves the other
     * unchanged.
     */
    private  String templateImagePath;
    /**
     * isFaceAvail and isFaceAvaiable are likewise independent flags, each with its own accessors.
     */
    private boolean isFaceAvail;

    private String category;

    private String templateType;
    private String imagePath;
    private boolean isFaceAvaiable;
    /**
     * Holds an int, not a path string, despite the field's name.
     */
    private int drawablePath;

    public int getDrawablePath() {
        return drawablePath;
    }

    public void setDrawablePath(int drawablePath) {
        this.drawablePath = drawablePath;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * The boolean getters use the is-prefix and the setters drop it, so the bean property names
     * are faceAvaiable and faceAvail.
     */
    public boolean isFaceAvaiable() {
        return isFaceAvaiable;
    }

    public void setFaceAvaiable(boolean faceAvaiable) {
        isFaceAvaiable = faceAvaiable;
    }

    public String getTemplateImagePath() {
        return templateImagePath;
    }

    public void setTemplateImagePath(String templateImagePath) {
        this.templateImagePath = templateImagePath;
    }

    public boolean isFaceAvail() {
        return isFaceAvail;
    }

    public void setFaceAvail(boolean faceAvail) {
        isFaceAvail = faceAvail;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        return "Template{" +
                "templateId=" + templateId +
                ", templateName='" + templateName + '\'' +
                ", templateImagePath='" + templateImagePath + '\'' +
                ", isFaceAvail=" + isFaceAvail +
                ", category='" + category + '\'' +
                ", templateType='" + templateType + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", isFaceAvaiable=" + isFaceAvaiable +
                ", drawablePath=" + drawablePath +
                '}';
    }
}
