/*
 * Walks through the app's screens: the first start's slide show, which ends in a start button that
 * opens the map, and the side menu's presentation, training tips and about page. The first test
 * depends on state the first run leaves behind. A second RootActivity built right after it stays
 * open, while the first one finished at once.
 */
package com.dradania.mypanda.activities;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dradania.mypanda.AppTestCase;
import com.dradania.mypanda.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestCase {
    @Test
    public void theFirstStartShowsTheSlidesThenTheStartPageWhichOpensTheMap() {
        RootActivity first = Robolectric.buildActivity(RootActivity.class).setup().get();
        // On a first start RootActivity finishes itself and starts the presentation, whose intent
        // is fed to the PresentationActivity built next.
        assertTrue(first.isFinishing());
        Intent presentationIntent = shadowOf(first).getNextStartedActivity();
        PresentationActivity presentation = Robolectric.buildActivity(PresentationActivity.class, presentationIntent).setup().get();
        ViewPager pager = (ViewPager) presentation.findViewById(R.id.pager_view_pager);
        // Six slides here, against five from the side menu below; the last one, at index 5, holds
        // the start button.
        assertEquals(6, pager.getAdapter().getCount());
        // false skips the smooth scroll, so the pager lands on the last page at once.
        pager.setCurrentItem(5, false);
        idle();
        presentation.findViewById(R.id.presentation_start_button).performClick();
        assertEquals(RootActivity.class.getName(), shadowOf(presentation).getNextStartedActivity().getComponent().getClassName());
        // The start button hands over to RootActivity and closes the slides, so back does not
        // return to them.
        assertTrue(presentation.isFinishing());

        // A later start opens the map at once
        RootActivity later = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertFalse(later.isFinishing());
    }

    @Test
    public void theSideMenuShowsThePresentationTheTrainingAndAbout() {
        RootActivity activity = startRootActivity(false);
        tapItem(activity, R.id.root_side_menu, R.string.side_menu_presentation);
        // The side menu's presentation opens in RootActivity's own pager, one page shorter than
        // the first-start show.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager_view_pager)).getAdapter().getCount());

        tapItem(activity, R.id.root_side_menu, R.string.side_menu_training);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_view_pager);
        PagerAdapter pages = pager.getAdapter();
        int[] tips = {R.string.training_do_not_expose, R.string.training_call_police, R.string.training_reach_police, R.string.training_provide_address,
                R.string.training_number_vehicles, R.string.training_describe_physical_characteristics, R.string.training_specify_number_injured, R.string.training_follow_instructions};
        // There is one page per tip, in this order. instantiateItem gives each page's TextView, so
        // its text can be compared with the string resource.
        assertEquals(tips.length, pages.getCount());
        for (int i = 0; i < tips.length; i++) {
            assertEquals(activity.getString(tips[i]), ((TextView) pages.instantiateItem(pager, i)).getText().toString());
        }

        tapItem(activity, R.id.root_side_menu, R.string.side_menu_about);
        Spanned app = (Spanned) ((TextView) activity.findViewById(R.id.about_app_tv)).getText();
        // The RelativeSizeSpan found at the start ends at index 1, so only the first character of
        // the app name is resized.
        assertEquals(1, app.getSpanEnd(app.getSpans(0, 1, RelativeSizeSpan.class)[0]));
        Spanned description = (Spanned) ((TextView) activity.findViewById(R.id.about_description_tv)).getText();
        // No '<' left means the description's markup was parsed into spans rather than shown as
        // text. Exactly one StyleSpan touches its first seven characters.
        assertFalse(description.toString().contains("<"));
        assertEquals(1, description.getSpans(0, 7, StyleSpan.class).length);
    }
}
