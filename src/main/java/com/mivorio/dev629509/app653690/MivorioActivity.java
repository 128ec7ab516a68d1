package com.mivorio.dev629509.app653690;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the screen's layout, makes the layout's toolbar the action bar, and
 * offers Up when the parent screen is reachable. Up leads from a detail screen (GalleryN_Content)
 * back to its grid (GalleryN), and from any other screen to the first class named by
 * getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            String parent = isDetailActivity()
                    ? getClass().getName().replaceFirst("_Content$", "")
                    : getParentClassNamesArray()[0];
            Intent intent = new Intent().setClassName(this, parent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether an activity runs under the app theme of the given name.
     */
    public static class ThemeHelper {
        public boolean isThemeActive(Activity activity, String themeName) {
            try {
                int theme = activity.getPackageManager()
                        .getActivityInfo(new ComponentName(activity, activity.getClass()), 0)
                        .getThemeResource();
                return theme != 0 && themeName.equals(activity.getResources().getResourceEntryName(theme));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
