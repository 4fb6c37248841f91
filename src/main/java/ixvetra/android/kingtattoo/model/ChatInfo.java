/*
 * Plain holder for one chat entry. All fields are strings except the chatPosted flag. Values are
 * filled through setters and read back through getters, with no checks or derived values.
 */
package ixvetra.android.kingtattoo.model;

public class ChatInfo {

    /**
     * Ids are kept as strings, so compare them with equals, not ==.
     */
    private String id;
    private String cId;
    private String fId;
    /**
     * isUser is a string, not a boolean, and its value is never checked here.
     */
    private String isUser;
    private String logo;
    private String date;
    private String name;
    private String chatMsg;
    private String chatOwnerScore;
    /**
     * The four agreedBy fields are stored as single strings and are not parsed here.
     */
    private String agreedBy;
    private String agreedByIds;
    private String agreedByScores;
    private String agreedByThumb;
    /**
     * chatPosted is the only non-string field and stays false until setChatPosted(true).
     */
    private boolean chatPosted;
    /**
     * Only a getter is declared for this field.
     */
    private String reportedAbuse;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The accessor follows the field name cId, so the letter after get is lower case; getfId does
     * the same.
     */
    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public String getIsUser() {
        return isUser;
    }

    public void setIsUser(String isUser) {
        this.isUser = isUser;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(String chatMsg) {
        this.chatMsg = chatMsg;
    }

    public String getChatOwnerScore() {
        return chatOwnerScore;
    }

    public void setChatOwnerScore(String chatOwnerScore) {
        this.chatOwnerScore = chatOwnerScore;
    }

    public String getAgreedBy() {
        return agreedBy;
    }

    public void setAgreedBy(String agreedBy) {
        this.agreedBy = agreedBy;
    }

    public String getAgreedByIds() {
        return agreedByIds;
    }

    public void setAgreedByIds(String agreedByIds) {
        this.agreedByIds = agreedByIds;
    }

    public String getAgreedByScores() {
        return agreedByScores;
    }

    public void setAgreedByScores(String agreedByScores) {
        this.agreedByScores = agreedByScores;
    }

    public String getAgreedByThumb() {
        return agreedByThumb;
    }

    public void setAgreedByThumb(String agreedByThumb) {
        this.agreedByThumb = agreedByThumb;
    }

    public boolean isChatPosted() {
        return chatPosted;
    }

    public void setChatPosted(boolean chatPosted) {
        this.chatPosted = chatPosted;
    }

    public String getReportedAbuse() {
        return reportedAbuse;
    }
}
