/*
 * Holds one report read from a JSON object, with every value kept as a String. The constructor is
 * private, so createReport is the only way to build one: it copies named keys from the JSON
 * through the setters into a new object and returns it. Each call also stores the new object in
 * the static instance field, replacing what an earlier call put there, while objects returned
 * earlier stay separate. report_id and report_description are not read from the JSON, so they stay
 * null until their setters are called.
 */
package com.zalrerex.citycop.home;

import org.json.JSONObject;

public class ReportEntity {
	
	/**
	 * Points to the object built by the most recent createReport call.
	 */
	private static ReportEntity instance;
	private String report_type_id;
	private String category;
	private String days;
	private String min;
	private String hour;
	private String is_editable;
	private String comments;
	private String is_fav;
	private String likes;
	private String ulikes;
	private String account_validated;
	private String latitude;
	private String longitude;
	private String report_is_anonymous;
	private String avatar_id;
	private String distance;
	private String is_image;
	private String image_name;
	private String report_date;
	private String report_id;
	private String report_description;
	private String lost_found;
	private String username;

	
    /**
     * Private so instances only come from createReport.
     */
    private ReportEntity(){
		
	}
	
	
	/**
	 * Maps JSON keys to fields by the same names, except that category comes from the key
	 * report_category.
	 */
	public static ReportEntity createReport(JSONObject reportData){
		instance = null;
		try {
			instance=new ReportEntity();
			// getString turns a non-string value into its text, but throws if the key is absent.
			instance.setReport_type_id(reportData.getString("report_type_id"));
			// get(...).toString() turns numbers and booleans into their text, so a JSON 3 becomes
			// "3" and a JSON null becomes "null"; a missing key throws JSONException.
			instance.setAccount_validated(reportData.get("account_validated").toString());
			instance.setAvatar_id(reportData.get("avatar_id").toString());
			instance.setIs_editable(reportData.get("is_editable").toString());
			instance.setComments(reportData.get("comments").toString());
			instance.setDays(reportData.get("days").toString());
			instance.setHour(reportData.get("hour").toString());
			instance.setMin(reportData.get("min").toString());
			instance.setReport_date(reportData.get("report_date").toString());
			instance.setIs_fav(reportData.get("is_fav").toString());
			instance.setLikes(reportData.get("likes").toString());
			instance.setUlikes(reportData.get("ulikes").toString());
			instance.setLatitude(reportData.get("latitude").toString());
			instance.setLongitude(reportData.get("longitude").toString());
			instance.setReport_is_anonymous(reportData.get("report_is_anonymous").toString());
			instance.setUsername(reportData.get("username").toString());
			instance.setIs_image(reportData.get("is_image").toString());
			instance.setDistance(reportData.get("distance").toString());
			instance.setIs_editable(reportData.get("is_editable").toString());
			instance.setLost_found(reportData.get("lost_found").toString());
			instance.setImage_name(reportData.get("image_name").toString());
			instance.setCategory(reportData.getString("report_category"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null here, since the object is created before any key is read; a failure only
		// leaves later fields null.
		return instance;
	}
	
	public String getReport_id() {
		return report_id;
	}

	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}

	public String getReport_date() {
		return report_date;
	}

	public void setReport_date(String report_date) {
		this.report_date = report_date;
	}

	public String getReport_type_id() {
		return report_type_id;
	}

	public void setReport_type_id(String report_type_id) {
		this.report_type_id = report_type_id;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getReport_description() {
		return report_description;
	}

	public void setReport_description(String report_description) {
		this.report_description = report_description;
	}

	public String getLost_found() {
		return lost_found;
	}

	public void setLost_found(String lost_found) {
		this.lost_found = lost_found;
	}

	public String getReport_is_anonymous() {
		return report_is_anonymous;
	}

	public void setReport_is_anonymous(String report_is_anonymous) {
		this.report_is_anonymous = report_is_anonymous;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar_id() {
		return avatar_id;
	}

	public void setAvatar_id(String avatar_id) {
		this.avatar_id = avatar_id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(String is_fav) {
		this.is_fav = is_fav;
	}

	public String getUlikes() {
		return ulikes;
	}

	public void setUlikes(String ulikes) {
		this.ulikes = ulikes;
	}

	public String getAccount_validated() {
		return account_validated;
	}

	public void setAccount_validated(String account_validated) {
		this.account_validated = account_validated;
	}

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getIs_image() {
		return is_image;
	}

	public void setIs_image(String is_image) {
		this.is_image = is_image;
	}

	public String getIs_editable() {
		return is_editable;
	}

	public void setIs_editable(String is_editable) {
		this.is_editable = is_editable;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}


	/**
	 * Stores the value createReport reads from the report_category key.
	 */
	public void setCategory(String string) {
		this.category = string;
		
	}

}
