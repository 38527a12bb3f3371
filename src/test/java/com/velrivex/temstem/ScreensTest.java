/*
 * Drives the screens around the games in Robolectric: it builds each activity, clicks its views or
 * menu items and reads which screen it started next. The main checks are the introduction's
 * eight-page pager, the game selection buttons and side menu, the ten linked pages of how it
 * works, the two text screens and the level grid of both games. Helpers find pages, texts and
 * icons, match the intent the activity started last, and draw frames so the drawer animation can
 * finish.
 */
package com.velrivex.temstem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.temstem.activity.GameSelectionActivity;
import com.velrivex.temstem.activity.LevelSelectionActivity;
import com.velrivex.temstem.activity.LevelSelectionActivity.GameType;
import com.velrivex.temstem.activity.menu.MenuHowItWorksActivity;
import com.velrivex.temstem.activity.menu.MenuInformationActivity;
import com.velrivex.temstem.activity.menu.MenuIntroductionActivity;
import com.velrivex.temstem.activity.menu.MenuParnassiaGroupActivity;
import com.velrivex.temstem.activity.menu.MenuSettingsActivity;
import com.velrivex.temstem.activity.taaltikker.TaaltikkerGameActivity;
import com.velrivex.temstem.adapter.base.BaseListAdapter;
import com.velrivex.temstem.fragment.InstructionsFragment;
import com.velrivex.temstem.wordlink.WordLinkLevel;
import com.velrivex.temstem.wordlink.WordLinkSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The screens around the games: introduction, game selection with its side menu, how it works,
 * the text screens and the level grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @Test
    public void introductionShowsEightPagesAndItsLastButtonOpensGameSelection() {
        // setup takes the activity through create, start and resume and makes it visible.
        MenuIntroductionActivity intro = Robolectric.buildActivity(MenuIntroductionActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        View left = intro.findViewById(R.id.left_arrow);
        View right = intro.findViewById(R.id.right_arrow);
        assertEquals(8, pager.getAdapter().getCount());
        // On page 0 the left arrow is hidden by alpha and the right one is shown; on the last page
        // it is the reverse.
        assertEquals(0f, left.getAlpha(), 0f);
        assertEquals(1f, right.getAlpha(), 0f);

        // Seven clicks move from page 0 to page 7; each idle lets the page change finish.
        for (int i = 0; i < 7; i++) {
            right.performClick();
            idle(600);
        }
        assertEquals(7, pager.getCurrentItem());
        assertEquals(1f, left.getAlpha(), 0f);
        assertEquals(0f, right.getAlpha(), 0f);

        // The start button is looked up on the fragment view of the last page.
        page(pager, 7).findViewById(R.id.btn_start_temstem).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(GameSelectionActivity.class.getName(), next.getComponent().getClassName());
        // Over a game selection below, the introduction is dropped.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void gameSelectionOpensTheGridsAndTheSideMenuItsScreens() {
        GameSelectionActivity selection = Robolectric.buildActivity(GameSelectionActivity.class).setup().get();
        // Lets posted work and animations run before the bar's title is read.
        idle(1000);
        // The title is in the bar's custom view, which changes between "Temstem" and "Menu".
        TextView title = (TextView) selection.getSupportActionBar().getCustomView().findViewById(R.id.ab_title);
        assertEquals("Temstem", title.getText().toString());

        selection.findViewById(R.id.btn_taaltikker).performClick();
        // opened checks the started screen; the game_type extra carries the GameType ordinal.
        assertEquals(GameType.Taaltikker.ordinal(), opened(selection, LevelSelectionActivity.class).getIntExtra("game_type", -1));
        selection.findViewById(R.id.btn_woordlink).performClick();
        assertEquals(GameType.WoordLink.ordinal(), opened(selection, LevelSelectionActivity.class).getIntExtra("game_type", -1));

        // The bar's icon opens the side menu, which shows its title while it is open.
        homeButton(selection).performClick();
        // The drawer is not open until frames have been drawn.
        frames(selection);
        assertTrue(selection.drawerLayout.isDrawerOpen(selection.sideMenuContainer));
        assertEquals("Menu", title.getText().toString());

        ListView menu = (ListView) selection.findViewById(R.id.menu_listview);
        // Five entries, in the order of the screens array below.
        assertEquals(5, menu.getCount());
        Class<?>[] screens = {MenuIntroductionActivity.class, MenuHowItWorksActivity.class,
                MenuSettingsActivity.class, MenuParnassiaGroupActivity.class, MenuInformationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each tap must start the screen at the same index in the array.
            menu.performItemClick(menu.getChildAt(i), i, i);
            opened(selection, screens[i]);
        }

        // A second tap closes the drawer, and the title goes back.
        homeButton(selection).performClick();
        frames(selection);
        assertEquals("Temstem", title.getText().toString());
    }

    @Test
    public void introductionKeepsItsPagesAfterHowItWorksOpenedAboveIt() {
        // The introduction is stopped while a how-it-works screen is created and destroyed, then
        // it comes back. The checks show that the other pager screen did not change its page count
        // or paging.
        ActivityController<MenuIntroductionActivity> intro = Robolectric.buildActivity(MenuIntroductionActivity.class).setup();
        intro.pause().stop();
        Robolectric.buildActivity(MenuHowItWorksActivity.class).setup().pause().stop().destroy();
        intro.restart().start().resume();

        ViewPager pager = (ViewPager) intro.get().findViewById(R.id.pager);
        intro.get().findViewById(R.id.right_arrow).performClick();
        idle(600);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pagersKeepTheirPagesWhenRecreated() {
        // As on turning the device: the introduction's last page keeps its button, and the
        // overview of how it works still leads to the principles.
        ActivityController<MenuIntroductionActivity> intro = Robolectric.buildActivity(MenuIntroductionActivity.class).setup();
        ((ViewPager) intro.get().findViewById(R.id.pager)).setCurrentItem(7);
        idle(1000);
        intro.recreate();
        assertNotNull(page((ViewPager) intro.get().findViewById(R.id.pager), 7).findViewById(R.id.btn_start_temstem));

        ActivityController<MenuHowItWorksActivity> howItWorks = Robolectric.buildActivity(MenuHowItWorksActivity.class).setup();
        howItWorks.recreate();
        ViewPager pager = (ViewPager) howItWorks.get().findViewById(R.id.pager);
        // The second principle leads to page 4 even after recreation.
        page(pager, 0).findViewById(R.id.principle2).performClick();
        idle(500);
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void howItWorksLinksThePrinciplesToTheirPages() {
        MenuHowItWorksActivity howItWorks = Robolectric.buildActivity(MenuHowItWorksActivity.class).setup().get();
        ViewPager pager = (ViewPager) howItWorks.findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getCount());

        int[] principles = {R.id.principle1, R.id.principle2, R.id.principle3};
        // Page 0 is the overview; pages 1 to 3 belong to principle 1, 4 to 7 to principle 2, and 8
        // to 9 to principle 3.
        int[] firstPages = {1, 4, 8};
        for (int i = 0; i < principles.length; i++) {
            // Back to the overview each time, since the principle links are on page 0.
            pager.setCurrentItem(0);
            idle(500);
            page(pager, 0).findViewById(principles[i]).performClick();
            idle(500);
            assertEquals(firstPages[i], pager.getCurrentItem());
        }

        int[] titles = {R.string.howitworks_firstprinciple_title, R.string.howitworks_secondprinciple_title,
                R.string.howitworks_thirdprinciple_title};
        int[] texts = {R.string.howitworks_page1_text, R.string.howitworks_page2_text, R.string.howitworks_page3_text,
                R.string.howitworks_page4_text, R.string.howitworks_page5_text, R.string.howitworks_page6_text,
                R.string.howitworks_page7_text, R.string.howitworks_page8_text, R.string.howitworks_page9_text};
        for (int p = 1; p <= 9; p++) {
            pager.setCurrentItem(p);
            idle(500);
            View content = page(pager, p);
            // Maps a page to its principle: p = 5 gives 1, the second title; p = 8 gives 2.
            int principle = p < 4 ? 0 : p < 8 ? 1 : 2;
            assertEquals(howItWorks.getString(titles[principle]), text(content, R.id.title));
            // The page texts are numbered 1 to 9, so page p uses texts[p - 1].
            assertEquals(howItWorks.getString(texts[p - 1]), text(content, R.id.message));
            assertNotNull(((ImageView) content.findViewById(R.id.imageView)).getDrawable());
        }
    }

    @Test
    public void parnassiaAndInformationShowTheirTextAndLeadBack() {
        Class<?>[] screens = {MenuParnassiaGroupActivity.class, MenuInformationActivity.class};
        int[] texts = {R.string.parnassia_text, R.string.information_text};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass lets buildActivity take a class picked from the array.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(texts[i])));
            // Back must finish the screen.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());

            // The up arrow in the bar goes back the same way.
            screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // The up arrow is sent as the menu item android.R.id.home.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void levelGridShowsLevelsLocksAndInstructions() {
        LevelSelectionActivity grid = grid(GameType.Taaltikker);
        GridView levels = (GridView) grid.findViewById(R.id.gridview);
        // Six levels, of which only the first is open at the start.
        assertEquals(6, levels.getCount());
        View first = levels.getChildAt(0);
        View second = levels.getChildAt(1);
        // Icons are compared by the resource they were made from: an open fork for level 1, a
        // closed letter for level 2.
        assertEquals(R.drawable.ic_levelforkactiveblue, icon(first));
        assertEquals(R.drawable.ic_levelletterinactive, icon(second));
        assertEquals("Score: 0", text(first, R.id.level_score_text));
        assertFalse(second.isEnabled());

        // A locked level opens nothing, an open one its game.
        levels.performItemClick(second, 1, 1);
        // Nothing is started, so getNextStartedActivity gives null.
        assertNull(shadowOf(grid).getNextStartedActivity());
        levels.performItemClick(first, 0, 0);
        // Position 0 opens level 1: the level_number extra counts from 1.
        assertEquals(1, opened(grid, TaaltikkerGameActivity.class).getIntExtra("level_number", -1));

        // Info shows the instructions without the up arrow; up is ignored meanwhile.
        ActionBar bar = grid.getSupportActionBar();
        // While the instructions show, the up arrow is hidden and home does not finish the grid.
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        idle(1000);
        assertTrue(instructionsShown(grid));
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(grid.isFinishing());
        // A second tap on info closes the instructions and brings the up arrow back.
        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        idle(1000);
        assertFalse(instructionsShown(grid));
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        grid.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        idle(1000);
        // The dismiss button on the instructions closes them as well.
        grid.findViewById(R.id.btn_dismiss).performClick();
        idle(1000);
        assertFalse(instructionsShown(grid));

        // With the instructions closed, home finishes the grid.
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(grid.isFinishing());

        // Emptied with null, the grid shows no level.
        ((BaseListAdapter<?>) levels.getAdapter()).setmListData(null);
        assertEquals(0, levels.getCount());
    }

    @Test
    public void woordLinkGridShowsTimeAndFoundWords() {
        // Plays WoordLink level 1 for about 2.5 s, finds one pair and pauses, so the grid built
        // after it has progress to show.
        WordLinkSingleton singleton = WordLinkSingleton.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        WordLinkLevel level = singleton.getLevel(1);
        singleton.createGame(level);
        // Passes the game's saves to the singleton's save.
        level.setOnSaveGameListener(singleton::save);
        level.getCurrentGame().startGame();
        idle(2500);
        level.getCurrentGame().tryWord("voet", "bal");
        level.getCurrentGame().pauseGame();

        LevelSelectionActivity grid = grid(GameType.WoordLink);
        View first = ((GridView) grid.findViewById(R.id.gridview)).getChildAt(0);
        assertEquals(R.drawable.ic_levelforkactiveyellow, icon(first));
        // After 2.5 s of play the time begins with 2; one of six pairs has been found.
        assertTrue(text(first, R.id.level_score_text).startsWith("Tijd: 2"));
        assertEquals("1/6", text(first, R.id.level_time_number));
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }

    /**
     * Opens the level grid of one game and lets it settle.
     */
    private static LevelSelectionActivity grid(GameType type) {
        Intent intent = new Intent().putExtra("game_type", type.ordinal());
        LevelSelectionActivity grid = Robolectric.buildActivity(LevelSelectionActivity.class, intent).setup().get();
        idle(1000);
        return grid;
    }

    /**
     * The instructions count as shown only while an InstructionsFragment fills the shared
     * container.
     */
    private static boolean instructionsShown(ActionBarActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InstructionsFragment;
    }

    /**
     * Robolectric's shadow tells which resource id the drawable was made from.
     */
    private static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.level_image_view)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first for any TextView with exactly this text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cast expects the adapter's items to be fragments; the fragment's view is the page.
     */
    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Takes the intent the activity started last, so each call checks the newest start.
     */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The bar's home (navigation) button, as a user taps it. */
    private static View homeButton(Activity activity) {
        // The home button is taken to be the first ImageButton among the bar's children.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no home button in the bar");
    }

    /** Lets the drawer settle: it moves only while the window draws frames. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Twenty frames, 50 ms apart, give the drawer one second in all; each frame is drawn onto
        // a bitmap the size of the window.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            idle(50);
            root.draw(new Canvas(frame));
        }
    }
}
