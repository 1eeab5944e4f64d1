/*
 * Holds one marker's position, report index and icon, all fixed at construction. Title and snippet
 * are optional and stay null until set.
 */
package com.zalrerex.citycop.home;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Report pin for the cluster manager. mPos is the report's index in Home.reportList.
 */
public class Pin implements ClusterItem {

	private final LatLng mPosition;
	private final int mPos;
	private final BitmapDescriptor icon;
	private String title;
	private String snippet;

	public Pin(LatLng position, int pos, BitmapDescriptor icon) {
		this.mPosition = position;
		this.mPos = pos;
		this.icon = icon;
	}

	@Override
	public LatLng getPosition() {
		return mPosition;
	}

	/**
	 * This index is the only link from a tapped pin back to its report data. If Home.reportList is
	 * replaced or reordered without new pins, it points at whatever entry now sits at that index.
	 */
	public int getmPos() {
		return mPos;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
}
