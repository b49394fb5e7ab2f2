/*
 * Supplies the four tabs of the marks-entry pager: question paper, answer sheet, marks entry and
 * submitted answers. TAB_TITLES holds the tab titles as string resources. getCount returns that
 * array's length, so the title order and the position branches in getItem must stay aligned.
 */
package net.selsavan.eisdigital.assignment.act.marksentry.ui;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.selsavan.eisdigital.R;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * The array order fixes tab positions 0 to 3; adding an entry adds a tab, which getItem would
     * fill with a SubmittedAnswersFragment.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{
            R.string.tab_ques_paper,
            R.string.tab_ans_sheet,
            R.string.tab_marks_entry,
            R.string.tab_submitted_answers
    };
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment;
        if (position == 0) {
            fragment = QuestionPaperFragment.newInstance();
        } else if (position == 1) {
            fragment = StandardAnswerFragment.newInstance();
        } else if (position == 2) {
            // No page is given for the marks-entry tab; an empty page keeps the pager from failing.
            fragment = new Fragment();
        } else {
            // Every position other than 0, 1 or 2 falls here; with four titles that is only
            // position 3.
            fragment = SubmittedAnswersFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the array bounds throws ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
