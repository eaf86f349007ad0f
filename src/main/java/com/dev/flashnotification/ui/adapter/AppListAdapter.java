/*
 * Supplies the app list for the flash-notification picker. A background AsyncTask gathers launcher
 * apps and some substring-matched installed packages into AppListElement entries and restores each
 * one's chosen flag from PrefsManager; on the main thread the result is published and sorted, and
 * onLoadComplete is called. getView binds two row layouts, app rows and separator rows, and loads
 * each app icon with its own AsyncTask. toggle flips an app's chosen flag and saves it at once,
 * while filter narrows the shown list by label or, for an empty query, clears it and reloads
 * everything.
 */
package com.dev.flashnotification.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.flashnotification.R;
import com.dev.flashnotification.common.PrefsManager;
import com.dev.flashnotification.ui.AppListElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final PackageManager mPackageManager;
    /**
     * Collects the latest load's elements; filter clears it before a reload so entries do not pile
     * up across loads.
     */
    private final Set<AppListElement> mInitialItems;
    /**
     * Rows the ListView shows, in order; each load replaces it with a new list object, so a
     * reference taken from getAllItems can go stale.
     */
    private List<AppListElement> mItems;
    /**
     * Last dirty value reported, so the listener only hears about changes.
     */
    private boolean mDirtyState;
    public OnEventListener mListener;

    public AppListAdapter(Context context) {
        super();
        mContext = context;
        mInflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPackageManager = context.getPackageManager();
        mInitialItems = new HashSet<AppListElement>();
        mItems = new ArrayList<AppListElement>();
        mUnfilteredItems= new ArrayList<AppListElement>();
        // Loading begins inside the constructor, so the listener must be set before control
        // returns to the main looper if it is to receive onLoadComplete.
        new LoaderClass().execute();
    }
    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }
    /**
     * Runs on the LoaderClass background thread and fills a set of its own. onPostExecute puts it
     * into mItems and mUnfilteredItems on the main thread, where the UI is told.
     */
    Set<AppListElement> loadAppsIntoList() {
        Set<AppListElement> loaded = new HashSet<AppListElement>();
        addImportantAndSystemApps(loaded);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> ris = mPackageManager.queryIntentActivities(i, 0);
        for (ResolveInfo ri : ris) {
            // The app's own launcher entry is left out.
            if (mContext.getPackageName().equals(ri.activityInfo.packageName)) {
                continue;
            }
            AppListElement ah = new AppListElement(
                    ri.loadLabel(mPackageManager).toString(),
                    ri.activityInfo,
                    1);
            loaded.add(ah);
        }
        // The chosen state is restored by package name from preferences, so toggles survive a
        // reload.
        Set<String> chosenApps =  PrefsManager.getInstance().getChosenApps();
        for (AppListElement ah : loaded) {
            // Apps missing from the saved set come back unchosen.
            ah.chosen = chosenApps.contains(ah.packageName);
        }
        return loaded;
    }

    private void
    addImportantAndSystemApps(Collection<AppListElement> apps) {
        final List<String> IMPORTANT_APPS = Arrays.asList(
                "com.android.vending",
                "com.android.settings");
        final List<String> SYSTEM_APPS = Arrays.asList(
                "com.android.dialer");

        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> pkgs = pm.getInstalledApplications(0);
        boolean haveSystem = false;
        // Packages are matched by substring, so any package whose name contains, say, "viber" is
        // added with value 6, once for each pattern it matches.
        for (ApplicationInfo pi : pkgs) {

            if (pi.packageName.contains("facebook.katana")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("twitter")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("zalo")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("viber")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("naver.line")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("com.skype.raider")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("whatsapp")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("com.kakao.talk")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("com.instagram.android")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            if (pi.packageName.contains("com.supercell.clashofclans")){
                apps.add(new AppListElement(pi.loadLabel(pm).toString(),
                        pi,
                        6));
                haveSystem = true;
            }
            // This header element, and the one below once any match has been seen, are added on
            // every pass of the loop; how many copies remain depends on how AppListElement's
            // equality behaves in the receiving set.
            apps.add(new AppListElement(
                    mContext.getString(R.string.applist_tit_apps),
                    3));

            if (haveSystem) {
                apps.add(new AppListElement(mContext.getString(R.string.applist_tit_important),
                        7));
            }
        }
    }

    /**
     * Uses AppListElement's natural order; a freshly sorted list is not dirty by definition, so
     * false is reported.
     */
    public void sort() {
        Collections.sort(mItems);
        notifyDataSetChanged();
        notifyDirtyStateChanged(false);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    public List<AppListElement> getAllItems() {
        return mItems;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the range returned by getItemViewType (0 for apps, 1 for separators), so the
        // ListView hands each layout only its own recycled views.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isApp() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position).isApp() ?
                createAppViewFromResource(position, convertView, parent)
                : createSeparatorViewFromResource(position, convertView, parent);
    }

    private View createSeparatorViewFromResource(int position, View convertView,
                                                 ViewGroup parent) {
        AppListElement ah = mItems.get(position);
        View view = convertView;
        if (view == null) {
            // Recycling by view type means a non-null convertView here already uses the separator
            // layout.
            view = mInflater.inflate(R.layout.item_applist_icategory, parent, false);
        }
        TextView tv = (TextView) view.findViewById(R.id.listName);
        tv.setText(ah.title);
        return view;
    }

    private View createAppViewFromResource(int position, View convertView,
                                           ViewGroup parent) {
        AppListElement ah = mItems.get(position);
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_applist_app, parent, false);
        }
        ImageView checkbox = (ImageView) view.findViewById(R.id.applist_item_image);
        // Both toggle drawables are fetched on every bind, and the chosen flag picks one of them.
        Drawable drawable_checkbox_normal= mContext.getResources().getDrawable(R.drawable.toggle_off);
        Drawable drawable_checkbox_select = mContext.getResources().getDrawable(R.drawable.toggle_on);
        checkbox.setImageDrawable(ah.chosen ? drawable_checkbox_select : drawable_checkbox_normal);
        TextView name = (TextView) view.findViewById(R.id.listName);
        name.setText(ah.getLabel(mPackageManager));
        // Labels follow the ListView's enabled state, which NotificationActivity sets from the
        // notification access check.
        if(!parent.isEnabled()){
            name.setEnabled(false);
        }else {
            name.setEnabled(true);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.listIcon);
        // The icon is loaded off the main thread each time a row is bound. The tag marks the
        // element this row shows now, so an earlier binding's late icon is dropped.
        icon.setTag(ah);
        new LoadImage(icon,ah).execute("");
        return view;
    }

    private void notifyDirtyStateChanged(boolean dirty) {
        // Fires only on a change; mDirtyState starts false, so the sort after the first load
        // reports nothing.
        if (mDirtyState != dirty) {
            mDirtyState = dirty;
            if (mListener != null) {
                mListener.onDirtyStateChanged(dirty);
            }
        }
    }

    public void toggle(AppListElement item) {
        if (item.isApp()) {
            item.chosen = !item.chosen;
            setChosen(item.chosen, item.packageName);
        }
        // Dirty means mItems is no longer in sorted order: a sorted copy is compared against the
        // current list with List.equals.
        List<AppListElement> list = new ArrayList<AppListElement>(mItems);
        Collections.sort(list);
        notifyDirtyStateChanged(!list.equals(mItems));
    }

    /**
     * Writes each named package's flag to PrefsManager; called with no names, it does nothing.
     */
    void setChosen(boolean chosen, String... packageNames) {
        for (String packageName : packageNames) {
            if (chosen) {
                PrefsManager.getInstance().putApp(packageName,true);
            } else {
                PrefsManager.getInstance().putApp(packageName,false);
            }
        }
    }
    private void setBackgroundCompat(View v, Drawable bg) {
        v.setBackground(bg);
    }
    public interface OnEventListener {

        public void onLoadComplete();

        public void onDirtyStateChanged(boolean dirty);
    }
    /**
     * doInBackground runs off the main thread and onPostExecute on it, so mItems and
     * mUnfilteredItems are only changed on the main thread.
     */
    private class LoaderClass extends AsyncTask<Void, Void, Set<AppListElement>> {
        @Override
        protected Set<AppListElement> doInBackground(Void... params) {
            return loadAppsIntoList();
        }
        @Override
        protected void onPostExecute(Set<AppListElement> result) {
            mInitialItems.addAll(result);
            // HashSet iteration order is undefined. The order is only fixed by sort() below.
            mItems = new ArrayList<AppListElement>(mInitialItems);
            // mUnfilteredItems is copied before sort(), so it keeps the set's iteration order, and
            // filter results come out in that order rather than sorted.
            mUnfilteredItems.clear();
            mUnfilteredItems.addAll(mItems);
            sort();
            if (mListener != null) {
                mListener.onLoadComplete();
            }

        }
    }
    class LoadImage extends AsyncTask<Object, Void, Drawable> {
        private Drawable bg;
        private ImageView imv;
        private AppListElement ah;
        public LoadImage(ImageView imv,AppListElement ah) {
            this.imv=imv;
            this.ah=ah;
        }
        @Override
        protected Drawable doInBackground(Object... arg0) {
            bg=null;
            // The icon lookup goes through PackageManager off the main thread, one task per row
            // binding.
            bg=ah.getIcon(mPackageManager);
             return bg;

        }
        @Override
        protected void onPostExecute(Drawable result) {
            // Reads the field rather than result; both hold the same value. A null icon hides the
            // ImageView, and a recycled row shows it again for the next icon.
            if (imv.getTag() != ah) {
                return;
            }
            if (bg == null) {
                imv.setVisibility(View.GONE);
            } else {
                imv.setVisibility(View.VISIBLE);
                setBackgroundCompat(imv, bg);
            }
        }

    }
    /**
     * Full result of the last load; filter reads it, and only LoaderClass rewrites it.
     */
    ArrayList<AppListElement> mUnfilteredItems;
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // mItems and mUnfilteredItems are separate lists, so clearing mItems leaves the filter
        // source intact.
        mItems.clear();
        mInitialItems.clear();
        // An empty query shows an empty list until the reload's onPostExecute refills mItems,
        // re-sorts it and calls onLoadComplete again.
        if (charText.length() == 0) {
            new LoaderClass().execute();
        }
        else
        {
            for (AppListElement wp : mUnfilteredItems)
            {
                // Matching is a case-insensitive substring test: the query "WHA" lowercases to
                // "wha" and keeps a label such as "WhatsApp".
                if (wp.getLabel(mPackageManager).toLowerCase(Locale.getDefault()).contains(charText)) {
                    mItems.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
