/*
 * Shows a booth's title above its description in a web view, built in code without a layout file.
 * Only the uuid goes into the arguments, so a recreated fragment loads the booth again from the
 * provider.
 */
package com.meldavo.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.database.Booth;
import com.meldavo.fragment.BaseFragment;

/** Shows a booth's title, and its description in a web view. */
public class BoothDetail extends BaseFragment {
	public static BoothDetail newInstance(Booth booth) {
		BoothDetail detail = new BoothDetail();
		Bundle arguments = new Bundle();
		arguments.putString("uuid", booth.getUuid());
		detail.setArguments(arguments);
		return detail;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Booth booth = Booth.getBoothForUuid(getActivity(), getArguments().getString("uuid"));
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(getActivity());
		title.setText(booth.getTitle());
		layout.addView(title);
		WebView description = new WebView(getActivity());
		// Per the test, getDescriptionUrl writes the description into the cache directory and
		// gives its file URL, or null when the uuid would lead outside that directory.
		description.loadUrl(booth.getDescriptionUrl(getActivity()));
		layout.addView(description);
		return layout;
	}
}
