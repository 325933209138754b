/*
 * Plain in-memory holder of profile values that is not tied to any server class. Each
 * underscore-prefixed field has a matching get_ and set_ accessor, and the class itself loads and
 * saves nothing. Fields start as null, and the setters assign the given value without checks, so a
 * null or empty string is stored as it is.
 */
package com.evterex.tee.data;

/**
 *
 * 用户信息
 *
 */

public class UserInfo {

    private String _openID;
    private String _searchText;

    private String _nickname;
    private String _sex;
    private String _province;
    private String _city;
    private String _country;
    private String  _headimgUrl;
    /**
     * Held as a single String, so any structure inside the value is left to the caller to encode.
     */
    private String _privilege;

    public String get_openID() {
        return _openID;
    }

    public void set_openID(String _openID) {
        this._openID = _openID;
    }

    public String get_searchText() {
        return _searchText;
    }

    public void set_searchText(String _searchText) {
        this._searchText = _searchText;
    }

    public String get_nickname() {
        return _nickname;
    }

    public void set_nickname(String _nickname) {
        this._nickname = _nickname;
    }

    public String get_sex() {
        return _sex;
    }

    public void set_sex(String _sex) {
        this._sex = _sex;
    }

    public String get_province() {
        return _province;
    }

    public void set_province(String _province) {
        this._province = _province;
    }

    public String get_city() {
        return _city;
    }

    public void set_city(String _city) {
        this._city = _city;
    }

    public String get_country() {
        return _country;
    }

    public void set_country(String _country) {
        this._country = _country;
    }

    public String get_headimgUrl() {
        return _headimgUrl;
    }

    public void set_headimgUrl(String _headimgUrl) {
        this._headimgUrl = _headimgUrl;
    }

    public String get_privilege() {
        return _privilege;
    }

    public void set_privilege(String _privilege) {
        this._privilege = _privilege;
    }



}
