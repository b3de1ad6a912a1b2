package com.dradania.mypanda.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradania.mypanda.R;

/**
 * Static screen: five titles get an enlarged first letter, and one text is rendered from HTML
 * markup.
 */
public class AboutFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        // Make first letter items larger
        sizeUpFirstLetter((TextView) v.findViewById(R.id.about_protection_tv));
        // Each of these text views must hold at least one character, because the span always
        // covers index 0 to 1.
        sizeUpFirstLetter((TextView) v.findViewById(R.id.about_app_tv));
        sizeUpFirstLetter((TextView) v.findViewById(R.id.about_network_tv));
        sizeUpFirstLetter((TextView) v.findViewById(R.id.about_defense_tv));
        sizeUpFirstLetter((TextView) v.findViewById(R.id.about_assistance_tv));

        // Load and convert HTML content
        TextView about_description_tv = (TextView) v.findViewById(R.id.about_description_tv);
        // Html.fromHtml turns the markup in the string resource into styled text, so tags are
        // rendered instead of shown literally.
        about_description_tv.setText(Html.fromHtml(getString(R.string.about_description)));

        return v;
    }

    /**
     * Set the first letter size of the given text view, three times larger than the rest of the text.
     *
     * @param tv Text view to apply the size-up in
     */
    private void sizeUpFirstLetter(TextView tv) {
        SpannableString spanString = new SpannableString(tv.getText());
        // RelativeSizeSpan(3f) draws the first character at three times the view's text size, e.g.
        // 14sp text gives a 42sp initial.
        spanString.setSpan(new RelativeSizeSpan(3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spanString);
    }
}
