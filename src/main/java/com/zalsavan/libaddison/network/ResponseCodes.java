/*
 * Maps a server result code to a message for the user. Three codes fall through to a shared
 * session-expired text, six more match constants from NetworkImageManager, and any other code gets
 * a generic text that quotes the code.
 */
package com.zalsavan.libaddison.network;

/**
 * Texts for the server's non-zero result codes, shown when a reply carries no message of its own.
 */
public class ResponseCodes {

    public static String getMessage(int code) {
        switch (code) {
            // These three codes have no named constant and share one message by falling through.
            case -10:
            case -21:
            case -22:
                return "Your session has expired. Please sign in again.";
            case NetworkImageManager.ERR_DISCONN_FB_NOT_ALREADY_CONNECTED:
                return "This account is not connected to Facebook.";
            case NetworkImageManager.ERROR_EMAIL_IN_USE:
                return "This email address is already in use.";
            case NetworkImageManager.ACCOUNT_CREATION_ERROR:
                return "The account could not be created.";
            case NetworkImageManager.ACCOUNT_CREDENTIALS_INVALID:
                return "The email or password is incorrect.";
            case NetworkImageManager.FANTASY_ACCOUNT_CREDENTIALS_EXPIRED:
                return "Your account credentials have expired.";
            case NetworkImageManager.FANTASY_ACCOUNT_CAPTCHA_REQ:
                return "Please verify your account on the web site first.";
            // Unmatched codes are echoed in the text. For example, if 42 matches no case, the
            // result reads "Sorry, something went wrong (42). Please try again later."
            default:
                return "Sorry, something went wrong (" + code + "). Please try again later.";
        }
    }
}
