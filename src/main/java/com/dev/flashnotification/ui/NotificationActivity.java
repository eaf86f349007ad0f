/*
 * Shows a screen where the user picks which installed apps trigger flash notifications and sees
 * whether the needed system access is on. onCreate builds the toolbar, the ads and an
 * AppListAdapter, which starts loading apps at once; the adapter then calls onLoadComplete to swap
 * the progress bar for the list. Row clicks go through the adapter's toggle, which saves the
 * choice, and the search view sends typed text to the adapter's filter. onResume and
 * onCreateOptionsMenu re-read the access state so the list is enabled only while access is
 * granted. The status text opens the matching system settings screen.
 */
package com.dev.flashnotification.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.flashnotification.R;
import com.dev.flashnotification.common.Common;
import com.dev.flashnotification.common.FbAds;
import com.dev.flashnotification.purchase.Purchase;
import com.dev.flashnotification.purchase.SkuDetails;
import com.dev.flashnotification.ui.adapter.AppListAdapter;

import java.lang.reflect.Field;

public class NotificationActivity extends FABaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        AppListAdapter.OnEventListener {

    public static final String TAG = NotificationActivity.class.getName();
    private AppListAdapter mAppListAdapter;
    private ListView mLvApps;
    /**
     * Toggle images loaded once in onCreate and reused by onItemClick to redraw a row right after
     * a click.
     */
    private Drawable mDrawableCheckboxNormal, mDrawableCheckboxSelect;
    /**
     * Image view of the most recently clicked row; each click replaces it.
     */
    private ImageView mCheckbox;
    private SwitchCompat mSwPower;
    private TextView mAccessNotify, mDisplayStatus;
    private RelativeLayout mPowerSetting;
    private Toolbar mToolbar;
    private ProgressBar mProgressbar;
    private SearchView mSearchView;
    private FbAds mFbAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the full-screen window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_notification);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView mTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mTitle.setText(getResources().getString(R.string.notification_for_other_apps));
        setSupportActionBar(mToolbar);
        // The default title is hidden because the toolbar_title TextView set above carries the
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_navigation_back);
        mFbAds = new FbAds(this);
        mFbAds.showInterstitialAd();

        mPowerSetting= (RelativeLayout) findViewById(R.id.applist);
        mAccessNotify = (TextView) findViewById(R.id.access_notification);
        mDisplayStatus= (TextView) findViewById(R.id.display_status);

        mLvApps = (ListView) findViewById(R.id.lv_app);

        mProgressbar = (ProgressBar) findViewById(R.id.open_app_progressbar);
        // The list stays hidden behind the progress bar until the adapter reports onLoadComplete.
        mProgressbar.setVisibility(View.VISIBLE);
        mLvApps.setVisibility(View.GONE);

        mFbAds.adBanner((LinearLayout)findViewById(R.id.linear_ad_view_fragment_app));
        // The adapter constructor starts the background app load straight away.
        mAppListAdapter = new AppListAdapter(this);
        // The load's result is posted to the main thread, which is busy in onCreate until it
        // returns, so registering the listener here still catches onLoadComplete.
        mAppListAdapter.setOnEventListener(this);
        mLvApps.setAdapter(mAppListAdapter);

        mLvApps.setOnItemClickListener(this);
        mDrawableCheckboxNormal = getResources().getDrawable(R.drawable.toggle_off);
        mDrawableCheckboxSelect = getResources().getDrawable(R.drawable.toggle_on);

        // Only the status text is clickable; onClick sends the user to the settings screen that
        // grants access.
        mAccessNotify.setOnClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent,final View view, final int position,
                            long id) {
         // Separator rows fall through; only app rows can be toggled.
         AppListElement item = (AppListElement) mAppListAdapter.getItem(position);
        if (item.isApp()) {
            // toggle flips item.chosen and writes it to PrefsManager, so the drawable chosen below
            // reflects the new state. Only this row's image is set, rather than calling
            // notifyDataSetChanged and rebinding every visible row.
            mAppListAdapter.toggle(item);
            mCheckbox = (ImageView) view.findViewById(R.id.applist_item_image);
            mCheckbox.setImageDrawable(item.chosen ? mDrawableCheckboxSelect
                    : mDrawableCheckboxNormal);
        }
    }
    public void onSearch(String query) {
        Toast.makeText(getApplicationContext(),query,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.choose_app_menu, menu);
      MenuItem mi = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mi);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView
                .findViewById(R.id.search_src_text);
        // Replace the search field's cursor drawable through reflection
        try {
            // If the private TextView field is absent or inaccessible on this platform, the
            // exception is swallowed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cursor);
        } catch (Exception e) {

        }
        if (null != mSearchView) {
            // Both typing and submitting filter the list live; returning true marks the event as
            // handled, so the SearchView does not start its own search.
            SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                   mAppListAdapter.filter(s);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String p) {
                    mAppListAdapter.filter(p);
                    return true;
                }
            };
            mSearchView.setOnQueryTextListener(textChangeListener);
        }
        // Rows are enabled only while notification access is granted; the adapter reads
        // parent.isEnabled() when binding to enable or disable each label.
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled(mLvApps, Common.isAccessNotifi(getApplicationContext()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // mAdmob is inherited and may be null, so each lifecycle call checks it first.
        if (mAdmob != null) {
            mAdmob.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mFbAds is created in onCreate, so unlike mAdmob it is not null-checked.
        mFbAds.destroy();
        if (mAdmob != null) {
            mAdmob.destroy();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdmob != null) {
            mAdmob.resume();
        }
        // Access may have changed in the settings screen opened from onClick, so the list's
        // enabled state is recomputed on every resume.
        Common.getInstance(getApplicationContext()).setViewAndChildrenEnabled(mLvApps, Common.isAccessNotifi(getApplicationContext()));
        if (null != mSwPower) {
            mSwPower.setChecked(Common.isAccessNotifi(getApplicationContext()));
            if (Common.isAccessNotifi(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_flash_notifications_enabled), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.str_flash_notifications_disabled), Toast.LENGTH_SHORT).show();
            }
            Common.getInstance(getApplicationContext()).setSwitchChangeColor(mSwPower);
        }
        // Rebinding lets each row pick up the new enabled state of mLvApps.
        mAppListAdapter.notifyDataSetChanged();
        // On API 18 (JELLY_BEAN_MR2) and later the check is notification listener access; earlier
        // versions check the accessibility service instead. Both branches show ON in the primary
        // colour or OFF in red, plus the matching tap hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Common.isAppAccessNotification(getApplicationContext())) {
                mDisplayStatus.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mAccessNotify.setText(getResources().getString(R.string.tap_to_turn_off));
                mDisplayStatus.setText(getResources().getString(R.string.on));
            } else {
                mAccessNotify.setText(getResources().getString(R.string.tap_to_turn_on));
                mDisplayStatus.setBackgroundColor(getResources().getColor(R.color.red));
                mDisplayStatus.setText(getResources().getString(R.string.off));
            }
        } else {
            if (Common.isAccessibilityEnabled(getApplicationContext())) {
                mDisplayStatus.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mAccessNotify.setText(getResources().getString(R.string.tap_to_turn_off));
                mDisplayStatus.setText(getResources().getString(R.string.on));
            } else {
                mAccessNotify.setText(getResources().getString(R.string.tap_to_turn_on));
                mDisplayStatus.setBackgroundColor(getResources().getColor(R.color.red));
                mDisplayStatus.setText(getResources().getString(R.string.off));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.access_notification:
                // Uses the same version split as onResume, so the user lands on the screen that
                // grants the access onResume checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Intent it = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(it);
                } else {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void onLoadComplete() {
        // Called by the adapter after each finished load, including the reload started by an empty
        // search query.
        mProgressbar.setVisibility(View.GONE);
        mLvApps.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDirtyStateChanged(boolean dirty) {

    }

    @Override
    public void onShowAds() {

    }

    @Override
    public void onHideAds() {

    }

    /**
     * The billing callbacks from here on do nothing on this screen.
     */
    @Override
    public void onBillingUnavailable() {

    }

    @Override
    public void onSkuDetails(SkuDetails details) {

    }

    @Override
    public void onSkuConsumed() {

    }

    @Override
    public void onFailedToConsumeSku() {

    }

    @Override
    public void onPurchaseSuccessful(Purchase purchase) {

    }

    @Override
    public void onPurchaseBadResult(int responseCode, Intent data) {

    }

    @Override
    public void onPurchaseBadResponse(Intent data) {

    }

    @Override
    public void onPurchaseInvalidPayload(Purchase purchase, String sku, String extraData) {

    }
}
