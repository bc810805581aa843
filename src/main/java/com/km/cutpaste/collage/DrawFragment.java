/*
 * Drawing toolbar that turns taps on its brush, color, undo and redo buttons, and moves of a
 * brush-size seek bar, into calls on the host activity's DrawListener. The brush button toggles
 * the size bar, while the other buttons hide it before forwarding. Brush size is kept here,
 * clamped to at least 10, and sent to the listener once at setup and then each time the user lets
 * go of the seek bar.
 */
package com.km.cutpaste.collage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.km.cutpaste.utim.R;

public class DrawFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private ImageView brushButton, colorButton, undoButton, redoButton;
	private SeekBar brushSizeSeekBar;
	/**
	 * Also the seek bar's starting position and the size sent when the views are built.
	 */
	private int brushSize = 10;
	private View rootView;
	private Context context;
	private DrawListener listener;
	private LinearLayout seekBarLayout;

	public interface DrawListener {
		void undo();

		void redo();

		void setBrushSize(int size);

		void pickColor();
	}

	@Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_draw, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		brushButton = rootView.findViewById(R.id.imageViewBrush);
		colorButton = rootView.findViewById(R.id.imageViewColor);
		undoButton = rootView.findViewById(R.id.imageViewUndo);
		redoButton = rootView.findViewById(R.id.imageViewRedo);

		brushSizeSeekBar = rootView.findViewById(R.id.seekbar_brushsize);
		brushSizeSeekBar.setProgress(brushSize);

		seekBarLayout = rootView.findViewById(R.id.seekbar_layout);

		brushButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		brushSizeSeekBar.setOnSeekBarChangeListener(this);

		// Sends the initial size of 10 so the host has a brush size before the bar is touched;
		// this needs listener to have been set in onAttach already.
		listener.setBrushSize(brushSize);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageViewBrush:
					toggleSeekBar();
				break;
			case R.id.imageViewColor:
				// INVISIBLE rather than GONE keeps the size bar's space reserved in the layout.
				seekBarLayout.setVisibility(View.INVISIBLE);
				listener.pickColor();
				break;
			case R.id.imageViewRedo:
				seekBarLayout.setVisibility(View.INVISIBLE);
				listener.redo();
				break;
			case R.id.imageViewUndo:
				seekBarLayout.setVisibility(View.INVISIBLE);
				listener.undo();
				break;
		}
	}

	private void toggleSeekBar() {
		if (seekBarLayout.getVisibility() == View.VISIBLE) {
			seekBarLayout.setVisibility(View.INVISIBLE);
		} else {
			seekBarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Clamps to a floor of 10: progress 4 gives 10, progress 25 gives 25. The value is only
		// stored here, not sent.
		brushSize = progress >= 10 ? progress : 10;
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) {
		// The listener hears only the final size when the drag ends, not every intermediate step.
		listener.setBrushSize(brushSize);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// listener is assigned only when the activity implements DrawListener.
		if (activity instanceof DrawListener) {
			listener = (DrawListener) activity;
			context = activity.getBaseContext();
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
