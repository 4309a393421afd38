package com.meldavo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meldavo.R;

public class BaseFragment extends Fragment {
	/** Writes the state that the fragment rebuilds itself from when it is recreated. */
	public void saveInstanceState(Bundle outState) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveInstanceState(outState);
	}

	/** Shows the fragment in place of the current one; back returns to that one. */
	public static void pushFragmentToBackStack(FragmentManager manager, Fragment fragment) {
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.rootView, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}
}
