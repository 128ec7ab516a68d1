/*
 * Lists the galleries by their resolved titles and opens the grid of the tapped one, while the
 * base class sets the layout and toolbar from the overrides below. TITLES and GALLERIES are
 * parallel arrays, so a list position indexes both.
 */
package com.mivorio.dev629509.app653690;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the four galleries by title and opens the tapped one's grid.
 */
public class MainActivity extends MivorioActivity {
    /**
     * Must stay in step with TITLES: an entry added to one array alone makes a tap open the wrong
     * grid or index out of bounds.
     */
    private static final Class<?>[] GALLERIES = {Gallery99493.class, Gallery99600.class, Gallery99619.class, Gallery101097.class};
    private static final int[] TITLES = {R.string.Gallery99493_activity_title, R.string.Gallery99600_activity_title,
            R.string.Gallery99619_activity_title, R.string.Gallery101097_activity_title};

    @Override
    protected boolean isParentReachable() {
        // The start screen is the root, so the base class shows no Up arrow here and passes the
        // home item on to the superclass.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Start";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.start_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            // Each resource id is resolved once, so the adapter receives plain strings in TITLES
            // order.
            titles[i] = getString(TITLES[i]);
        }
        ListView galleries = findViewById(R.id.galleries);
        galleries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        galleries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens Gallery99493, whose title is the first row of the list.
                startActivity(new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
    }
}
