/*
 * Shows an empty ScrollView under the shared title bar, with the service-terms title and a back
 * button that closes the screen.
 */
package com.telrivia.activity;

import android.os.Bundle;
import android.widget.ScrollView;

import com.telrivia.AymActivity;
import com.telrivia.R;

/**
 * 服务条款
 */
public class ServiceTermsActivity extends AymActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ScrollView(this));
		initActivityTitle(R.string.set_service_item, true);
	}
}
