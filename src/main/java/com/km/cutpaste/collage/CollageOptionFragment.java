/*
 * Shows the collage editor's option strip and turns each tap into a call on the hosting activity.
 * onAttach keeps the activity as the listener when it implements CollageOptionListener.
 * onCreateView inflates the layout, and initViews binds every icon and caption to this fragment's
 * onClick, which maps the tapped view id to one listener method. A collapsible tool panel is
 * shared state: the show-tool and gif entries flip it before notifying the activity, and the
 * public visibility methods let the host read or set it.
 */
package com.km.cutpaste.collage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.utim.R;

public class CollageOptionFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Set only when the host activity implements CollageOptionListener; onClick calls it without a
	 * check, so the host must implement the interface before any option is tapped.
	 */
	private CollageOptionListener listener;

	// views
	private AppCompatImageView addTextButton, drawFreehandButton, cutPhotoButton, stickerButton, openImageButton, textureButton, gifButton;
	private TextView addTextLabel, drawFreehandLabel, cutPhotoLabel, stickerLabel, openImageLabel, textureLabel, gifLabel;
	private ImageView showToolButton;
	private TextView showToolLabel;
	private LinearLayout toolLayout;

	/**
	 * Callbacks the host activity implements, one per option; onShowTool and onGif arrive after
	 * the fragment has already toggled the tool panel.
	 */
	public interface CollageOptionListener {
		void onAddText();

		void onDrawFreehand();

		void onCutPhoto();

		void onSticker();

		void onOpenImage();

		void onTexture();

		void onShowTool();

		void onGif();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// initViews searches rootView, so it must run after this assignment; attachToRoot is false
		// because the fragment manager adds the returned view to the container itself.
		rootView = inflater.inflate(R.layout.fragment_collage_option, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof CollageOptionListener) {
			listener = (CollageOptionListener) activity;
		}
	}

	private void initViews() {
		addTextButton = rootView.findViewById(R.id.imageViewAddText);
		addTextLabel = rootView.findViewById(R.id.textViewAddText);
		drawFreehandButton = rootView.findViewById(R.id.imageViewDrawFreehand);
		drawFreehandLabel = rootView.findViewById(R.id.textViewDrawFreehand);
		cutPhotoButton = rootView.findViewById(R.id.imageViewCutPhoto);
		cutPhotoLabel = rootView.findViewById(R.id.textViewCutPhoto);
		stickerButton = rootView.findViewById(R.id.imageViewSticker);
		stickerLabel = rootView.findViewById(R.id.textViewSticker);
		openImageButton = rootView.findViewById(R.id.imageViewOpenImage);
		openImageLabel = rootView.findViewById(R.id.textViewOpenImage);
		gifButton = rootView.findViewById(R.id.imageViewGif);
		textureButton = rootView.findViewById(R.id.imageViewTexture);
		textureLabel = rootView.findViewById(R.id.textViewTexture);
		showToolButton = rootView.findViewById(R.id.imageViewShowTool);
		showToolLabel = rootView.findViewById(R.id.txt_ShowTool);
		toolLayout = rootView.findViewById(R.id.layout_tool);
		gifLabel = rootView.findViewById(R.id.textViewGif);
		// Picks the sticker icon from the ad state: ic_sticker when the user is not ad-free and
		// ads are enabled, otherwise create_collage_stickers; either way a tap on it still goes to
		// onSticker.
		if (!AdClientInfo.isAdFree(getContext()) && AdManager.isEnabled())
			stickerButton.setImageResource(R.drawable.ic_sticker);
		else
			stickerButton.setImageResource(R.drawable.create_collage_stickers);

		// set listeners
		addTextButton.setOnClickListener(this);
		drawFreehandButton.setOnClickListener(this);
		cutPhotoButton.setOnClickListener(this);
		stickerButton.setOnClickListener(this);
		openImageButton.setOnClickListener(this);
		textureButton.setOnClickListener(this);
		showToolButton.setOnClickListener(this);
		gifButton.setOnClickListener(this);
		showToolLabel.setOnClickListener(this);

		addTextLabel.setOnClickListener(this);
		drawFreehandLabel.setOnClickListener(this);
		cutPhotoLabel.setOnClickListener(this);
		stickerLabel.setOnClickListener(this);
		openImageLabel.setOnClickListener(this);
		textureLabel.setOnClickListener(this);
		showToolLabel.setOnClickListener(this);
		gifLabel.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; each feature has an image id and a text id that lead to the same
		// listener call, so icon and caption act alike, and unlisted ids fall to the default
		// branch and do nothing.
		switch (view.getId()) {
		case R.id.imageViewAddText:
			listener.onAddText();
			break;
			
		case R.id.textViewAddText:
			listener.onAddText();
			break;

		case R.id.imageViewDrawFreehand:
			listener.onDrawFreehand();
			break;

		case R.id.textViewDrawFreehand:
			listener.onDrawFreehand();
			break;

		case R.id.imageViewCutPhoto:
			listener.onCutPhoto();
			break;

		case R.id.textViewCutPhoto:
			listener.onCutPhoto();
			break;

		case R.id.imageViewSticker:
			listener.onSticker();
			break;

		case R.id.textViewSticker:
			listener.onSticker();
			break;

		case R.id.imageViewOpenImage:
			listener.onOpenImage();
			break;

		case R.id.textViewOpenImage:
			listener.onOpenImage();
			break;

		case R.id.imageViewTexture:
			listener.onTexture();
			break;

		case R.id.textViewTexture:
			listener.onTexture();
			break;

		case R.id.txt_ShowTool:
			toggleToolVisibility();
			listener.onShowTool();
			break;

		case R.id.imageViewShowTool:
			toggleToolVisibility();
			listener.onShowTool();
			break;

		// The gif entry also flips the tool panel before calling onGif, in the same order as the
		// show-tool entries.
		case R.id.imageViewGif:
			toggleToolVisibility();
			listener.onGif();
			break;

		case R.id.textViewGif:
			toggleToolVisibility();
			listener.onGif();
			break;

		default:
			break;
		}
	}

	/**
	 * Flips between VISIBLE and INVISIBLE, so the hidden panel keeps its space in the layout; a
	 * panel set to GONE through setToolVisibility becomes VISIBLE on the next toggle.
	 */
	public void  toggleToolVisibility() {
		if (toolLayout.getVisibility() == View.VISIBLE)
			toolLayout.setVisibility(View.INVISIBLE);
		else
			toolLayout.setVisibility(View.VISIBLE);
	}

	public boolean  isToolVisible() {
		// Anything other than VISIBLE counts as hidden, so INVISIBLE and GONE both return false.
		return toolLayout.getVisibility() == View.VISIBLE;
	}

	// set Visibility
	public void setToolVisibility(int visibility) {
		// Applies a View visibility constant (VISIBLE, INVISIBLE or GONE) unchanged; like the
		// other panel methods it needs onCreateView to have run, because toolLayout is null before
		// then.
		toolLayout.setVisibility(visibility);
	}
}
