/*
 * Shows a help screen with an expandable list of frequently asked questions, a button that opens
 * an email app addressed to the contact address, a close button, and an underlined link that opens
 * the terms of service as a modal. An inner adapter fills the list from the question and answer
 * string arrays by matching index, so each question has exactly one answer row beneath it.
 * Closing, by button or back key, goes to the settings screen.
 */
package com.solvavex.solitaire.ui.modals;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvavex.solitaire.R;

public class FaqFragment extends AnalyticsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ExpandableListView lst = (ExpandableListView) findViewById(R.id.lstFaq);
        // A transparent child divider keeps any visible line from appearing between a question and
        // its answer.
        lst.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        lst.setAdapter(new FaqAdapter());

        findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Uri.encode escapes the address string so the mailto URI stays well formed
                // whatever characters it holds.
                intent.setData(Uri.parse("mailto:" + Uri.encode(getString(R.string.contact_email))));
                // ACTION_SENDTO with a mailto URI offers only email apps; if none is installed,
                // startActivity throws ActivityNotFoundException, which is caught and ignored here.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No email app is installed; nothing to open.
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnTerms = view.findViewById(R.id.btnTerms);
        // Wrapping the button's existing label in an underline span, from 0 to its full length,
        // keeps the text from resources while making it look like a link.
        SpannableString content = new SpannableString(btnTerms.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnTerms.setText(content);
        findViewById(R.id.btnTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTerms();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        getNavManager().showSettings();
        return true;
    }

    @Override
    public String getScreenName() {
        return "FAQ";
    }

    public void showTerms() {
        getNavManager().showModalFragment(new TosDialogFragment());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_faq;
    }

    /**
     * Builds a fresh TextView for every row and does not reuse convertView. Groups are the
     * questions and the single child of each group is the answer at the same index, so faq_answers
     * must hold at least as many entries as faq_questions or getChildView throws when that group
     * is expanded.
     */
    private class FaqAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // The count is read from resources on every call; an empty array gives an empty list.
            return getResources().getStringArray(R.array.faq_questions).length;
        }

        @Override
        public int getChildrenCount(int gPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int gPosition) {
            return null;
        }

        @Override
        public Object getChild(int gPosition, int cPosition) {
            return null;
        }

        @Override
        public long getGroupId(int gPosition) {
            return gPosition;
        }

        @Override
        public long getChildId(int gPosition, int cPosition) {
            return cPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int gPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView txt = new TextView(getActivity());
            // The row height is 48 dp converted to pixels for the screen density, for example 96
            // px at a density of 2.0; the cast drops any fraction.
            txt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())));
            txt.setGravity(Gravity.CENTER_VERTICAL);
            // Only the left edge is padded, by 32 dp, to indent the question text.
            txt.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()), 0, 0, 0);
            txt.setTypeface(null, Typeface.BOLD);
            // setTextSize with a bare number uses scaled pixels, so the size follows the user's
            // font scale setting.
            txt.setTextSize(15);
            txt.setText(getResources().getStringArray(R.array.faq_questions)[gPosition]);
            return txt;
        }

        @Override
        public View getChildView(int gPosition, int chPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView txt = new TextView(getActivity());
            txt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            txt.setPadding(padding, padding, padding, padding);
            txt.setTextColor(Color.DKGRAY);
            txt.setTextSize(14);
            txt.setText(getResources().getStringArray(R.array.faq_answers)[gPosition]);
            return txt;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
