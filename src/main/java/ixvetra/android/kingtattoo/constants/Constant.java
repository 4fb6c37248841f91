/*
 * Keeps app-wide mutable state in static fields: the chosen city, paired per-feed update markers,
 * cached lists for feeds, leaderboard, chat, friends, notifications, search results and image
 * URLs, plus search settings. Any class can read or write the public fields directly or through
 * the static accessors, and both routes reach the same field, so a change made either way is seen
 * everywhere for the life of the process. Every list field is created empty at class load, so a
 * getter returns null only after a setter has stored null.
 */
package ixvetra.android.kingtattoo.constants;

import android.app.Activity;

import java.util.ArrayList;

import ixvetra.android.kingtattoo.DiscussionActivity;
import ixvetra.android.kingtattoo.model.ChatInfo;
import ixvetra.android.kingtattoo.model.FeedbackRatingModel;
import ixvetra.android.kingtattoo.model.LeaderBoard;
import ixvetra.android.kingtattoo.model.NotificationModel;
import ixvetra.android.kingtattoo.model.UserUpdateInfo;

public class Constant {

    public static boolean isLinkClicked = false;

    /**
     * The only private field, so it can be reached only through getLastNotification and
     * setLastNotification.
     */
    private static String lastNotification;

    public static String gcm_Registered_Id;

    public static String cityName;

    public static String cityCode;

    /**
     * Each feed keeps a lastUpdate and a leastUpdate string. The format is not checked here, and
     * all of them stay null until a setter or a direct write fills them.
     */
    public static String lastUpdate_WhatsUp;
    public static String lastUpdate_Discussion;
    public static String lastUpdate_Trending;

    public static String lastUpdate_ClientProfile;

    /**
     * Chat has only a lastUpdate marker, with no leastUpdate counterpart.
     */
    public static String lastUpdateChat;


    public static String leastUpdate_WhatsUp;
    public static String leastUpdate_Discussion;
    public static String leastUpdate_Trending;

    public static String leastUpdate_ClientProfile;



    /**
     * Parallel to cityCodes by index: citys[i] goes with cityCodes[i], so "Mumbai" at index 1
     * pairs with "2". Both arrays must keep the same length and order.
     */
    public static String[] citys = {"Pune", "Mumbai", "Kolkata", "Delhi", "Bangalore"};

    public static String[] cityCodes = {"1", "2", "3", "4", "5"};

    /**
     * Each list is shared. Adding to or clearing the object a getter returns changes it for every
     * caller, while a setter swaps in a new object.
     */
    public static ArrayList<FeedbackRatingModel> feedbackRatingModels = new ArrayList<>();

    public static ArrayList<UserUpdateInfo> arrayListWhatsUp = new ArrayList<>();
    public static ArrayList<UserUpdateInfo> arrayListDiscussion = new ArrayList<>();
    public static ArrayList<UserUpdateInfo> arrayListTrending = new ArrayList<>();
    public static ArrayList<LeaderBoard> arrayListLeaderBoardList = new ArrayList<>();


    public static ArrayList<ChatInfo> chatInfoList = new ArrayList<>();
    public static ArrayList<UserUpdateInfo> arrayListMyChat = new ArrayList<>();

    public static ArrayList<UserUpdateInfo> arrayListClientUpdateInfos = new ArrayList<>();

    /**
     * The element type is a class nested in DiscussionActivity, so this holder depends on that
     * activity class.
     */
    public static ArrayList<DiscussionActivity.Friend> friendList = new ArrayList<>();

    public static ArrayList<NotificationModel> notificationList = new ArrayList<>();

    public static ArrayList<UserUpdateInfo> arrayListSearchResult = new ArrayList<>();

    public static ArrayList<String> galleryImageUrls = new ArrayList<>();

    public static ArrayList<String> menuImageUrls = new ArrayList<>();

    public static ArrayList<String>homeMenuImageUrls = new ArrayList<>();

    /**
     * Public and also wrapped by accessors. As an int it starts at 0 rather than null.
     */
    public static   int userNotificationCount;

    public static ArrayList<String> sf_1=new ArrayList<>();
    public static ArrayList<String> sf_2=new ArrayList<>();
    public static ArrayList<String> sf_3=new ArrayList<>();

    /**
     * Starts as a non-null empty string, unlike the uninitialised String fields above.
     */
    public static String viewSelected="";
    public static ArrayList<String> selectedViewName=new ArrayList<>();

    public static Activity previousActivity;

    /**
     * Search state starts as false, a non-null empty query and a limit of 0 until some caller
     * changes it.
     */
    public static boolean isSearch=false;

    public static String searchQuery="";

    public static int searchLimit=0;


    public static int getUserNotificationCount() {
        return userNotificationCount;
    }

    public static void setUserNotificationCount(int userNotificationCount) {
        Constant.userNotificationCount = userNotificationCount;
    }



    public static ArrayList<NotificationModel> getNotificationList() {
        return notificationList;
    }

    /**
     * Replaces the stored reference. Code still holding the old list keeps that old list and does
     * not see the new one.
     */
    public static void setNotificationList(ArrayList<NotificationModel> notificationList) {
        Constant.notificationList = notificationList;
    }

    /**
     * Unlike the other accessors this is an instance method, so a Constant object is needed to
     * call it. It still returns the one static list, which is the same for every instance.
     */
    public ArrayList<DiscussionActivity.Friend> getFriendList() {
        return friendList;
    }

    public static void setFriendList(ArrayList<DiscussionActivity.Friend> friendList) {
        Constant.friendList = friendList;
    }



    public static ArrayList<LeaderBoard> getArrayListLeaderBoardList() {
        return arrayListLeaderBoardList;
    }

    public static void setArrayListLeaderBoardList(ArrayList<LeaderBoard> arrayListLeaderBoardList) {
        Constant.arrayListLeaderBoardList = arrayListLeaderBoardList;
    }

    public static String getLastUpdate_WhatsUp() {
        return lastUpdate_WhatsUp;
    }

    public static void setLastUpdate_WhatsUp(String lastUpdate_WhatsUp) {
        Constant.lastUpdate_WhatsUp = lastUpdate_WhatsUp;
    }

    public static String getLastUpdate_Discussion() {
        return lastUpdate_Discussion;
    }

    public static void setLastUpdate_Discussion(String lastUpdate_Discussion) {
        Constant.lastUpdate_Discussion = lastUpdate_Discussion;
    }

    public static String getLastUpdate_Trending() {
        return lastUpdate_Trending;
    }

    public static void setLastUpdate_Trending(String lastUpdate_Trending) {
        Constant.lastUpdate_Trending = lastUpdate_Trending;
    }

    /**
     * Returns the live list, not a copy, so changes made through the result show up in every later
     * read.
     */
    public static ArrayList<UserUpdateInfo> getArrayListWhatsUp() {
        return arrayListWhatsUp;
    }

    public static void setArrayListWhatsUp(ArrayList<UserUpdateInfo> arrayListWhatsUp) {
        Constant.arrayListWhatsUp = arrayListWhatsUp;
    }

    public static ArrayList<UserUpdateInfo> getArrayListDiscussion() {
        return arrayListDiscussion;
    }

    public static void setArrayListDiscussion(ArrayList<UserUpdateInfo> arrayListDiscussion) {
        Constant.arrayListDiscussion = arrayListDiscussion;
    }

    public static ArrayList<UserUpdateInfo> getArrayListTrending() {
        return arrayListTrending;
    }

    public static void setArrayListTrending(ArrayList<UserUpdateInfo> arrayListTrending) {
        Constant.arrayListTrending = arrayListTrending;
    }

    public static String getLastUpdateChat() {
        return lastUpdateChat;
    }

    public static void setLastUpdateChat(String lastUpdateChat) {
        Constant.lastUpdateChat = lastUpdateChat;
    }


    public static String getLeastUpdate_WhatsUp() {
        return leastUpdate_WhatsUp;
    }

    public static void setLeastUpdate_WhatsUp(String leastUpdate_WhatsUp) {
        Constant.leastUpdate_WhatsUp = leastUpdate_WhatsUp;
    }

    public static String getLeastUpdate_Trending() {
        return leastUpdate_Trending;
    }

    public static void setLeastUpdate_Trending(String leastUpdate_Trending) {
        Constant.leastUpdate_Trending = leastUpdate_Trending;
    }

    public static String getLeastUpdate_ClientProfile() {
        return leastUpdate_ClientProfile;
    }

    public static void setLeastUpdate_ClientProfile(String leastUpdate_ClientProfile) {
        Constant.leastUpdate_ClientProfile = leastUpdate_ClientProfile;
    }

    public static String getLeastUpdate_Discussion() {
        return leastUpdate_Discussion;
    }

    public static void setLeastUpdate_Discussion(String leastUpdate_Discussion) {
        Constant.leastUpdate_Discussion = leastUpdate_Discussion;
    }

    /**
     * cityCode and cityName are set independently. Nothing here looks one up from the other
     * through citys and cityCodes, so callers must keep them consistent.
     */
    public static String getCityCode() {
        return cityCode;
    }

    public static void setCityCode(String cityCode) {
        Constant.cityCode = cityCode;
    }

    public static String getGcm_Registered_Id() {
        return gcm_Registered_Id;
    }

    public static void setGcm_Registered_Id(String gcm_Registered_Id) {
        Constant.gcm_Registered_Id = gcm_Registered_Id;
    }

    public static String getLastNotification() {
        return lastNotification;
    }

    public static void setLastNotification(String lastNotification) {
        Constant.lastNotification = lastNotification;
    }

    public static String getLastUpdate_ClientProfile() {
        return lastUpdate_ClientProfile;
    }

    public static void setLastUpdate_ClientProfile(String lastUpdate_ClientProfile) {
        Constant.lastUpdate_ClientProfile = lastUpdate_ClientProfile;
    }

    public static String getCityName() {
        return cityName;
    }

    public static void setCityName(String cityName) {
        Constant.cityName = cityName;
    }
}
