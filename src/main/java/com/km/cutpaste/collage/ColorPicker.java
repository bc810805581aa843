/*
 * Drives a color strip inside an already-inflated root view: the constructor finds its views,
 * wires their clicks and fills the strip with one swatch per entry of R.array.neon_colors_list.
 * Tapping a swatch records selectedColor and sends it to onColorPreview. OK confirms that stored
 * color, Cancel calls onCancel, and the arrow buttons page-scroll the strip. A second path opens a
 * ColorPickerDialog seeded from the saved texture color and confirms its pick directly.
 * setListener must be called before any of these clicks, since the swatch, OK, Cancel and dialog
 * OK handlers call the listener without a check.
 */
package com.km.cutpaste.collage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.km.cutpaste.crazaart.addText.RoundedImageView;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

public class ColorPicker {

	private LinearLayout textureLayout, textureContainer;
	private TextView okButton, cancelButton;
	private AppCompatImageView  previousButton, nextButton, addBgButton;
	private AppCompatImageView addBgColorButton;
	private ColorPickerListener listener;
	/**
	 * Starts at 0 and changes only on a swatch tap, so OK pressed before any tap confirms 0.
	 */
	private int selectedColor = 0;
	private HorizontalScrollView colorScrollView;
	private View rootView;
	private Activity activity;

	public ColorPicker(View rootView, Activity activity) {
		this.rootView = rootView;
		this.activity = activity;
		initViews();
	}

	public boolean isVisible() {
		return textureLayout.getVisibility() == View.VISIBLE;
	}

	public void hide() {
		// GONE removes the panel from layout; isVisible reports true only for VISIBLE, so a panel
		// hidden here reads as not visible.
		textureLayout.setVisibility(View.GONE);
	}

	public void show() {
		textureLayout.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		textureLayout = rootView.findViewById(R.id.layout_texture);
		colorScrollView = rootView.findViewById(R.id.horizontalScrollView_color);


		textureContainer = rootView.findViewById(R.id.containerTextures);

		okButton = rootView.findViewById(R.id.textViewOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onColorConfirmed(selectedColor);
			}
		});

		cancelButton = rootView.findViewById(R.id.textViewCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onCancel();
			}
		});

		previousButton = rootView.findViewById(R.id.imageViewPrevious);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorScrollView.pageScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		});

		nextButton = rootView.findViewById(R.id.imageViewNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				colorScrollView.pageScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

		addBgButton = rootView.findViewById(R.id.imageViewAddBg);
		addBgButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Opens the gallery screen for a result; the picked image comes back to the host
				// activity's onActivityResult under request code 341, not to this class.
				Intent intent = new Intent(activity, GalleryTabsPagerActivity.class);
				intent.putExtra("title", activity.getString(R.string.title_choose_photo_to_collage));
				activity.startActivityForResult(intent, 341);
			}
		});

		addBgColorButton = rootView.findViewById(R.id.imageViewAddBgColor);
		addBgColorButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				showColorPicker();
			}
		});


		populateColorOptions();

	}

	private void populateColorOptions() {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int[] colors = activity.getResources().getIntArray(R.array.neon_colors_list);
		for (int i = 0; i < colors.length; i++) {
			RelativeLayout colorLayout = (RelativeLayout) inflater.inflate(R.layout.free_collage_layout_category, null);
			// Each swatch's view id is its index in colors, which the click handler uses to look
			// the color up again: the third swatch gets id 2 and selects colors[2].
			colorLayout.setId(i);
			colorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectedColor = colors[view.getId()];
					listener.onColorPreview(selectedColor);
				}
			});
			RoundedImageView colorImageView = colorLayout.findViewById(R.id.circularImageView);
			colorImageView.setBackgroundColor(colors[i]);

			textureContainer.addView(colorLayout);
		}
	}

	private void showColorPicker() {
		// The dialog starts at the color last saved by PreferenceHelper, and its OK handler writes
		// the new pick back, so the next opening starts from it. That pick bypasses selectedColor
		// and goes straight to onColorConfirmed; the negative button only closes the dialog.
		int initialcolor = PreferenceHelper.getTextureColor(activity);
		final ColorPickerDialog dialog = new ColorPickerDialog(activity, initialcolor);
		dialog.setTitle(activity.getString(R.string.msg_pickcolor));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int which) {
						//Update Preference
						PreferenceHelper.setTextureColor(activity, dialog.getColor());
						listener.onColorConfirmed(dialog.getColor());
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialogInterface, int which) {

					}
				});
		dialog.show();
	}

	public void setListener(ColorPickerListener listener) {
		this.listener = listener;
	}

	public interface ColorPickerListener {
		void onCancel();
		void onColorPreview(int selectedColor);
		void onColorConfirmed(int selectedColor);
	}
}
