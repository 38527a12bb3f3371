/*
 * Shows a grid of levels for one of the two games, chosen by the GameType ordinal in the
 * "game_type" extra. onCreate picks the theme, title, active icon set and data singleton for that
 * game. It then fills LevelAdapter with the singleton's levels, and a tap starts the chosen game
 * or, from level 3 on, the survey screens. The game type sits in a static field that the static
 * nested adapter reads to decide which texts to show. The info action toggles an
 * InstructionsFragment and restyles the action bar, and removeInstructionsFragment does the same
 * closing steps when called from elsewhere.
 */
package com.velrivex.temstem.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrivex.temstem.GameDataSingletonInterface;
import com.velrivex.temstem.GameLevelInfoInterface;
import com.velrivex.temstem.R;
import com.velrivex.temstem.SharedPrefsSingleton;
import com.velrivex.temstem.activity.taaltikker.TaaltikkerGameActivity;
import com.velrivex.temstem.activity.woordlink.WordLinkGameActivity;
import com.velrivex.temstem.adapter.base.BaseListAdapter;
import com.velrivex.temstem.fragment.InstructionsFragment;
import com.velrivex.temstem.taaltikker.TaalTikkerSingleton;
import com.velrivex.temstem.utils.LogUtils;
import com.velrivex.temstem.utils.StringUtils;
import com.velrivex.temstem.utils.StylingUtils;
import com.velrivex.temstem.wordlink.WordLinkSingleton;

import java.lang.ref.WeakReference;

/**
 * Level selection activity for both games. Shows a gridview with all the levels
 */
public class LevelSelectionActivity extends BugSenseHandlerActivity {

	private static final String TAG = "LevelSelectionActivity";

	public enum GameType {
		Taaltikker, WoordLink
	}

	/**
	 * Static so that LevelAdapter, a static nested class, can read it; each onCreate overwrites
	 * it, so the screen created last decides its value.
	 */
	private static GameType gameType;

	public static final String GAME_TYPE = "game_type";
	public static final String LEVEL_NUMBER = "level_number";
	
	private LevelAdapter mLevelAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get the game type from extras
		gameType = GameType.values()[getIntent().getIntExtra(GAME_TYPE, 0)];

		// A missing extra gives 0, which is Taaltikker. The theme is set after the type is read
		// and before setContentView, so the layout is inflated with that game's colours.
		if (gameType == GameType.Taaltikker) {
			setTheme(R.style.Theme_Taaltikker_main);
		} else if (gameType == GameType.WoordLink) {
			setTheme(R.style.Theme_Wordlink_main);
		}

		setContentView(R.layout.activity_game_level_selection);

		if (gameType == GameType.Taaltikker) {
			StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.taaltikker);
		} else {
			StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.wordlink);
		}

		// get the active level image resources
		int[] resArray = null;
		// Six icons per game, in the same order as INACTIVE_RES_ARRAY. getLevelImageResource picks
		// from one array or the other by grid position, so these arrays cover positions 0 to 5.
		if (gameType == GameType.Taaltikker) {
			resArray = new int[] { R.drawable.ic_levelforkactiveblue, R.drawable.ic_levelletteractiveblue,
					R.drawable.ic_leveldartactiveblue, R.drawable.ic_levelscissorsactiveblue,
					R.drawable.ic_levelballoonactiveblue, R.drawable.ic_levelbirdactiveblue };
		} else {
			resArray = new int[] { R.drawable.ic_levelforkactiveyellow, R.drawable.ic_levelletteractiveyellow,
					R.drawable.ic_leveldartactiveyellow, R.drawable.ic_levelscissorsactiveyellow,
					R.drawable.ic_levelballoonactiveyellow, R.drawable.ic_levelbirdactiveyellow };
		}

		// get the data instance
		GameDataSingletonInterface singleton;
		if (gameType == GameType.Taaltikker) {
			singleton = TaalTikkerSingleton.getInstance( this );
		} else {
			singleton = WordLinkSingleton.getInstance( this );
		}

		GridView gridview = (GridView) findViewById(R.id.gridview);

		mLevelAdapter = new LevelAdapter(this, singleton, resArray);

		// Each level info is added in order, so grid position i holds level i + 1.
		for (int i = 0; i < singleton.getILevels().length; i++) {
			mLevelAdapter.add(singleton.getILevels()[i]);
		}
		gridview.setAdapter(mLevelAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// A cell is enabled only when its level is unlocked (set at the end of getView),
				// so taps on locked levels do nothing.
				if (v.isEnabled()) {
					Intent intent;

					// Positions are zero-based and level numbers one-based, so position 2 gives
					// level 3, the first level that opens the survey flow instead of a game. The
					// explanation screen is shown only while the survey first-time flag in
					// SharedPrefsSingleton is set; otherwise SurveyActivity gets "key_for_start".
					if ((position + 1) >= 3) {
						SharedPrefsSingleton sharedPrefs = SharedPrefsSingleton.getInstance(LevelSelectionActivity.this);
						if (sharedPrefs.getSurveyFirstTimeComing()) {
							intent = new Intent(LevelSelectionActivity.this, SurveyExplanationActivity.class);
						} else {
							intent = new Intent(LevelSelectionActivity.this, SurveyActivity.class);
							intent.putExtra("key_for_start", true);
						}
						intent.putExtra(GAME_TYPE, gameType);
					} else {

						if (gameType == GameType.Taaltikker) {
							intent = new Intent(LevelSelectionActivity.this, TaaltikkerGameActivity.class);
						} else {
							intent = new Intent(LevelSelectionActivity.this, WordLinkGameActivity.class);
						}
					}
					// The log shows the zero-based position, while the extra carries position + 1.
					LogUtils.d(TAG,"sending LEVEL_NUMBER:"+position);
					intent.putExtra(LEVEL_NUMBER, position + 1);
					LevelSelectionActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Adapter for the Level Selection. It extends from the BaseListAdapter.
	 */
	private static class LevelAdapter extends BaseListAdapter<GameLevelInfoInterface> {

		/**
		 * Grey icons for locked levels, shared by both games and indexed by grid position.
		 */
		private static final int[] INACTIVE_RES_ARRAY = new int[] { R.drawable.ic_levelforkinactive,
				R.drawable.ic_levelletterinactive, R.drawable.ic_leveldartinactive,
				R.drawable.ic_levelscissorsinactive, R.drawable.ic_levelballooninactive,
				R.drawable.ic_levelbirdinactive };

		/**
		 * Held weakly, so the adapter does not by itself keep the singleton alive; getView and
		 * getLevelImageResource check it for null on each call.
		 */
		private final WeakReference<GameDataSingletonInterface> weakSingleton;
		private final int[] resArray;

		/**
		 * Constructor.
		 * 
		 * @param activity
		 *            calling context.
		 */
		public LevelAdapter(final Activity activity, final GameDataSingletonInterface singleton, final int[] resArray) {
			/* Initialization of super class. */
			super(activity);

			this.weakSingleton = new WeakReference<GameDataSingletonInterface>(singleton);
			this.resArray = resArray;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// If the singleton or the inflater is gone, the view is returned as given, without
			// binding.
			final GameLevelInfoInterface levelItem = this.mListData.get(position);
			final GameDataSingletonInterface s = this.weakSingleton.get();
			final LayoutInflater inflater = this.mWeakInflater.get();

			if (s != null && inflater != null) {
				ViewHolder holder;

				/* Bind data to view fields.. */
				if (convertView != null && convertView.getTag() instanceof ViewHolder) {
					// Reuses the holder of a recycled view; a view without a ViewHolder tag is
					// inflated fresh.
					holder = (ViewHolder) convertView.getTag();
				} else {
					/* Convert xml to view. */
					convertView = inflater.inflate(R.layout.item_gridview_level_selection, viewGroup, false);

					/* Create a view holder for holding the View for later use.. */
					holder = new ViewHolder();
					holder.levelImageView = (ImageView) convertView.findViewById(R.id.level_image_view);
					holder.starsRatingBar = (RatingBar) convertView.findViewById(R.id.level_rating_bar);
					holder.scoreTextView = (TextView) convertView.findViewById(R.id.level_score_text);
					holder.timeTextView = (TextView) convertView.findViewById(R.id.level_time_number);

					/* Store holder with view.. */
					convertView.setTag(holder);
				}

				// set these for both game types
				holder.levelImageView.setImageResource(this.getLevelImageResource(position));
				holder.starsRatingBar.setRating(levelItem.getIStars());
				
				// For Taaltikker, the score shows only for unlocked levels; for example, unlocked
				// level 1 with score 40 shows the score label followed by 40. The time text is
				// empty when the elapsed time is -1.
				if( gameType == GameType.Taaltikker ) {
					holder.scoreTextView.setText(s.isLevelUnlocked(position+1)?convertView.getResources().getString( R.string.score ) + levelItem.getIScore():"");
					holder.timeTextView.setText(levelItem.getIElapsedTime()==-1?"":StringUtils.getTimerString( levelItem.getIElapsedTime(), true ));
				} else {
					// For WoordLink the two texts swap roles. The first shows the time label and
					// timer. The second shows the score over maxWordsPerLevel for that level, for
					// example 7/12, and is set only when the score is not "0"; it is empty when
					// the level is locked.
					holder.scoreTextView.setText(levelItem.getIElapsedTime()==-1?"":convertView.getResources().getString( R.string.time ) + StringUtils.getTimerString( levelItem.getIElapsedTime(), true ));
					if( s instanceof WordLinkSingleton ) {						
						if( !levelItem.getIScore().equals("0" ) ) {
							holder.timeTextView.setText(s.isLevelUnlocked(position+1)?levelItem.getIScore() + "/" + ((WordLinkSingleton)s).maxWordsPerLevel(position+1):"");
						}
					}
				}
				
				
				// Sets the enabled state that onItemClick checks through isEnabled.
				convertView.setEnabled(s.isLevelUnlocked(position + 1));
			}
			return convertView;
		}

		private int getLevelImageResource(final int index) {
			GameDataSingletonInterface s = this.weakSingleton.get();
			if (s != null) {
				final boolean unlocked = s.isLevelUnlocked(index + 1);
				// For example, index 0 is level 1: when unlocked it gets resArray[0], and when
				// locked it gets INACTIVE_RES_ARRAY[0].
				return ( unlocked ? this.resArray[index] : INACTIVE_RES_ARRAY[index] );
			} else {
				// Fallback when the singleton has been collected.
				return R.drawable.ic_levelforkinactive;
			}
		}


		/**
		 * View holder class for all views on the level selection page for holding views when scrolling through the list.
		 */
		protected class ViewHolder implements BaseViewHolder {

			public ImageView levelImageView;

			public RatingBar starsRatingBar;

			public TextView scoreTextView;
			
			public TextView timeTextView;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// force the adapter to refresh whenever we return to this screen, such that new scores will show up.
		mLevelAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_level_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * the info button in the actionbar will show / hide the Instructions Fragment.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for both handled items, so the action bar treats them as consumed.
		boolean result = true;
		final FragmentManager fm = getSupportFragmentManager();
		final Fragment f = fm.findFragmentById(R.id.fragment_container);
		switch (item.getItemId()) {
		case R.id.action_info:
			// The info item toggles. If instructions are showing, they are closed and the game
			// title and up arrow come back. Otherwise they are added, the bar takes the
			// instruction title, and the up arrow is hidden.
			if (f != null && f instanceof InstructionsFragment) {
				((InstructionsFragment) f).removeFragment();
				// restyle
				if (gameType == GameType.Taaltikker) {
					StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.taaltikker);
				} else {
					StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.wordlink);
				}
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				InstructionsFragment.addFragment(LevelSelectionActivity.this, gameType);
				// restyle
				StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.instructie);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
			break;
		case android.R.id.home:
			// While instructions are showing, home does nothing here, so an up tap cannot leave
			// the screen behind the fragment.
			if (f == null || !(f instanceof InstructionsFragment)) {
				onBackPressed();// for replicating back button click on action bar
			}
			break;
		default:
			// Other items go to BugSenseHandlerActivity; this switch already handles home itself.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Runs the same closing steps as the info toggle. It casts the container's fragment directly,
	 * so it expects an InstructionsFragment to be showing.
	 */
	public void removeInstructionsFragment() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		((InstructionsFragment) f).removeFragment();

		// restyle
		if (gameType == GameType.Taaltikker) {
			StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.taaltikker);
		} else {
			StylingUtils.styleActionBarForBackButton(getSupportActionBar(), R.string.wordlink);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
