package com.velrivex.temstem.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.velrivex.temstem.R;
import com.velrivex.temstem.StatisticsSingleton;
import com.velrivex.temstem.activity.PagerFragmentActivity;
import com.velrivex.temstem.fragment.menu.MenuStatisticsPageFragment;
import com.velrivex.temstem.utils.StylingUtils;

/**
 * The statistics graphs, one page a week.
 */
public class MenuGraphsActivity extends PagerFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.title_statistics);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One action: the settings, where the statistics can be hidden.
		getMenuInflater().inflate(R.menu.menu_graphs, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, MenuSettingsActivity.class));
			// Hiding there changes what the graphs can draw, so the menu opens them anew.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setNumPages() {
		// One page a week, counted from the first day with statistics.
		NUM_PAGES = (int) Math.ceil(StatisticsSingleton.getInstance(this).getNumberOfRecords()
				/ (double) MenuStatisticsPageFragment.NUM_DAYS_PER_WEEK);
	}

	@Override
	protected Fragment getFragment(int pageNumber) {
		return new MenuStatisticsPageFragment(pageNumber);
	}
}
