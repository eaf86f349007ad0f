package com.dev.flashnotification.ui;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One row of the app chooser: an app (ActivityInfo or ApplicationInfo) or a heading. Rows sort by
 * priority, highest first, then by label ignoring case. Two app rows of the same package are
 * equal, and so are two headings of the same title, so a HashSet keeps the first one added.
 */
public class AppListElement implements Comparable<AppListElement> {
    public boolean chosen;
    public final String packageName;
    public final String title;
    private final PackageItemInfo mInfo;
    private final int mPriority;

    public AppListElement(String label, PackageItemInfo info, int priority) {
        title = label;
        mInfo = info;
        packageName = info.packageName;
        mPriority = priority;
    }

    public AppListElement(String title, int priority) {
        this.title = title;
        mInfo = null;
        packageName = null;
        mPriority = priority;
    }

    public boolean isApp() {
        return mInfo != null;
    }

    public String getLabel(PackageManager pm) {
        return title;
    }

    public Drawable getIcon(PackageManager pm) {
        return isApp() ? mInfo.loadIcon(pm) : null;
    }

    @Override
    public int compareTo(AppListElement other) {
        if (mPriority != other.mPriority) {
            return other.mPriority - mPriority;
        }
        return title.compareToIgnoreCase(other.title);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppListElement)) {
            return false;
        }
        AppListElement other = (AppListElement) o;
        return isApp() == other.isApp()
                && (isApp() ? packageName.equals(other.packageName) : title.equals(other.title));
    }

    @Override
    public int hashCode() {
        return isApp() ? packageName.hashCode() : title.hashCode();
    }
}
