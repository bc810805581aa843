package com.km.cutpaste.cutstickers.bean;

import java.util.List;

/**
 * A sticker pack as contents.json describes it and the provider serves it. Field names are the
 * JSON keys; the two store links are written once at the top of the file, so they are not part
 * of each pack's JSON and are copied in after parsing.
 */
public class StickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String tray_image_file;
    public String publisher_email;
    public String publisher_website;
    public String privacy_policy_website;
    public String license_agreement_website;
    public transient String androidPlayStoreLink;
    public transient String iosAppStoreLink;
    private List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail,
                       String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.tray_image_file = trayImageFile;
        this.publisher_email = publisherEmail;
        this.publisher_website = publisherWebsite;
        this.privacy_policy_website = privacyPolicyWebsite;
        this.license_agreement_website = licenseAgreementWebsite;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }
}
