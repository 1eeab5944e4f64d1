/*
 * Plain holder for one notification. The five constructor fields are shared by every type and have
 * no setters. The type-specific groups are filled afterwards through setters, so any group that is
 * not set stays null.
 */
package com.zalrerex.citycop.home.notifications;

/**
 * One entry of the notification centre, as get_notifications sends it. The zone fields are set
 * only for NOTIFICATION_ZONE_STATS, the custom ones for NOTIFICATION_CUSTOM and NOTIFICATION_CUSTOM_DIRECT and the report
 * ones for the other types.
 */
public class Notification {

    private String text;
    private String date;
    private String id;
    private String read;
    private String type;

    /**
     * Zone group. The start and end dates are kept as the text received; nothing here parses or
     * checks them.
     */
    private String zoneId;
    private String date_start;
    private String date_end;
    private String zone_name;

    /**
     * Custom group. Both URLs are stored as given, with no check that they are well formed or
     * present.
     */
    private String imageUrl;
    private String dsc;
    private String userText;
    private String userImageUrl;

    /**
     * Report group. Both ids stay strings as received, so convert them before any numeric use or
     * comparison.
     */
    private String reportId;
    private String reportTypeId;

    /**
     * date is the "created" value, "yyyy-MM-dd HH:mm:ss" in GMT; read is "0" while unread.
     */
    public Notification(String text, String date, String id, String read, String type) {
        this.text = text;
        this.date = date;
        this.id = id;
        this.read = read;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    /**
     * No time-zone conversion happens here, so callers shift this GMT text to local time before
     * showing it.
     */
    public String getDate() {
        return date;
    }

    /**
     * Identifies the notification entry itself, separate from the zone or report it refers to.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the raw flag text, not a boolean, so callers compare strings, for example
     * "0".equals(n.isRead()) for unread.
     */
    public String isRead() {
        return read;
    }

    public String getType() {
        return type;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDsc() {
        return dsc;
    }

    public void setDsc(String dsc) {
        this.dsc = dsc;
    }

    public String getUserText() {
        return userText;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(String reportTypeId) {
        this.reportTypeId = reportTypeId;
    }
}
