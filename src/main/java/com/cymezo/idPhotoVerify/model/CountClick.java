/*
 * Each constant carries a fixed snake_case id, read through getKey. The ids are spelled out rather
 * than derived from name(), e.g. HomeTakePhoto maps to home_take_photo, so renaming a constant
 * leaves its id unchanged.
 */
package com.cymezo.idPhotoVerify.model;

/**
 * Click events counted by the analytics SDK; key is the event id.
 */
public enum CountClick {
    Home("home"),
    HomeTakePhoto("home_take_photo"),
    HomeCrop("home_crop"),
    HomeReplaceBackground("home_replace_background"),
    SpecInfo("spec_info"),
    SearchSpecInfo("search_spec_info"),
    GoTakePhoto("go_take_photo"),
    CameraAlbum("camera_album"),
    PayCropPhoto("pay_crop_photo"),
    Replace22Crop("replace_22_crop"),
    PayReplacePhoto("pay_replace_photo");

    private final String key;

    CountClick(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
