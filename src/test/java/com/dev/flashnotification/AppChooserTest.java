/*
 * Drives the app chooser screen under Robolectric. Before each test three apps are installed, each
 * with an application label and a launcher activity, and the chooser is opened from the settings
 * screen's row. The tests then check its rows, toggles, search and access header. AsyncTask work
 * goes to a paused executor that settle() drains by hand, so a test can look at the screen both
 * before and after loading ends. The last two tests check AppListElement's order and equality
 * without any screen.
 */
package com.dev.flashnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.ui.AppListElement;
import com.dev.flashnotification.ui.MainActivity;
import com.dev.flashnotification.ui.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppChooserTest extends TestSupport {
    /**
     * Holds every task given to it until runAll is called; installApps hands it to
     * ShadowPausedAsyncTask, so background loading waits for settle() instead of running at once.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private NotificationActivity activity;
    private ListView list;

    @Before
    public void installApps() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        install("com.whatsapp", "WhatsApp");
        install("com.google.android.gm", "Gmail");
        install("org.example.maps", "Maps");
    }

    /**
     * Registers each package twice over: as an application with a label, and with a MAIN/LAUNCHER
     * activity named after the package plus ".Main", e.g. com.whatsapp.Main, so every app has two
     * kinds of info behind it.
     */
    private static void install(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        // addActivityIfNotPresent returns the activity's info, so the launcher activity carries
        // the same label as the application.
        packages.addActivityIfNotPresent(launcher).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /** Opens the chooser from the settings screen's row, as a person does. */
    private ActivityController<NotificationActivity> openChooser() {
        // The tap only asks for an activity to start; the shadow records that intent and the
        // chooser is built from it here. The access test grants nothing, so there the recorded
        // intent is the listener-settings one, and the chooser is still built from it.
        launch().get().findViewById(R.id.rl_notification_apps).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NotificationActivity> controller =
                Robolectric.buildActivity(NotificationActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.lv_app);
        return controller;
    }

    /** Lets the adapter's background loading and the main looper run until both are idle. */
    private void settle() {
        // One pass is not enough, because a result handled on the main looper can queue more
        // background work; the loop runs until the executor is empty.
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /**
     * Reads the adapter rather than the ListView's children, so rows scrolled out of view count
     * too, and the data is what the adapter holds at this moment.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AppListElement) list.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private View row(String title) {
        int position = titles().indexOf(title);
        // Letting the looper run 100 ms lets the list lay out its rows before settle drains any
        // loading that this started. The child index subtracts the first visible position because
        // ListView keeps views only for rows on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tapRow(String title) {
        int position = titles().indexOf(title);
        list.performItemClick(row(title), position, 0);
    }

    /**
     * The toggle's state shows only through its image; getCreatedFromResId gives the drawable
     * resource it was loaded from, such as R.drawable.toggle_on after a tap.
     */
    private static int toggleOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.applist_item_image)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void opensWithSpinnerThenSortedListOfEachAppOnce() {
        grantNotificationAccess();
        openChooser();
        // Nothing in the background has run yet, so the spinner shows and the list stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_app_progressbar).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.open_app_progressbar).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Order follows AppListElement.compareTo, higher priority first and then label, so Gmail
        // and Maps follow the Apps heading alphabetically. Each app appears once, although install
        // gives it both an application and a launcher activity.
        assertEquals(Arrays.asList("Important", "WhatsApp", "Apps", "Gmail", "Maps"), titles());
        assertTrue(list.isEnabled());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Notification for other apps",
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(toolbar.getNavigationIcon());
        // The up arrow leads to the manifest's parent (Robolectric's host does not carry it out).
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(),
                activity.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void tappingAppFlipsToggleAndStoresChoice() {
        grantNotificationAccess();
        openChooser();
        settle();
        assertEquals(R.drawable.toggle_off, toggleOf(row("Gmail")));
        tapRow("Gmail");
        assertEquals(R.drawable.toggle_on, toggleOf(row("Gmail")));
        assertTrue(PrefsManager.getInstance().getChosenApps().contains("com.google.android.gm"));
        // A heading row can be tapped too, but it must leave the stored set as it was; the set is
        // taken before the tap and compared after it.
        Set<String> stored = PrefsManager.getInstance().getChosenApps();
        tapRow("Apps");
        assertEquals(stored, PrefsManager.getInstance().getChosenApps());

        // A new chooser reads the choice back from storage, so this checks that it outlived the
        // first screen; a second tap then removes it.
        openChooser();
        settle();
        assertEquals(R.drawable.toggle_on, toggleOf(row("Gmail")));
        tapRow("Gmail");
        assertEquals(R.drawable.toggle_off, toggleOf(row("Gmail")));
        assertFalse(PrefsManager.getInstance().getChosenApps().contains("com.google.android.gm"));
    }

    @Test
    public void searchFiltersByLabelAndEmptyQueryReloads() {
        grantNotificationAccess();
        openChooser();
        settle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Matching ignores case: "MA" is found in Gmail and Maps but not in WhatsApp, and the
        // headings drop out. The filtered rows are there without settle and are compared as a set,
        // because their order is not at issue.
        search.setQuery("MA", false);
        assertEquals(new HashSet<>(Arrays.asList("Gmail", "Maps")), new HashSet<>(titles()));
        search.setQuery("", false);
        // The reload's background half leaves the shown list alone; only its result changes it.
        background.runAll();
        // ListView keeps its own item count, updated when the adapter reports a change; equal
        // counts show that the adapter has not swapped its data without telling the list.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        settle();
        assertEquals(Arrays.asList("Important", "WhatsApp", "Apps", "Gmail", "Maps"), titles());
    }

    @Test
    public void accessHeaderShowsStatusAndOpensListenerSettings() {
        ActivityController<NotificationActivity> controller = openChooser();
        settle();
        TextView status = activity.findViewById(R.id.display_status);
        TextView access = activity.findViewById(R.id.access_notification);
        // No access is granted in this test, so the header reads OFF on red, its text offers to
        // turn access on, and the list cannot be used.
        assertEquals("OFF", status.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), ((ColorDrawable) status.getBackground()).getColor());
        assertEquals("Notification access: tap to turn on", access.getText().toString());
        assertFalse(list.isEnabled());

        access.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        grantNotificationAccess();
        // Pausing and resuming makes the screen check access again, so it now reads ON on the
        // primary colour and the list becomes usable.
        controller.pause().resume();
        assertEquals("ON", status.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) status.getBackground()).getColor());
        assertEquals("Notification access: tap to turn off", access.getText().toString());
        assertTrue(list.isEnabled());
    }

    @Test
    public void elementsOrderByPriorityThenLabelIgnoringCase() {
        // Priorities 7, 6, 3 and 1 decide first, whatever the starting order. Within priority 1
        // labels compare ignoring case, giving alpha, Beta, zeta; a case-sensitive compare would
        // put Beta first, since capitals sort before lower case.
        List<AppListElement> elements = new ArrayList<>(Arrays.asList(
                app("zeta", "org.z", 1), new AppListElement("Apps", 3), app("alpha", "org.a", 1),
                new AppListElement("Important", 7), app("WhatsApp", "com.whatsapp", 6), app("Beta", "org.b", 1)));
        Collections.sort(elements);
        List<String> titles = new ArrayList<>();
        for (AppListElement element : elements) {
            titles.add(element.title);
        }
        assertEquals(Arrays.asList("Important", "WhatsApp", "Apps", "alpha", "Beta", "zeta"), titles);
    }

    @Test
    public void elementsAreEqualPerAppAndPerHeading() {
        // An ApplicationInfo row and an ActivityInfo row of the same package, with priorities 6
        // and 1, are equal and hash alike, so the HashSet keeps the one added first.
        AppListElement important = app("WhatsApp", "com.whatsapp", 6);
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = "com.whatsapp";
        Set<AppListElement> set = new HashSet<>();
        set.add(important);
        set.add(new AppListElement("WhatsApp", launcher, 1));
        set.add(new AppListElement("Apps", 3));
        set.add(new AppListElement("Apps", 3));
        assertEquals(2, set.size());
        assertTrue(set.contains(important));
        for (AppListElement element : set) {
            if (element.isApp()) {
                assertTrue(element == important);
            }
        }
        // Headings with different titles differ, a heading never equals an app row even with the
        // same title and priority, and app rows with the same label but different packages differ.
        assertNotEquals(new AppListElement("Apps", 3), new AppListElement("Important", 7));
        assertNotEquals(new AppListElement("Apps", 3), app("Apps", "org.apps", 3));
        assertNotEquals(app("Mail", "org.a", 1), app("Mail", "org.b", 1));
    }

    private static AppListElement app(String label, String packageName, int priority) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        return new AppListElement(label, info, priority);
    }
}
