/*
 * Shows a location's title in a single text view, loading the location by the uuid kept in its
 * arguments, so the view survives recreation.
 */
package com.meldavo.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.database.Location;
import com.meldavo.fragment.BaseFragment;

/** Shows a location's title. */
public class LocationDetail extends BaseFragment {
	public static LocationDetail newInstance(Location location) {
		LocationDetail detail = new LocationDetail();
		Bundle arguments = new Bundle();
		arguments.putString("uuid", location.getUuid());
		detail.setArguments(arguments);
		return detail;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView title = new TextView(getActivity());
		// getLocationForUuid returns null for an unknown uuid, so the argument must name a stored
		// location.
		title.setText(Location.getLocationForUuid(getActivity(), getArguments().getString("uuid")).getTitle());
		return title;
	}
}
