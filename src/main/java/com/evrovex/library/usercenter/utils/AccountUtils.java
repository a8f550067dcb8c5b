/*
 * Keeps the signed-in account in key-value storage through SPUtils, under fixed keys, and reads it
 * back from there. saveUser and clearUser write and remove the profile keys. saveLastLoginUser
 * records how the user last signed in. The login checks treat a non-empty stored user_id as signed
 * in. Getters return an empty string when a key is absent.
 */
package com.evrovex.library.usercenter.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.network.entity.LoginEntity;

/**
 * 账号信息帮助类
 */
public class AccountUtils {

    /**
     * 保存账号信息
     *
     * @param dataBean 要保存的数据对象
     */
    public static void saveUser(LoginEntity.DataBean dataBean) {
        // Any exception is caught and only printed. A null dataBean fails on its first access, so
        // nothing is stored. A failure partway through leaves the keys already written in place.
        try {
            // Empty or null fields become "". For example, a response without userId stores ""
            // under user_id, and hasLogin then returns false.
            if (TextUtils.isEmpty(dataBean.userId)) {
                dataBean.userId = "";
            }
            if (TextUtils.isEmpty(dataBean.memDes)) {
                dataBean.memDes = "";
            }
            if (TextUtils.isEmpty(dataBean.userName)) {
                dataBean.userName = "";
            }
            if (TextUtils.isEmpty(dataBean.userImg)) {
                dataBean.userImg = "";
            }

            if (TextUtils.isEmpty(dataBean.sex)) {
                dataBean.sex = "";
            }
            // This runs after the empty check, so sex is never null here. The two gender labels
            // become "M" or "F", and any other value is stored unchanged.
            if (TextUtils.equals(dataBean.sex, "男")) {
                dataBean.sex = "M";
            } else if (TextUtils.equals(dataBean.sex, "女")) {
                dataBean.sex = "F";
            }

            SPUtils.put("user_id", dataBean.userId);
            SPUtils.put("user_name", dataBean.userName);
            SPUtils.put("user_img", dataBean.userImg);
            SPUtils.put("user_sex", dataBean.sex);
            SPUtils.put("user_memdes", dataBean.memDes);
            // userSign gets no empty-check, so it is stored as received.
            SPUtils.put("user_sign", dataBean.userSign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除账号数据
     */
    public static void clearUser() {
        // Removing user_id alone is enough to make hasLogin return false.
        SPUtils.remove("user_id");
        SPUtils.remove("user_name");
        SPUtils.remove("user_img");
        SPUtils.remove("user_sex");
        SPUtils.remove("user_care");
        SPUtils.remove("user_memdes");
        SPUtils.remove("user_sign");
    }

    /**
     * 保存上一次的登录信息
     *
     * @param lastLoginType 登录类型
     * @param headImage     头像图片Url
     */
    public static void saveLastLoginUser(String lastLoginType, String headImage) {
        // Null or empty arguments are stored as "", so the keys always end up holding a string.
        if (TextUtils.isEmpty(lastLoginType)) {
            lastLoginType = "";
        }
        if (TextUtils.isEmpty(headImage)) {
            headImage = "";
        }

        SPUtils.put("last_login_type", lastLoginType);
        SPUtils.put("last_login_img", headImage);
    }

    /**
     * 判断是否登录过，登录过就保存了id，所以只需要比较id是否为空即可
     *
     * @param context 上下文（未使用）
     * @return boolean
     */
    public static boolean isLoginAndIntent(Context context) {
        String userId = SPUtils.getUserId();
        return !TextUtils.isEmpty(userId);
    }

    public static String getUserId() {
        return (String) SPUtils.get("user_id", "");
    }

    public static String getUserAvatar() {
        return (String) SPUtils.get("user_img", "");
    }

    public static String getUserName() {
        return (String) SPUtils.get("user_name", "");
    }

    public static String getUserSign() {
        return (String) SPUtils.get("user_sign", "");
    }

    public static String getUserMemDes() {
        return (String) SPUtils.get("user_memdes", "");
    }

    /**
     * The share code has its own key and is written only by putUserShareCode.
     */
    public static String getUserShareCode() {
        return (String) SPUtils.get("user_share_code", "");
    }

    public static void putUserShareCode(String shareCode) {
        SPUtils.put("user_share_code", shareCode);
    }

    /**
     * True once saveUser has stored a non-empty userId, and until clearUser removes it.
     */
    public static boolean hasLogin() {
        String userId = (String) SPUtils.get("user_id", "");
        return !TextUtils.isEmpty(userId);
    }
}
