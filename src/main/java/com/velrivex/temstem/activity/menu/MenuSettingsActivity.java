/*
 * Shows the settings screen, whose one switch hides the statistics. The switch starts from the
 * stored state in StatisticsSingleton, and each later toggle is passed straight to hideStatistics.
 */
package com.velrivex.temstem.activity.menu;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.velrivex.temstem.R;
import com.velrivex.temstem.StatisticsSingleton;
import com.velrivex.temstem.activity.BugSenseHandlerActivity;
import com.velrivex.temstem.utils.StylingUtils;

/**
 * Settings: one switch that hides the statistics.
 */
public class MenuSettingsActivity extends BugSenseHandlerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_settings);
		StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.title_settings);

		// Final so that the anonymous listener below can use it.
		final StatisticsSingleton statistics = StatisticsSingleton.getInstance(this);
		CompoundButton hideSwitch = (CompoundButton) findViewById(R.id.switch_hide_statistics);
		// Done before the listener is attached, so setting the initial state does not call
		// hideStatistics.
		hideSwitch.setChecked(statistics.isStatisticsHidden());
		hideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hiding hides every stored entry; showing again only affects entries saved later.
				statistics.hideStatistics(isChecked);
			}
		});
	}
}
