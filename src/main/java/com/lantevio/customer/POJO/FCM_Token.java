/*
 * Pairs a pushId with an fcm_Token string; the no-arg constructor leaves both null, and the
 * two-argument one stores both as given.
 */
package com.lantevio.customer.POJO;

public class FCM_Token {

    private String pushId;
    private String fcm_Token;

        public FCM_Token(){
    }

    public String getFcm_Token() {
        return fcm_Token;
    }

    public String getPushId() {
        return pushId;
    }

    public void setFcm_Token(String fcm_Token) {
        this.fcm_Token = fcm_Token;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public FCM_Token(String pushId, String fcm_Token) {
        this.pushId = pushId;
        this.fcm_Token = fcm_Token;
    }
}
