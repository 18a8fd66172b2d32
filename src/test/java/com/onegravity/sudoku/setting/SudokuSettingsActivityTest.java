/*
 * Drives the settings activity through Robolectric. Each test starts from a SettingsStore bound to
 * its own application and opens the activity. It selects a tab to reach that tab's
 * PreferenceFragment by the pager's fragment tag, then changes list preferences the way the list
 * dialog would. The tests check stored values, effects on the activity such as the requested
 * orientation and a theme restart of the main screen, and the restore-defaults menu with its
 * confirm dialog.
 */
package com.onegravity.sudoku.setting;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;

import com.onegravity.sudoku.game.input.HandlerType;
import com.onegravity.sudoku.grabandplay.SudokuGrabAndPlayActivity;
import com.onegravity.sudoku.grabandplay.free2.R;
import com.onegravity.sudoku.util.AppUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: its tabs, changes taking effect, restore defaults. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SudokuSettingsActivityTest {

    /** SettingsStore keeps its first preferences for the process; each test has a new app. */
    @Before
    public void freshSettings() throws Exception {
        // Both static fields are cleared before init. The names must match SettingsStore's private
        // fields exactly, or getDeclaredField throws NoSuchFieldException and every test fails in
        // setup.
        for (String name : new String[] {"prefs", "editor"}) {
            Field field = SettingsStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        SettingsStore.init(RuntimeEnvironment.getApplication());
    }

    private static SudokuSettingsActivity open() {
        // setup() runs the activity to resumed. Idling the main looper afterwards runs the tasks
        // it posted while starting, before a test looks at its views or fragments.
        SudokuSettingsActivity a = Robolectric.buildActivity(SudokuSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Selecting the tab makes the pager create that page. The tag "android:switcher:<pager
     * id>:<position>" is the one the pager adapter gives each page fragment, so the lookup finds
     * the page for that position.
     */
    private static PreferenceFragment page(SudokuSettingsActivity a, int tab) {
        TabLayout tabs = a.findViewById(R.id.tabContent);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) a.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabPager + ":" + tab);
    }

    private static void choose(PreferenceFragment page, Setting setting, String value) {
        // A key that is not on this page gives null here, and the listener call below then throws
        // a NullPointerException.
        ListPreference list = (ListPreference) page.findPreference(setting.getKey());
        // as the list dialog does: ask the change listener, then store
        if (list.getOnPreferenceChangeListener() == null || list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) list.setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting tab 2 must store "2" under SETTINGS_CURRENT_TAB. A second activity opened
     * afterwards must read it back and start its pager on that page.
     */
    @Test
    public void fourTabsAndTheChosenOneIsRemembered() {
        SudokuSettingsActivity a = open();
        assertEquals(4, ((TabLayout) a.findViewById(R.id.tabContent)).getTabCount());
        page(a, 2);
        assertEquals("2", SettingsStore.getString(Setting.SETTINGS_CURRENT_TAB));
        a = open();
        assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.tabPager)).getCurrentItem());
    }

    /**
     * INPUT_METHOD is checked only in the store. LANDSCAPE must also set the activity's requested
     * orientation at once, and must rewrite the preference title so that it ends with the chosen
     * label.
     */
    @Test
    public void inputMethodAndOrientationTakeEffect() {
        SudokuSettingsActivity a = open();
        PreferenceFragment general = page(a, 0);
        choose(general, Setting.INPUT_METHOD, HandlerType.POPUP.name());
        assertEquals(HandlerType.POPUP, SettingsStore.getEnum(Setting.INPUT_METHOD));
        choose(general, Setting.ORIENTATION, AppUtils.Orientation.LANDSCAPE.name());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue(general.findPreference(Setting.ORIENTATION.getKey()).getTitle().toString().endsWith(": Landscape"));
    }

    /**
     * The main screen is paused while dark is chosen in settings, so the change takes effect on
     * resume. Resume must then finish the main activity and start it anew.
     */
    @Test
    public void darkThemeRestartsTheMainScreenDark() {
        ActivityController<SudokuGrabAndPlayActivity> main = Robolectric.buildActivity(SudokuGrabAndPlayActivity.class).setup();
        main.pause();
        SudokuSettingsActivity a = open();
        choose(page(a, 3), Setting.LNF_THEME, "dark");
        // Choosing the dark theme also moves the gradient start colour to the setting's
        // alternative value.
        assertEquals(Setting.LNF_GRADIENT_START_COLOR.getIntAlternative(), SettingsStore.getInt(Setting.LNF_GRADIENT_START_COLOR));
        main.resume();
        assertTrue(main.get().isFinishing());
        // getNextStartedActivity gives the intent that the finishing activity launched, and the
        // restarted activity is built from it so that its theme attribute can be read.
        SudokuGrabAndPlayActivity restarted = Robolectric.buildActivity(SudokuGrabAndPlayActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        TypedArray t = restarted.obtainStyledAttributes(new int[] {R.attr.snackbarBackground});
        assertEquals(0xFF505050, t.getColor(0, 0));
        t.recycle();
    }

    /**
     * Three non-default values are stored before the activity opens. Restore is run from tab 0 and
     * confirmed with the dialog's positive button. Orientation and lefty player must return to
     * their defaults, the capture method must keep REAL_TIME, and the activity must finish.
     */
    @Test
    public void restorePutsTheTabsDefaultsBack() {
        SettingsStore.setString(Setting.ORIENTATION, "LANDSCAPE", true);
        SettingsStore.setBoolean(Setting.LEFTY_PLAYER, true, true);
        SettingsStore.setString(Setting.CAPTURE_METHOD, "REAL_TIME", true);
        SudokuSettingsActivity a = open();
        page(a, 0);
        shadowOf(a).clickMenuItem(R.id.menu_item_restore);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SENSOR", SettingsStore.getString(Setting.ORIENTATION));
        assertEquals(false, SettingsStore.getBoolean(Setting.LEFTY_PLAYER));
        assertEquals("REAL_TIME", SettingsStore.getString(Setting.CAPTURE_METHOD));
        assertTrue(a.isFinishing());
    }
}
