/*
 * Presents the cover editor's option strip and forwards each tap to the hosting activity through
 * CoverOptionListener. The activity becomes the listener in onAttach if it implements that
 * interface; onCreateView inflates fragment_cover_option and initViews binds every icon and
 * caption to this fragment's onClick. onClick translates the tapped view id into one callback,
 * with icon and caption sharing it. Only the show-tool entries also flip the tool panel, whose
 * state the host can query or set through the public visibility methods.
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

import androidx.fragment.app.Fragment;

import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.km.cutpaste.utim.R;

public class CoverOptionFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Stays null unless the host activity implements CoverOptionListener; onClick dereferences it
	 * directly, so the host must implement the interface.
	 */
	private CoverOptionListener listener;

	// views
	private ImageView addTextButton, drawFreehandButton, cutPhotoButton, stickerButton, openImageButton, textureButton, showToolButton;
	private TextView addTextLabel, drawFreehandLabel, cutPhotoLabel, stickerLabel, openImageLabel, textureLabel;
	private TextView showToolLabel;
	private LinearLayout toolLayout;

	/**
	 * One callback per cover option; onShowTool arrives after the fragment has already flipped the
	 * tool panel, so the host sees the new state through isToolVisible.
	 */
	public interface CoverOptionListener {
		void onAddText();

		void onDrawFreehand();

		void onCutPhoto();

		void onSticker();

		void onOpenImage();

		void onTexture();

		void onShowTool();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// initViews reads rootView, so it has to follow this inflation; false keeps the view
		// detached until the fragment manager attaches it.
		rootView = inflater.inflate(R.layout.fragment_cover_option, container, false);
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

		if (activity instanceof CoverOptionListener) {
			listener = (CoverOptionListener) activity;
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
		textureButton = rootView.findViewById(R.id.imageViewTexture);
		textureLabel = rootView.findViewById(R.id.textViewTexture);
		showToolButton = rootView.findViewById(R.id.imageViewShowTool);
		showToolLabel = rootView.findViewById(R.id.txt_ShowTool);
		toolLayout = rootView.findViewById(R.id.layout_tool);
		// Chooses the sticker icon by ad state: ic_sticker if the user is not ad-free and ads are
		// enabled, create_collage_stickers otherwise.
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
		showToolLabel.setOnClickListener(this);

		// Captions share the handler with their icons, giving each option two tap targets that
		// onClick routes to one callback.
		addTextLabel.setOnClickListener(this);
		drawFreehandLabel.setOnClickListener(this);
		cutPhotoLabel.setOnClickListener(this);
		stickerLabel.setOnClickListener(this);
		openImageLabel.setOnClickListener(this);
		textureLabel.setOnClickListener(this);
		showToolLabel.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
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

		// The two show-tool ids first flip the panel, then notify the host; ids outside the listed
		// cases fall to the default branch and do nothing.
		case R.id.txt_ShowTool:
			toggleToolVisibility();
			listener.onShowTool();
			break;

		case R.id.imageViewShowTool:
			toggleToolVisibility();
			listener.onShowTool();
			break;

		default:
			break;
		}
	}

	/**
	 * Alternates VISIBLE and INVISIBLE, keeping the panel's space in the layout; from GONE it goes
	 * to VISIBLE.
	 */
	public void  toggleToolVisibility() {
		if (toolLayout.getVisibility() == View.VISIBLE)
			toolLayout.setVisibility(View.INVISIBLE);
		else
			toolLayout.setVisibility(View.VISIBLE);
	}

	public boolean  isToolVisible() {
		// True only for VISIBLE; INVISIBLE and GONE both read as hidden.
		return toolLayout.getVisibility() == View.VISIBLE;
	}

	// set Visibility
	public void setToolVisibility(int visibility) {
		// Applies any View visibility constant unchanged; toolLayout exists only after
		// onCreateView, so calls before that fail.
		toolLayout.setVisibility(visibility);
	}
}
