/*
 * Hosts the event's map screens in one root fragment container and reacts to "openLocationInMap"
 * broadcasts. On a fresh start it queries locations marked display_as_map: exactly one match opens
 * MapDetail directly, and any other count opens MapsList, committed under the tag "root". A
 * broadcast carries a map uuid and a focus uuid. performBroadcastAction clears the back stack,
 * then either refocuses the root MapDetail or pushes a new MapDetail. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.meldavo.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.meldavo.R;
import com.meldavo.database.Location;
import com.meldavo.fragment.BaseFragment;
import com.meldavo.fragment.detail.MapDetail;
import com.meldavo.fragment.list.MapsList;

/**
 * Shows the map directly if the event has just one map to show,
 * otherwise the list of maps.
 */
public class MapActivity extends MegActivity {
	
	/**
	 * The root fragment, either MapDetail or MapsList; performBroadcastAction decides by its type
	 * whether to refocus or push.
	 */
	private Fragment fragment;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			performBroadcastAction(intent.getStringExtra("mapUuid"), intent.getStringExtra("focusUuid"));
		}
	};
	
	/**
	 * Pops every back stack entry at once, so only the root stays; with three entries, the loop
	 * pops three times.
	 */
	void performBroadcastAction(String mapUuid, String focusUuid) {
		
		int count = getSupportFragmentManager().getBackStackEntryCount();
		for (int i=count-1; i >= 0; i--) {
			getSupportFragmentManager().popBackStackImmediate();
		}
		
		// need to let the pops complete before trying to put something on the stack
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (fragment instanceof MapDetail) {
					MapDetail mapDetail = (MapDetail) fragment;
					
					// If the root already shows the requested map, no fragment is pushed and only
					// the focused annotation changes.
					if (mapDetail.getLocation().getUuid().equals(mapUuid)) {
						mapDetail.focusAnnotation(focusUuid);
					} else {
						Location location = Location.getLocationForUuid(MapActivity.this, mapUuid);
						
						// A detail is pushed only for a found location with a non-empty map URL;
						// otherwise the cleared stack leaves the root showing.
						if ((location != null) && !(TextUtils.isEmpty(location.getMapUrl()))) {
							MapDetail detail = MapDetail.newInstance(location, location, focusUuid);
							BaseFragment.pushFragmentToBackStack(getSupportFragmentManager(), detail);
						}
					}
				} else {
					// When the root is not a MapDetail, a valid requested map is pushed above it.
					Location location = Location.getLocationForUuid(MapActivity.this, mapUuid);
					
					if ((location != null) && !(TextUtils.isEmpty(location.getMapUrl()))) {
						MapDetail detail = MapDetail.newInstance(location, location, focusUuid);
						BaseFragment.pushFragmentToBackStack(getSupportFragmentManager(), detail);
					}
				}
			}});
		
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_view);
        
        if (savedInstanceState != null) {
        	// A recreated activity gets its fragments back from the fragment manager, the root among
        	// them, with the state that they saved.
        	fragment = getSupportFragmentManager().findFragmentByTag("root");
        } else {
        	// managedQuery ties the cursor's lifecycle to this activity.
        	Cursor cursor = managedQuery(Location.LocationMetaData.CONTENT_URI, null, 
        		"display_as_map=1", null, null);
        
        	// a single map is shown directly
        	if (cursor.getCount() == 1) {
        		Location location = new Location();
        	
        		// Moves to the single row so setValues can read its columns.
        		cursor.moveToFirst();
        		location.setValues(cursor);
        		fragment = MapDetail.newInstance(location, location, null);
        	
        	} else {
        	    	
        		fragment = new MapsList(); 
        	}
        
        	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        	// The "root" tag lets a recreated activity find this fragment again in the branch
        	// above.
        	transaction.replace(R.id.rootView, fragment, "root");
        	transaction.commit(); 
        }
        
        // Registered on every create, recreated or not, which pairs it with the unregister in
        // onDestroy.
        registerReceiver(receiver, new IntentFilter("openLocationInMap"));
    }
    
    @Override
    protected void onDestroy() {
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }

}
