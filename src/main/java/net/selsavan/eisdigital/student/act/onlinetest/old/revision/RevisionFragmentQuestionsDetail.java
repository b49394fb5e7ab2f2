/*
 * Fragment that holds the grid of question buttons for revision: the caller inflates each button
 * and hands it to addQuestionButtons, which works only after onCreateView has bound the grid.
 */
package net.selsavan.eisdigital.student.act.onlinetest.old.revision;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.UtilityService;

public class RevisionFragmentQuestionsDetail extends Fragment {

	GridLayout glQuesButtons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View view = inflater.inflate(
				R.layout.revision_fragment_questions_detail, container, false);

		glQuesButtons = (GridLayout) view.findViewById(R.id.glQuesButtons);

		UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());

		return view;
	}

	/**
	 * Precondition: the view must already be created, since glQuesButtons stays null until
	 * onCreateView runs.
	 */
	public void addQuestionButtons(View btn) {
		glQuesButtons.addView(btn);
	}

}
