package com.mivorio.dev629509.app653690;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager. The viewers clear currentPageView whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View currentPageView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
