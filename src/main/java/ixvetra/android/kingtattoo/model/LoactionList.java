/*
 * Holds one location's contact and position details as Strings. Each field is public and also has
 * a getter and setter, so code may bypass the accessors and write the fields directly. Neither
 * path validates, formats or converts anything, and every field starts null until it is assigned.
 * Three fields hold email recipients, which are kept separately from the two feedback fields.
 */
package ixvetra.android.kingtattoo.model;

public class LoactionList {

    public String feedback_cc;
    public String feedback_email;
    public String area;
    public String contac_no;
    public String primary_email_id;
    public String cc_email_id;
    public String bcc_email_id;
    public String address;
    /**
     * Latitude and longitude are stored as text. A caller must parse them, for example with
     * Double.parseDouble, before any map or distance use, and a null or non-numeric value fails
     * there rather than here.
     */
    public String lat;
    public String longi;

    public String getFeedback_cc() {
        return feedback_cc;
    }

    public void setFeedback_cc(String feedback_cc) {
        this.feedback_cc = feedback_cc;
    }

    public String getFeedback_email() {
        return feedback_email;
    }

    public void setFeedback_email(String feedback_email) {
        this.feedback_email = feedback_email;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getContac_no() {
        return contac_no;
    }

    public void setContac_no(String contac_no) {
        this.contac_no = contac_no;
    }

    public String getPrimary_email_id() {
        return primary_email_id;
    }

    public void setPrimary_email_id(String primary_email_id) {
        this.primary_email_id = primary_email_id;
    }

    public String getCc_email_id() {
        return cc_email_id;
    }

    public void setCc_email_id(String cc_email_id) {
        this.cc_email_id = cc_email_id;
    }

    public String getBcc_email_id() {
        return bcc_email_id;
    }

    public void setBcc_email_id(String bcc_email_id) {
        this.bcc_email_id = bcc_email_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }
}
