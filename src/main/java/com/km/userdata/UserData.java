/*
 * Serializable bean holding string settings, numeric counters, boolean switches and two lists, one
 * of FaceItem and one of Category. It has getters, setters and a toString that prints every field.
 * It computes nothing: each accessor stores or returns a field as given, so unset fields stay
 * null, 0 or false. The lists are held by reference, so changes made through a list returned by a
 * getter show up in this object.
 */
package com.km.userdata;

import com.km.cutpaste.gallerywithflicker.bean.Category;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field makes instances serialized before the change fail to deserialize.
 */
public class UserData implements Serializable {
    private String unsplash;
    private String country;
    private String tier;

    /**
     * Booleans default to false and ints to 0, so an unset value cannot be told apart from an
     * explicit false or zero.
     */
    private boolean aicut;
    private int aicutLeft;
    private int upgrade;
    private int upgradeForced;
    private boolean watermark;
    private boolean rating;

    private boolean forceProspect;

    private String ratingStyle;

    private String sceneMaker;
    private int aicutTotalRealFree;
    private int aicutVideoFree;

    private String peopleSearch;
    private int searchTotal;

    private int faceCopy;
    private int faceCopyRealFree;
    private int faceCopyVideoFree;
    private int faceCopyRealFreeCount;
    private int faceCopyCount;

    private String iap;

    /**
     * This object serializes only if every element is Serializable, which FaceItem is.
     */
    private ArrayList<FaceItem> ads;

    private String popularFaceBase;

    /**
     * Serializing this object also writes this list, so its Category elements must be
     * Serializable, or writeObject throws NotSerializableException.
     */
    private ArrayList<Category> popularFaceList;

    public String getIap() {
        return iap;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    public int getFaceCopyRealFreeCount() {
        return faceCopyRealFreeCount;
    }

    public void setFaceCopyRealFreeCount(int faceCopyRealFreeCount) {
        this.faceCopyRealFreeCount = faceCopyRealFreeCount;
    }

    public int getFaceCopyCount() {
        return faceCopyCount;
    }

    public void setFaceCopyCount(int faceCopyCount) {
        this.faceCopyCount = faceCopyCount;
    }

    public int getSearchTotal() {
        return searchTotal;
    }

    public void setSearchTotal(int searchTotal) {
        this.searchTotal = searchTotal;
    }

    public int getFaceCopy() {
        return faceCopy;
    }

    public void setFaceCopy(int faceCopy) {
        this.faceCopy = faceCopy;
    }

    public int getFaceCopyRealFree() {
        return faceCopyRealFree;
    }

    public void setFaceCopyRealFree(int faceCopyRealFree) {
        this.faceCopyRealFree = faceCopyRealFree;
    }

    public int getFaceCopyVideoFree() {
        return faceCopyVideoFree;
    }

    public void setFaceCopyVideoFree(int faceCopyVideoFree) {
        this.faceCopyVideoFree = faceCopyVideoFree;
    }


    public String getPeopleSearch() {
        return peopleSearch;
    }

    public void setPeopleSearch(String peopleSearch) {
        this.peopleSearch = peopleSearch;
    }

    public String getSceneMaker() {
        return sceneMaker;
    }

    public void setSceneMaker(String sceneMaker) {
        this.sceneMaker = sceneMaker;
    }

    public int getAicutTotalRealFree() {
        return aicutTotalRealFree;
    }

    public void setAicutTotalRealFree(int aicutTotalRealFree) {
        this.aicutTotalRealFree = aicutTotalRealFree;
    }

    public int getAicutVideoFree() {
        return aicutVideoFree;
    }

    public void setAicutVideoFree(int aicutVideoFree) {
        this.aicutVideoFree = aicutVideoFree;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean isAicut() {
        return aicut;
    }

    public void setAicut(boolean aicut) {
        this.aicut = aicut;
    }

    public int getAicutLeft() {
        return aicutLeft;
    }

    public void setAicutLeft(int aicutLeft) {
        this.aicutLeft = aicutLeft;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public int getUpgradeForced() {
        return upgradeForced;
    }

    public void setUpgradeForced(int upgradeForced) {
        this.upgradeForced = upgradeForced;
    }

    public String getRatingStyle() {
        return ratingStyle;
    }

    public void setRatingStyle(String ratingStyle) {
        this.ratingStyle = ratingStyle;
    }

    /**
     * Returns the stored list itself, which is null until setAds is called; callers share it with
     * this object.
     */
    public ArrayList<FaceItem> getAds() {
        return ads;
    }

    /**
     * Keeps the caller's list without copying it, so later edits by the caller change this
     * object's contents.
     */
    public void setAds(ArrayList<FaceItem> ads) {
        this.ads = ads;
    }

    public String getUnsplash() {
        return unsplash;
    }

    public void setUnsplash(String unsplash) {
        this.unsplash = unsplash;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    /**
     * Like getAds, returns the shared list reference, or null.
     */
    public ArrayList<Category> getPopularFaceList() {
        return popularFaceList;
    }

    public void setPopularFaceList(ArrayList<Category> popularFaceList) {
        this.popularFaceList = popularFaceList;
    }

    public void setForceProspect(boolean forceProspect){
        this.forceProspect = forceProspect;
    }

    public boolean isForceProspect() {
        return forceProspect;
    }

    @Override
    public String toString() {
        // Joins every field into one string, with strings in single quotes and lists printed
        // through their own toString; null fields print as null. The label is not the class name,
        // and several keys are lowercased field names, such as aicutleft for aicutLeft, so log
        // searches must use these spellings.
        return "DexatiData{" +
                "unsplash='" + unsplash + '\'' +
                ", country='" + country + '\'' +
                ", tier='" + tier + '\'' +
                ", aicut=" + aicut +
                ", aicutleft=" + aicutLeft +
                ", upgrade=" + upgrade +
                ", upgradeforced=" + upgradeForced +
                ", watermark=" + watermark +
                ", rating=" + rating +
                ", forceProspect=" + forceProspect +
                ", ratingstyle='" + ratingStyle + '\'' +
                ", scenemaker='" + sceneMaker + '\'' +
                ", aicuttotalrealfree=" + aicutTotalRealFree +
                ", aicutvideofree=" + aicutVideoFree +
                ", peoplesearch='" + peopleSearch + '\'' +
                ", searchtotal=" + searchTotal +
                ", facecopy=" + faceCopy +
                ", facecopyrealfree=" + faceCopyRealFree +
                ", facecopyvideofree=" + faceCopyVideoFree +
                ", facecopyrealfreecount=" + faceCopyRealFreeCount +
                ", facecopycount=" + faceCopyCount +
                ", iap='" + iap + '\'' +
                ", ads=" + ads +
                ", popularFaceBase='" + popularFaceBase + '\'' +
                ", popularFaceList=" + popularFaceList +
                '}';
    }
}
