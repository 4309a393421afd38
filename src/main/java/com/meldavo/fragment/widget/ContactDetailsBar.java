package com.meldavo.fragment.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavo.database.ContactDetail;

public class ContactDetailsBar {
	/**
	 * Adds a tappable line to the holder for each of the contact detail's
	 * phone, email and web, after the heading when there is one.
	 * 
	 * @return true when there is no contact detail to show
	 */
	public static boolean inflateContactDetails(Activity activity, String heading,
			ContactDetail contactDetail, LinearLayout holder, boolean horizontal) {
		holder.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		if (heading != null) {
			TextView headingView = new TextView(activity);
			headingView.setText(heading);
			holder.addView(headingView);
		}
		boolean empty = true;
		for (String detail : new String[] { contactDetail.getPhone(), contactDetail.getEmail(),
				contactDetail.getWeb() }) {
			if (!TextUtils.isEmpty(detail)) {
				TextView line = new TextView(activity);
				line.setAutoLinkMask(Linkify.ALL);
				line.setText(detail);
				holder.addView(line);
				empty = false;
			}
		}
		return empty;
	}
}
