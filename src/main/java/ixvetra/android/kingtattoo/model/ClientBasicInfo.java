/*
 * Holds a single client profile in private static fields, reached only through static getters and
 * setters. Because nothing is per-instance, a new ClientBasicInfo carries no data of its own, and
 * each setter overwrites the one value that every reader in the process sees. Every field is a
 * String, including the update count, so callers must parse values such as totalUpdates
 * themselves. All fields start null, so a getter returns null until its setter has run. Loading a
 * second client means overwriting each field, and any field not overwritten keeps the earlier
 * client's value.
 */
package ixvetra.android.kingtattoo.model;

public class ClientBasicInfo {

    private static String clientId;
    private static String pkgId;
    private static String totalUpdates;
    private static String email;
    private static String compName;
    private static String mobile;
    private static String addr1;
    private static String addr2;
    private static String compLogo;
    private static String updateMsg;
    private static String websiteLink;
    private static String category;
    private static String channelName;

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        ClientBasicInfo.clientId = clientId;
    }

    public static String getPkgId() {
        return pkgId;
    }

    public static void setPkgId(String pkgId) {
        ClientBasicInfo.pkgId = pkgId;
    }

    public static String getTotalUpdates() {
        return totalUpdates;
    }

    /**
     * Stored as text, so a count like 12 arrives as "12" and needs parsing before any arithmetic.
     */
    public static void setTotalUpdates(String totalUpdates) {
        ClientBasicInfo.totalUpdates = totalUpdates;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        ClientBasicInfo.email = email;
    }

    public static String getCompName() {
        return compName;
    }

    public static void setCompName(String compName) {
        ClientBasicInfo.compName = compName;
    }

    public static String getMobile() {
        return mobile;
    }

    public static void setMobile(String mobile) {
        ClientBasicInfo.mobile = mobile;
    }

    public static String getAddr1() {
        return addr1;
    }

    public static void setAddr1(String addr1) {
        ClientBasicInfo.addr1 = addr1;
    }

    public static String getAddr2() {
        return addr2;
    }

    public static void setAddr2(String addr2) {
        ClientBasicInfo.addr2 = addr2;
    }

    public static String getCompLogo() {
        return compLogo;
    }

    public static void setCompLogo(String compLogo) {
        ClientBasicInfo.compLogo = compLogo;
    }

    public static String getUpdateMsg() {
        return updateMsg;
    }

    public static void setUpdateMsg(String updateMsg) {
        ClientBasicInfo.updateMsg = updateMsg;
    }

    public static String getWebsiteLink() {
        return websiteLink;
    }

    public static void setWebsiteLink(String websiteLink) {
        ClientBasicInfo.websiteLink = websiteLink;
    }

    public static String getCategory() {
        return category;
    }

    public static void setCategory(String category) {
        ClientBasicInfo.category = category;
    }

    public static String getChannelName() {
        return channelName;
    }

    public static void setChannelName(String channelName) {
        ClientBasicInfo.channelName = channelName;
    }
}
