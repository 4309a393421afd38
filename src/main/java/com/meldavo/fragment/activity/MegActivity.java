package com.meldavo.fragment.activity;

import android.support.v4.app.FragmentActivity;

/** The base of the app's activities. */
public class MegActivity extends FragmentActivity {
}
