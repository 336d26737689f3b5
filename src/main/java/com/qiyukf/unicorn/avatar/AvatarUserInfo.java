/*
 * Supplies a UserInfo whose avatar depends on the account: the current session account gets the
 * configured right-side avatar or "selfDefault", and any other account gets the avatar given at
 * construction, else the configured left-side avatar, else "staffDefault".
 */
package com.qiyukf.unicorn.avatar;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.qiyukf.uikit.UikitSession;
import com.qiyukf.unicorn.UnicornSdk;

public class AvatarUserInfo implements UserInfo {

    private String account;

    private String name;

    private String staffAvatar;

    public AvatarUserInfo(String account, String name, String avatar) {
        this.account = account;
        this.name = name;
        this.staffAvatar = avatar;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        // The account must be non-null, since equals is called on it.
        if (account.equals(UikitSession.getCurrentAccount())) {
            return getSelfAvatar();
        } else {
            return getStaffAvatar();
        }
    }

    private String getSelfAvatar() {
        String selfAvatar = UnicornSdk.getOptions().uiCustomization != null ? UnicornSdk.getOptions().uiCustomization.rightAvatar : null;

        return TextUtils.isEmpty(selfAvatar) ? "selfDefault" : selfAvatar;
    }

    private String getStaffAvatar() {
        // The fallback is written back into staffAvatar, so later calls keep returning it even if
        // the UI customization changes afterwards.
        if (TextUtils.isEmpty(staffAvatar)) {
            staffAvatar = UnicornSdk.getOptions().uiCustomization != null
                    && !TextUtils.isEmpty(UnicornSdk.getOptions().uiCustomization.leftAvatar)
                    ? UnicornSdk.getOptions().uiCustomization.leftAvatar : "staffDefault";
        }
        return staffAvatar;
    }
}
