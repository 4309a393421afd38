/*
 * Lists the titles of the locations flagged to show as maps, and opens a map detail for the one
 * tapped.
 */
package com.meldavo.fragment.list;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.meldavo.database.Location;
import com.meldavo.fragment.BaseFragment;
import com.meldavo.fragment.detail.MapDetail;

/** The titles of the locations shown as maps; a tap opens that map. */
public class MapsList extends ListFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// managedQuery ties the cursor to the activity's lifecycle; the selection matches the
		// flag's stored value, 1 for true.
		Cursor cursor = getActivity().managedQuery(Location.LocationMetaData.CONTENT_URI, null,
				"display_as_map=1", null, null);
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
				cursor, new String[] { Location.LocationMetaData.COLUMN_TITLE },
				new int[] { android.R.id.text1 }));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Location location = new Location();
		// The adapter's item is the cursor moved to the tapped row, so setValues reads that row's
		// columns.
		location.setValues((Cursor) l.getItemAtPosition(position));
		BaseFragment.pushFragmentToBackStack(getFragmentManager(),
				MapDetail.newInstance(location, location, null));
	}
}
