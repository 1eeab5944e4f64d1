/*
 * Holds one zone's data (name, id, type, coordinates, radius, map zoom, privacy, invitation code,
 * role, chat silence and state, user count and icon) as public fields with getters and setters.
 * Each constructor fills it from a different source: nothing, name and geometry strings, a full
 * argument list, a Bundle, or a string map. Numeric strings are parsed on the way in, so malformed
 * or missing numbers throw. The coordinates, zoom and radius are boxed types that stay null when a
 * constructor does not set them.
 */
package com.zalrerex.citycop.zonas;

import android.os.Bundle;

import java.util.HashMap;

public class Zona {
	
	public int is_public;
	public int role;
	public String zone_id;
	public Float zoom;
	public String zone_type_id;
	public int silence_chat;
	public Double latitude;
	public Double longitude;
	public String invitation_code;
	public String zone_name;
	public String user_count;
	public String zoneIcon;
	public Float radius;
	public int chat_state;
	
	/**
	 * Only is_public, zone_id and zoom get values; every other object field stays null and the
	 * other ints stay 0.
	 */
	public Zona(){
		is_public = 0;
		zone_id = "0";
		zoom = (float) 0.0;
	}
	
	/**
	 * Sets only the name and geometry; zone_id, type and the rest are left null or 0.
	 */
	public Zona(String zone_name, String latitude, String longitude, String radius, String zoom){
		this.zone_name = zone_name;
		this.latitude = Double.parseDouble(latitude);
		this.longitude = Double.parseDouble(longitude);
		this.radius = Float.parseFloat(radius);
		this.zoom = Float.parseFloat(zoom);
	}
	
	/**
	 * chat_state is passed as a string and parsed, while is_public, role and silence_chat arrive
	 * as ints.
	 */
	public Zona(String zone_name, String zone_type_id, String zone_id, int is_public, int role, String latitude, String longitude, String radius, String zoom, String invitation_code, int silence_chat, String chat_state, String user_count, String zoneIcon){
		this.zone_name = zone_name;
		this.zone_type_id = zone_type_id;
		this.zone_id = zone_id;
		this.is_public = is_public;
		this.role = role;
		this.latitude = Double.parseDouble(latitude);
		this.longitude = Double.parseDouble(longitude);
		this.radius = Float.parseFloat(radius);
		this.zoom = Float.parseFloat(zoom);
		this.invitation_code = invitation_code;
		this.silence_chat = silence_chat;
		this.chat_state = Integer.parseInt(chat_state);
		this.user_count = user_count;
		this.zoneIcon = zoneIcon;
	}
	
	
	/**
	 * The icon is read from the "type_zone" key. Coordinates and zoom must be stored as strings,
	 * and is_public, role and silence_chat as Integer values. A different type throws
	 * ClassCastException, and a missing int key throws NullPointerException on unboxing. radius,
	 * invitation_code, user_count and chat_state are not set.
	 */
	public Zona(Bundle zonaNueva){
			
			this.zone_id = (String) zonaNueva.get("zone_id");
			this.zone_type_id = (String)zonaNueva.get("zone_type_id");
			this.zone_name = (String)zonaNueva.get("zone_name");
			this.zoneIcon = (String)zonaNueva.get("type_zone");
			this.latitude=Double.parseDouble((String)zonaNueva.get("latitude"));
			this.longitude=Double.parseDouble((String)zonaNueva.get("longitude"));
			this.zoom=Float.parseFloat((String)zonaNueva.get("zoom"));
			this.is_public=(Integer)(zonaNueva.get("is_public"));
			this.role=(Integer)(zonaNueva.get("role"));
			this.silence_chat=(Integer)(zonaNueva.get("silence_chat"));
		
	}
	
	/**
	 * The keys are "zoneName", "lat" and "lang", not the field names. Every key used here except
	 * "silence_chat" and "radius" must be present and parse. zoneIcon is not set, nor radius
	 * when the map has none.
	 */
	public Zona(HashMap<String, String> map){
			
			this.zone_id = map.get("zone_id");
		    this.zone_name = map.get("zoneName");
			this.latitude = Double.parseDouble(map.get("lat"));
			this.longitude = Double.parseDouble(map.get("lang"));
			this.zoom = Float.parseFloat(map.get("zoom"));
			this.is_public = Integer.parseInt(map.get("is_public"));
			this.role = Integer.parseInt(map.get("role_zone_id"));
			this.zone_type_id = map.get("zone_type_id");
			this.invitation_code = map.get("invitation_code");
			this.user_count = map.get("user_count");
			this.chat_state = Integer.parseInt(map.get("chat_state"));
			if(map.containsKey("silence_chat")){
				this.silence_chat = Integer.parseInt(map.get("silence_chat"));
			}
			else this.silence_chat = 0;
			if(map.containsKey("radius")){
				this.radius = Float.parseFloat(map.get("radius"));
			}

	}

	public String getZone_name() {
		return zone_name;
	}

	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
	}

	/**
	 * Returns zone_type_id; setZone_type writes the same field.
	 */
	public String getZone_type() {
		return zone_type_id;
	}

	public void setZone_type(String zone_type_id) {
		this.zone_type_id = zone_type_id;
	}

	public String getZone_id() {
		return zone_id;
	}

	public void setZone_id(String zone_id) {
		this.zone_id = zone_id;
	}

	public int getIs_public() {
		return is_public;
	}

	public void setIs_public(int is_public) {
		this.is_public = is_public;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public void setInvitation_code(String invitation_code) {
		this.invitation_code = invitation_code;
	}

	public int getSilence_chat() {
		return silence_chat;
	}

	public void setSilence_chat(int silence_chat) {
		this.silence_chat = silence_chat;
	}

	public String getUser_count() {
		return user_count;
	}

	public void setUser_count(String user_count) {
		this.user_count = user_count;
	}

	public String getZoneIcon() {
		return zoneIcon;
	}

	public void setZoneIcon(String zoneIcon) {
		this.zoneIcon = zoneIcon;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Float getZoom() {
		return zoom;
	}

	public void setZoom(Float zoom) {
		this.zoom = zoom;
	}

	public int getChat_state() {
		return chat_state;
	}

	public void setChat_state(int chat_state) {
		this.chat_state = chat_state;
	}
	
	/**
	 * May be null, for example after the map constructor when "radius" is absent, so unboxing it
	 * at a caller would throw.
	 */
	public Float getRadius() {
		return radius;
	}

	public void setRadius(Float radius) {
		this.radius = radius;
	}

}
