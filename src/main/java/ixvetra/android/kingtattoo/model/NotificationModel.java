/*
 * Describes one notification entry per instance with private fields and plain accessors. The
 * fields fall into groups: sender and owner details, the update id, a from_name and
 * from_id_is_user pair, and chat_id with chat_message. An entry may fill only the group that
 * applies to it. Nothing here enforces which fields go together, so readers should expect the
 * unused groups to stay null. The only field that is not a String is notif_type, which defaults to
 * 0 when never set.
 */
package ixvetra.android.kingtattoo.model;

public class NotificationModel {

    private String upd_owner_name;
    private String message;
    /**
     * Kept as a String even though it is a count, so any arithmetic needs parsing first.
     */
    private String from_count;
    private String timestamp;
    private String from_logo;
    private String profile_name;
    private String notif_id;
    /**
     * An int, so an unset entry reads as 0 rather than null, and a value of 0 cannot be told apart
     * from one that was never assigned.
     */
    private int notif_type;
    private String update_id;


    private String from_name;
    /**
     * A String rather than a boolean, so any check depends on comparing the stored text.
     */
    private String from_id_is_user;


    private String chat_id;
    private String chat_message;


    public int getNotif_type() {
        return notif_type;
    }

    public void setNotif_type(int notif_type) {
        this.notif_type = notif_type;
    }

    public String getUpdate_id() {
        return update_id;
    }

    public void setUpdate_id(String update_id) {
        this.update_id = update_id;
    }



    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }





    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getFrom_id_is_user() {
        return from_id_is_user;
    }

    public void setFrom_id_is_user(String from_id_is_user) {
        this.from_id_is_user = from_id_is_user;
    }

    public String getFrom_logo() {
        return from_logo;
    }

    public void setFrom_logo(String from_logo) {
        this.from_logo = from_logo;
    }

    public String getFrom_count() {
        return from_count;
    }

    public void setFrom_count(String from_count) {
        this.from_count = from_count;
    }

    public String getChat_message() {
        return chat_message;
    }

    public void setChat_message(String chat_message) {
        this.chat_message = chat_message;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }



    public String getUpd_owner_name() {
        return upd_owner_name;
    }

    public void setUpd_owner_name(String upd_owner_name) {
        this.upd_owner_name = upd_owner_name;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    public String getNotif_id() {
        return notif_id;
    }

    public void setNotif_id(String notif_id) {
        this.notif_id = notif_id;
    }
}
