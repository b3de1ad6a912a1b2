package com.dradania.mypanda.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradania.mypanda.R;
import com.dradania.mypanda.utils.ResizeViewAnimation;

/**
 * Container for the contextual menu. It swaps its inner content fragment and resizes the content
 * box to fit each one.
 */
public class ContextualMenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Each show call multiplies the height by a scale, and the matching hide call applies its
     * inverse. Show and hide must be called in pairs, or the height drifts.
     */
    private static final double VIEW_DANGER_GRID_HEIGHT_SCALE = 1.3;
    private static final double VIEW_ROUTING_MODALITIES_GRID_HEIGHT_SCALE = 0.6;

    private RelativeLayout mContainerContent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contextual_menu, container, false);

        // Attach listener to background
        View bg = v.findViewById(R.id.contextual_menu_bg_view);
        // Tapping the dimmed background closes the whole menu.
        bg.setOnClickListener(this);

        // Make the menu content consume clicks so that clicking on it does not close the menu
        mContainerContent = (RelativeLayout) v.findViewById(R.id.contextual_menu_container_content);
        // setOnClickListener, even with null, makes the view clickable, so taps on the content are
        // consumed and do not reach the background.
        mContainerContent.setOnClickListener(null);

        // Attach the listener to the cancel button
        Button cancel_btn = (Button) v.findViewById(R.id.contextual_menu_cancel_button);
        cancel_btn.setOnClickListener(this);

        return v;
    }

    public void dismiss() {
        // Pops the top back-stack entry. The content replacements below are never added to the
        // back stack, so this closes the menu as a whole.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void showDangerItems() {
        // Change the height of the menu
        changeContainerHeight(VIEW_DANGER_GRID_HEIGHT_SCALE);

        // Replace the current fragment by the one which displays danger items
        ContextualMenuDangerContentFragment menuDangerContentFragment = new ContextualMenuDangerContentFragment();
        FragmentTransaction trx = getActivity().getSupportFragmentManager().beginTransaction();
        // Not added to the back stack. Back from the danger grid is handled by that fragment's own
        // key listener.
        trx.replace(R.id.contextual_menu_content_fg, menuDangerContentFragment);
        trx.commit();
    }

    public void hideDangerItems() {
        // Restore the default height of the menu by applying the inverse scale
        changeContainerHeight(1/VIEW_DANGER_GRID_HEIGHT_SCALE);

        // Replace the current fragment by the main menu one
        ContextualMenuMainContentFragment menuMainContentFragment = new ContextualMenuMainContentFragment();
        FragmentTransaction trx = getActivity().getSupportFragmentManager().beginTransaction();
        trx.replace(R.id.contextual_menu_content_fg, menuMainContentFragment);
        trx.commit();
    }

    public void showRoutingModalities() {
        // Change the height of the menu
        changeContainerHeight(VIEW_ROUTING_MODALITIES_GRID_HEIGHT_SCALE);

        // Replace the current fragment by the one which displays routing modalities
        ContextualMenuRoutingModalityFragment menuRoutingModalityFragment = new ContextualMenuRoutingModalityFragment();
        FragmentTransaction trx = getActivity().getSupportFragmentManager().beginTransaction();
        trx.replace(R.id.contextual_menu_content_fg, menuRoutingModalityFragment);
        trx.commit();
    }

    public void hideRoutingModalities() {
        // Restore the default height of the menu by applying the inverse scale
        changeContainerHeight(1/VIEW_ROUTING_MODALITIES_GRID_HEIGHT_SCALE);

        // Replace the current fragment by the main menu one
        ContextualMenuMainContentFragment menuMainContentFragment = new ContextualMenuMainContentFragment();
        FragmentTransaction trx = getActivity().getSupportFragmentManager().beginTransaction();
        trx.replace(R.id.contextual_menu_content_fg, menuMainContentFragment);
        trx.commit();
    }

    /**
     * Scales the current layout height of the content box. It must be called after onCreateView,
     * because it needs mContainerContent.
     */
    public void changeContainerHeight(double heightScale) {
        ConstraintLayout.LayoutParams containerLayoutParams = (ConstraintLayout.LayoutParams) mContainerContent.getLayoutParams();

        // Create animation to reach the wanted height
        ResizeViewAnimation resizeAnimation = new ResizeViewAnimation(mContainerContent, (int)Math.round(containerLayoutParams.height * heightScale), containerLayoutParams.height);
        // A zero duration applies the new height at once instead of animating it.
        resizeAnimation.setDuration(0);
        mContainerContent.startAnimation(resizeAnimation);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
