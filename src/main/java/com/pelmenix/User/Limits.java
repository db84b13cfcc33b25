/*
 * Holds an account's plan limits as Gson fills them from JSON, where several keys are hyphenated
 * and mapped through SerializedName. Numeric limits are returned as read. Most flag fields arrive
 * as strings and their getters turn them into booleans through one shared helper, so the stored
 * text itself is never exposed, except for openfiles.
 */
package com.pelmenix.User;

import com.google.gson.annotations.SerializedName;

public class Limits {

    private int bandwith;

    @SerializedName("ftp-servers")
    private int ftpServers;

    private int revisions;

    @SerializedName("sftp-servers")
    private int sftpServers;

    private int shares;

    @SerializedName("folder-features")
    private String folderFeatures;

    private String https;

    private String openfiles;

    @SerializedName("premium-sandbox")
    private String premiumSandbox;

    private String showads;

    private String upgradelink;

    /**
     * Only the exact, case-sensitive string "yes" yields true; "no", null, "Yes" or any other text
     * all yield false.
     */
    private boolean getBoolForString(String value) {
        boolean res = false;
        if ("yes".equals(value)) {
            res = true;
        } else if ("no".equals(value)) {
        }
        return res;
    }

    public int getBandwith() {
        return bandwith;
    }

    public int getFtpServers() {
        return ftpServers;
    }

    public int getRevisions() {
        return revisions;
    }

    public int getSftpServers() {
        return sftpServers;
    }

    public int getShares() {
        return shares;
    }

    public boolean getFolderFeatures() {
        return getBoolForString(folderFeatures);
    }

    public boolean getHttps() {
        return getBoolForString(https);
    }

    /**
     * Unlike the other string flags, this value is returned raw rather than mapped to a boolean.
     */
    public String getOpenfiles() {
        return openfiles;
    }

    public boolean hasPremiumSandbox() {
        return getBoolForString(premiumSandbox);
    }

    public boolean showAds() {
        return getBoolForString(showads);
    }

    public boolean hasUpgradelink() {
        return getBoolForString(upgradelink);
    }
}
