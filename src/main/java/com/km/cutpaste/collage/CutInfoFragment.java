/*
 * Fragment that shows a cut instruction, taken from its arguments when it has any and otherwise a
 * default cut message; setHintForStep later swaps in a per-tool hint.
 */
package com.km.cutpaste.collage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.km.cutpaste.utim.R;

public class CutInfoFragment extends Fragment {

	private TextView infoText;
	private View rootView;

	public static CutInfoFragment newInstance() {
		return new CutInfoFragment();
	}

	@Override public void onAttach(Context activity) {
		super.onAttach(activity);
	}


	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		rootView = inflater.inflate(R.layout.fragment_fragment_instruction, container, false);

		infoText = rootView.findViewById(R.id.textViewActivityStickerInfoSticker);
		String instruction = getString(R.string.label_screen_1_cut_message);

		// When arguments exist, msgForInstruction replaces the default text outright; the second
		// instruction row is made visible only when msgForInstruction2 is non-empty, otherwise it
		// keeps the layout's own visibility.
		if (getArguments() != null) {
			instruction = getArguments().getString("msgForInstruction");
			if (!TextUtils.isEmpty(getArguments().getString("msgForInstruction2"))) {
				rootView.findViewById(R.id.ll_instructions2).setVisibility(View.VISIBLE);
				String instruction2 = getArguments().getString("msgForInstruction2");
				((TextView) rootView.findViewById(R.id.textView_instruction2)).setText(instruction2);
			}
		}

		infoText.setText(instruction);

		return rootView;
	}

	/**
	 * Maps steps 0 to 3 to the smart, straight, circle and rectangle hints; any other step leaves
	 * the text as it is. infoText is set in onCreateView, so this must be called after the view
	 * exists.
	 */
	public void setHintForStep(int step) {
		switch (step) {
		case 0:
			infoText.setText(getString(R.string.hint_text_smart_cut));
			break;
		case 1:
			infoText.setText(getString(R.string.hint_text_straight_cut));
			break;
		case 2:
			infoText.setText(getString(R.string.hint_text_circle_cut));
			break;
		case 3:
			infoText.setText(getString(R.string.hint_text_rectangle_cut));
			break;
		}
	}
}
