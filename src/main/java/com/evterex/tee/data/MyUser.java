/*
 * Wraps the server's built-in "_User" class as a typed user record that reads each field by key
 * from the object's own data and writes a few profile fields back. The getters only see what the
 * loaded copy holds. The setters stage values locally with put, and those values reach the server
 * only when the object is saved.
 */
package com.evterex.tee.data;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVUser;

import java.util.Date;

/**
 *
 * 用户
 *
 */
@AVClassName(value = "_User")
public class MyUser extends AVUser {
    private static final String TAG = "MyUser";

    /**
     * 	email 	String 	邮箱
     * 	avatarUrl 	String 	头像URL
     * 	weixinUserName 	String 	微名字
     * 	title 	String 	头衔
     * 	username 	String 	用户名
     * 	registerPlatform 	String 	平台信息
     * 	userDescription 	String 	用户描述
     * 	emailVerified 	bln 	是否已经验证邮箱
     * 	shutUpedAt 	Date 	被禁言时间
     * 	activationCode 	String 	激活码
     * 	sessionToken 	String 	sessionToken
     *
     */

    public MyUser() {
        super();
    }


    public String getSalt() {
        return getString("salt");
    }

    public Date getChangedNameAt() {
        return getDate("changedNameAt");
    }

    /**
     * Overrides the library getter so that it reads the "email" key directly from this object's
     * stored data.
     */
    @Override
    public String getEmail() {
        return getString("email");
    }

    /**
     * Like getEmail, reads the raw "sessionToken" key from the stored data instead of going
     * through the superclass.
     */
    @Override
    public String getSessionToken() {
        return getString("sessionToken");
    }

    /**
     * The key is matched case-sensitively as "WeiboLogin", with a capital W, unlike the lower-case
     * "weiboUserName" read below.
     */
    public boolean isWeibologin() {
        return getBoolean("WeiboLogin");
    }

    public String getWeiboUserName() {
        return getString("weiboUserName");
    }

    public boolean isWeiXinlogin() {
        return getBoolean("WeixinLogin");
    }

    public String getUserName() {
        return getString("username");
    }


    public String getRegisterPlatform() {
        return getString("registerPlatform");
    }

    public int getFansAttr1() {
        return getInt("fansAttr1");
    }

    /**
     * Reads the "userDescription" key, the same key Page.getOwnerDesc reads off a fetched owner.
     */
    public String getDescription() {
        return getString("userDescription");
    }

    public String getTitle() {
        return getString("title");
    }

    public boolean isEmailVerified() {
        return getBoolean("emailVerified");
    }

    public Date getShutUpedAt() {
        return getDate("shutUpedAt");
    }

    public String getAvatarUrl() {
        return getString("avatarUrl");
    }

    public void setAvatarUrl(String url){
        put("avatarUrl",url);
    }

    public String getActivationCode() {
        return getString("activationCode");
    }

    public void setWeiboUserName(String weiboname){
        put("weiboUserName",weiboname);
    }

    public String getWeiXinUserName() {
        return getString("weixinUserName");
    }

    public void setWeiXinUserName(String weixinname) {
        put("weixinUserName",weixinname);
    }

    /**
     * Stores whatever object it is given under "authData", unchanged and with no type check.
     */
    public void setAuthData(Object o) {
        put("authData",o);
    }

}
