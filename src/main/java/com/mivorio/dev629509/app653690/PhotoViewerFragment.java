package com.mivorio.dev629509.app653690;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a viewer: the photo, with its title and caption in a panel that can be hidden.
 * A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "caption_visible";

    private CaptionLoader loader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, CaptionLoader loader) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) page.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = page.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = page.findViewById(R.id.photo);
        getActivity().registerForContextMenu(photo);
        // A page restored by the pager after the activity was recreated has no loader handed in.
        if (loader == null) {
            loader = CaptionLoader.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        photo.setTag(assetPath);
        BitmapDrawable cached = loader.loadDrawable(assetPath, new ThumbnailTarget(photo, assetPath));
        if (cached != null) {
            photo.setImageDrawable(cached);
            photo.setTag(null);
        }
        return page;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is set. The state is kept in the
     * arguments, so a page whose view is not made yet, or is made again, follows it.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionPanel != null) {
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate) {
                AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                captionPanel.startAnimation(fade);
            }
        }
    }
}
