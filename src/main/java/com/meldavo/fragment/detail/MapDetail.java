/*
 * Displays a map image with tappable annotations, plus an optional contact-details bar. The map,
 * location and focused annotation come from newInstance or, after recreation, from the saved
 * Bundle in onActivityCreated. onResume starts a worker thread that runs setValues; the loaded
 * bitmap is posted through mHandler to setImageBitmap on the main thread, which passes it and the
 * location's annotations to InteractiveMapView. The paused flag, shared by the lifecycle methods
 * and the handler, decides whether an arriving bitmap is shown or recycled. Tapping an annotation
 * pushes a booth, location or map fragment onto the back stack.
 */
package com.meldavo.fragment.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meldavo.R;
import com.meldavo.database.Booth;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Location;
import com.meldavo.database.MapAnnotation;
import com.meldavo.fragment.BaseFragment;
import com.meldavo.fragment.widget.ContactDetailsBar;
import com.meldavo.service.LoadImageService;
import com.meldavo.widget.InteractiveMapView;

import java.util.Vector;

public class MapDetail extends BaseFragment implements InteractiveMapView.OnAnnotationClickListener, View.OnClickListener {
	/**
	 * The message codes for mHandler: SET_IMAGE carries a Bitmap in msg.obj, and ERROR_IMAGE
	 * carries no payload.
	 */
	private static final int SET_IMAGE = 0x66;
	private static final int ERROR_IMAGE = 0x65;
	private InteractiveMapView mapView;
	
	private String annotationUuid;
	
	private Location location;
	/**
	 * The Location whose map URL is loaded. It may be a bare Location holding only a URL and no
	 * uuid.
	 */
	private Location map;
	
	private ContactDetail contactDetail;
	public void setContactDetail(ContactDetail contactDetail) {
		this.contactDetail = contactDetail;
	}
	
	private boolean paused;

	/**
	 * The view is kept across onCreateView calls so the inflated layout and handler are built only
	 * once per instance.
	 */
	private View view;
	
	/**
	 * Sets properties for this MapDetail to create from
	 */
	public void setMapDetailProperties(Location map, Location location, String focussingAnnotationUuid) {
		this.location = location;
		this.map = map;
		annotationUuid = focussingAnnotationUuid;
	}
	
	Handler mHandler;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = View.inflate(getActivity(), R.layout.image_view, null);
			view.findViewById(R.id.retryButton).setOnClickListener(this);
			// A Handler built without a Looper binds to the creating thread, which is the main
			// thread here, so handleMessage may touch views.
			mHandler = new Handler() {
				public void handleMessage(final Message msg) {
					switch (msg.what) {

					case ERROR_IMAGE:
						MapDetail.this.errorLoadingImage();
						if (isVisible()) {
							Toast.makeText(getContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
						}
					break;
					case SET_IMAGE:
						// A bitmap that arrives while the fragment is paused is recycled
						// instead of shown. onResume loads the image again.
						if (MapDetail.this.paused) {
							if (msg.obj != null)
								((Bitmap) msg.obj).recycle();
							super.handleMessage(msg); return;
						}
						
						setImageBitmap((Bitmap) msg.obj);
						super.handleMessage(msg);
					return;
					}
					super.handleMessage(msg);
				}

				
			};
			// The contact bar is hidden when there is no contact detail, or when
			// inflateContactDetails returns true.
			if (contactDetail != null) {
				if (ContactDetailsBar.inflateContactDetails(getActivity(), null, contactDetail, 
						(LinearLayout) view.findViewById(R.id.contactHolder), false)){
					view.findViewById(R.id.contactHolder).setVisibility(View.GONE);
				}
			} else {
				view.findViewById(R.id.contactHolder).setVisibility(View.GONE);
			}
		} else {
	        // A reused view may still be attached to its previous container, and Android does not
	        // allow a view to have two parents, so it is detached before being returned.
	        if (view.getParent() != null) {
	            ((ViewGroup) view.getParent()).removeView(view);
	        }
		}
		return view;
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restoring runs only when map is null, meaning the fragment was recreated without
		// newInstance setting its properties.
		if (map == null && savedInstanceState != null) {
			//get location uuid
			String uuid = savedInstanceState.getString("uuid");
			if (uuid!=null)location = Location.getLocationForUuid(getActivity(), uuid);
			//get map
			String mapUuid = savedInstanceState.getString("mapUuid");
			if (mapUuid != null) {
				// A saved mapUuid overrides the location restored from "uuid", so map and location
				// end up as the same object.
				map = location = Location.getLocationForUuid(getActivity(), mapUuid);
			} else {
				// A URL-only map matches the "url" branch of saveInstanceState, taken when the map
				// had no uuid.
				String url = savedInstanceState.getString("url");
				if (url != null) {
					Location loc = new Location();
					loc.setMapUrl(url);
					map = loc;
				}
			}
			annotationUuid = savedInstanceState.getString("focus");

			setMapDetailProperties(map, location, annotationUuid);
		}
		// initViews calls getView, so it has to run after onCreateView, which is the case in
		// onActivityCreated.
		onCreate();
	}
	
	@Override
	public void saveInstanceState(Bundle outState) {
		if (location != null) {
			outState.putString("uuid", location.getUuid());
		}
		if (map != null) {
			if (map.getUuid() == null) {
				outState.putString("url", map.getMapUrl());
			} else {
				outState.putString("mapUuid", map.getUuid());
			}
		}
		if (annotationUuid != null) {
			outState.putString("focus", annotationUuid);
		}
	}

	
	@Override
	public void onResume() {
		paused = false;
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		// setValues loads the image on a worker thread. Results and errors come back through mHandler so
		// views are touched only on the main thread.
		final Handler handler = mHandler;
		new Thread(new Runnable() {
			public void run() {
				try {
					setValues();
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR_IMAGE);
				}
			}
		}).start();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// The flag is set before clearing, so SET_IMAGE messages that arrive before onResume are
		// recycled rather than displayed.
		paused = true;
		// Passing null takes the early branch of setImageBitmap, which clears the map view.
		setImageBitmap(null);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		setImageBitmap(null);
		super.onStop();
	}
	
	/**
	 * The uuid is stored even when mapView is not ready yet, so setImageBitmap can pass it on
	 * later. Otherwise the first scroll child whose button tag matches gets focus. A null uuid is
	 * only stored.
	 */
	public void focusAnnotation(String annotationUuid) {
		this.annotationUuid = annotationUuid;
		if (mapView != null)  {
			if (mapView.getScrollHandler() != null) {
				int count = mapView.getScrollHandler().getChildCount();
				
				if (annotationUuid != null) {
					for (int i = 0; i < count; i++) {
						View view = mapView.getScrollHandler().getChildAt(i);
						MapAnnotation annotation = (MapAnnotation) view.findViewById(R.id.button).getTag();
						if (annotation != null && annotation.matches(annotationUuid)) {
							mapView.focusAnnotation(view);
							return;
						}
					}
				}
			}
		}
	}
	
	protected void onCreate() {
		paused = false;
		initViews();
	}

	/**
	 * Nothing happens while the fragment is not visible. Any exception from the lookups is
	 * printed, not thrown.
	 */
	void errorLoadingImage() {
		try {
			if (!isVisible())
				return;
		findViewById(R.id.loading).setVisibility(View.GONE);
		findViewById(R.id.retry).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews() {
		mapView = (InteractiveMapView) findViewById(R.id.mapView);
		mapView.setOnAnnotationClickListener(this);
	}
	
	private View findViewById(int id) {
		return getView().findViewById(id);
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap, or a fragment no longer attached, clears the map view. A non-null bitmap
		// is also recycled so it does not hold memory.
		if (bitmap == null || getActivity() == null || getView() == null) {
			if (bitmap != null) bitmap.recycle();
			if (mapView != null) mapView.clear();
			return;
		}
		if (mapView != null) {
			findViewById(R.id.loading).setVisibility(View.GONE);
			findViewById(R.id.retry).setVisibility(View.GONE);
			Vector<MapAnnotation> annotations = null;
			// Annotations are looked up only when a location is set, and the last argument is true
			// exactly when there is none.
			if (location != null) annotations = location.getMapAnnotations(getContext(), bitmap);
			mapView.setBitmap(bitmap, annotations, location, annotationUuid, location == null);
			// Posting defers the resize to a later pass of the main loop instead of running it
			// inline.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (mapView != null)
						mapView.resizeAndReposition();	
				}
			});
		}
	}	

	private Context getContext() {
		return view.getContext();
	}

	private void setValues() {
		// From onResume this runs on the worker thread, and from a retry click it runs on the
		// calling thread. It does nothing when there is no map or map URL.
		if (map != null && map.getMapUrl() != null) {
			// A map with a uuid is read again from the database before its URL is used.
			if (map.getUuid() != null) map = Location.getLocationForUuid(getContext(), map.getUuid());
			
			final Bitmap bitmap = LoadImageService.loadImage(getContext(), map.getMapUrl(), mHandler, 0);
			
			if (bitmap != null) {
				mHandler.post(new Runnable() {
					public void run() {
						setImageBitmap(bitmap);
					};
				});
			} else {
				// When no bitmap comes back, only the retry view is hidden. Exceptions are
				// swallowed.
				mHandler.post(new Runnable() {
					public void run() {		
						try {
							if (getView() != null)
								findViewById(R.id.retry).setVisibility(View.GONE);
						} catch (Exception e) {
							
						}
					}
				});
			}
		}
	}
	/**
	 * The checks run in order: booth, then location, then reference map. Empty strings count as
	 * absent, and when all three are absent the tap does nothing.
	 */
	public void onAnnotationClicked(MapAnnotation annotation, String focusedUuid) {
		if (annotation.boothUuid != null && annotation.boothUuid.length() > 0) {
			BoothDetail fragment = BoothDetail.newInstance(Booth.getBoothForUuid(getContext(), annotation.boothUuid));
			pushFragmentToBackStack(getFragmentManager(), fragment);
		} else if (annotation.locationUuid != null && annotation.locationUuid.length() > 0) {
			LocationDetail fragment = LocationDetail.newInstance(Location.getLocationForUuid(getContext(), annotation.locationUuid));
			pushFragmentToBackStack(getFragmentManager(), fragment);
		} else if (annotation.referenceMapUuid != null && annotation.referenceMapUuid.length() > 0) {
			Location location = Location.getLocationForUuid(getActivity(), annotation.referenceMapUuid);
			// The referenced map serves as both map and location, with no focused annotation.
			MapDetail detail = MapDetail.newInstance(location, location, null);
			pushFragmentToBackStack(getFragmentManager(), detail);
		}
	}
	
	public Location getLocation() {
		return location;
	};
	
	public void onClick(View v) {
		if (v.getId() == R.id.retryButton) {
			try {
				// Exceptions are swallowed here, unlike in onResume, where they become
				// ERROR_IMAGE.
				setValues();
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Once these fields are null, getContext and the handler can no longer be used.
		mHandler = null;
		map = null;
		annotationUuid = null;
		location = null;
		view = null;
		contactDetail = null;		
		super.onDestroy();
	}

	/**
	 * Properties set here take priority, because onActivityCreated restores from the Bundle only
	 * when map is still null.
	 */
	public static MapDetail newInstance(Location map, Location location, String focussingAnnotationUuid) {
		MapDetail mapDetail = new MapDetail();
		mapDetail.setMapDetailProperties(map, location, focussingAnnotationUuid);
		return mapDetail;
	}		
}
