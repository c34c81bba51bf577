/*
 * Holds one device brand string, exposed both as a public field and through a getter and setter.
 */
package com.fenvirel.chatroom.model;

public class UserBrandModel {

    public String device_brand;

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }
}
