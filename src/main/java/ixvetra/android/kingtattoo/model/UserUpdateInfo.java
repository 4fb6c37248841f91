/*
 * Holds one update's fields: mostly strings, with an int id and chatCount. Setters store values
 * and getters return them, with nothing checked or derived. The static newChatList is shared by
 * all code that uses the class, not owned by any one instance.
 */
package ixvetra.android.kingtattoo.model;

import java.util.ArrayList;

public class UserUpdateInfo {

    /**
     * Public, static and never initialised here, so it stays null until some code assigns a list.
     */
    public static ArrayList<UserUpdateInfo> newChatList;

    /**
     * Defaults to 0 until set, so an unset id looks the same as a real id of 0.
     */
    private int id;
    /**
     * image and imageUrl are separate plain strings, and neither is filled from the other.
     */
    private String image;
    private String date;
    private String title;
    private String updateMessage;
    private String clientId;
    private String imageUrl;
    /**
     * Height and width are strings, so callers must parse them; a non-numeric value is not
     * rejected here.
     */
    private String img_height;
    private String img_width;
    private String profile_name;
    private String update_link;
    /**
     * Stored as given; no time is computed from date.
     */
    private String updatedSince;
    private String mobile;
    private String category;
    private String categoryName;
    /**
     * A string, not a boolean, like ChatInfo's isUser.
     */
    private String isUser;
    private String addr1;
    private String addr2;
    /**
     * An int that defaults to 0 when never set.
     */
    private int chatCount;
    /**
     * Only a getter is declared for seenBy.
     */
    private String seenBy;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImg_height() {
        return img_height;
    }

    public void setImg_height(String img_height) {
        this.img_height = img_height;
    }

    public String getImg_width() {
        return img_width;
    }

    public void setImg_width(String img_width) {
        this.img_width = img_width;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getUpdate_link() {
        return update_link;
    }

    public void setUpdate_link(String update_link) {
        this.update_link = update_link;
    }

    public String getUpdatedSince() {
        return updatedSince;
    }

    public void setUpdatedSince(String updatedSince) {
        this.updatedSince = updatedSince;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIsUser() {
        return isUser;
    }

    public void setIsUser(String isUser) {
        this.isUser = isUser;
    }

    public String getAddr1() {
        return addr1;
    }

    public void setAddr1(String addr1) {
        this.addr1 = addr1;
    }

    public String getAddr2() {
        return addr2;
    }

    public void setAddr2(String addr2) {
        this.addr2 = addr2;
    }

    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

    public String getSeenBy() {
        return seenBy;
    }
}
