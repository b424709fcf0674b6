/*
 * Inflates the launcher screen layout and fills it with a background color resource and an image
 * resource. Both come from the optional "bgColor" and "image" arguments, and the screen1 resources
 * are used for any key that is absent or when there are no arguments.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branevex.whizlib.R;

/**
 * Shows a startup screen with a configurable background color and image.
 */
public class StartupScreenFragment extends Fragment {

    private ImageView screenImage;
    private LinearLayout screenContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // choose the image we want to show, and the background
        Bundle args = getArguments();
        int bgColor = R.color.screen1_bg;
        int imgId = R.drawable.screen1;

        if (args != null && args.containsKey("bgColor")) {
            // The argument must be a color resource id rather than a color value, because it is
            // resolved through getResources().getColor below.
            bgColor = args.getInt("bgColor");
        }

        if (args != null && args.containsKey("image")) {
            imgId = args.getInt("image");
        }

        // setup the controls
        View v = inflater.inflate(R.layout.launcher_screen1, container, false);
        screenContainer = (LinearLayout) v.findViewById(R.id.screen_container);
        screenContainer.setBackgroundColor(getResources().getColor(bgColor));
        screenImage = (ImageView) v.findViewById(R.id.screen);
        screenImage.setImageResource(imgId);

        return v;
    }
}
