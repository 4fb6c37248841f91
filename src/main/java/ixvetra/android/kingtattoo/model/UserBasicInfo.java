/*
 * Keeps the signed-in user's details in static fields shared across the process: profile strings,
 * access tokens, a score, a profile Bitmap and a comma-separated favorites string.
 * splitFavoriteNumber turns that favorites string into favoriteList, so the string must be set
 * before it is called, and the list only changes when it is called again. Some fields are private
 * and start as non-null strings, while category, favorite, favoriteList and userProfilePicture are
 * public and start null.
 */
package ixvetra.android.kingtattoo.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class UserBasicInfo {

    /**
     * Initialised so that its getter returns a non-null String before any login data is stored.
     */
    private static String fbUserName = "";

    private static String fbUserId = "";

    private static String fbUserEmail = "";

    public static String category ;

    private static String fbAccessToken = "";

    public static String favorite;

    private static String userScore = "";

    /**
     * Null until splitFavoriteNumber runs. After that it holds whatever the last split produced,
     * even if favorite has changed since.
     */
    public static ArrayList<String> favoriteList;

    /**
     * A single Bitmap shared by every screen. Setting a new one replaces the reference and does
     * not copy the image.
     */
    public static Bitmap userProfilePicture;

    private static String ixvetraAccessToken = "";

    private static String ixvetraUserId = "";


    public static String getFavorite() {
        return favorite;
    }

    public static void setFavorite(String favorite) {
        UserBasicInfo.favorite = favorite;
    }

    public static String getFbUserName() {
        return fbUserName;
    }

    public static void setFbUserName(String fbUserName) {
        UserBasicInfo.fbUserName = fbUserName;
    }

    public static String getFbUserId() {
        return fbUserId;
    }

    public static void setFbUserId(String fbUserId) {
        UserBasicInfo.fbUserId = fbUserId;
    }

    public static String getFbUserEmail() {
        return fbUserEmail;
    }

    public static void setFbUserEmail(String fbUserEmail) {
        UserBasicInfo.fbUserEmail = fbUserEmail;
    }

    public static String getFbAccessToken() {
        return fbAccessToken;
    }

    public static void setFbAccessToken(String fbAccessToken) {
        UserBasicInfo.fbAccessToken = fbAccessToken;
    }

    public static String getCategory() {
        return category;
    }

    public static void setCategory(String category) {
        UserBasicInfo.category = category;
    }

    /**
     * Splits favorite on commas into a new list that replaces favoriteList. For example, "3,7,12"
     * gives ["3", "7", "12"]. Spaces are kept, so "3, 7" gives "3" and " 7". Trailing empty pieces
     * are dropped by String.split, so "3,7," gives two entries. If favorite is still null,
     * getFavorite().split throws NullPointerException.
     */
    public static void  splitFavoriteNumber(){

        String favorite[] = getFavorite().split(",");
        favoriteList= new ArrayList<>();
        for(int i=0;i<favorite.length;i++){
            favoriteList.add(favorite[i]);
        }
    }

    public static Bitmap getUserProfilePicture() {
        return userProfilePicture;
    }

    public static void setUserProfilePicture(Bitmap userProfilePicture) {
        UserBasicInfo.userProfilePicture = userProfilePicture;
    }

    public static String getUserScore() {
        return userScore;
    }

    public static void setUserScore(String userScore) {
        UserBasicInfo.userScore = userScore;
    }

    public static String getIxvetraAccessToken() {
        return ixvetraAccessToken;
    }

    public static void setIxvetraAccessToken(String ixvetraAccessToken) {
        UserBasicInfo.ixvetraAccessToken = ixvetraAccessToken;
    }

    public static String getIxvetraUserId() {
        return ixvetraUserId;
    }

    public static void setIxvetraUserId(String ixvetraUserId) {
        UserBasicInfo.ixvetraUserId = ixvetraUserId;
    }
}
