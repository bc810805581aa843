/*
 * Lets the user choose a collage background from three sources and reports it to the hosting
 * activity through TextureListener. Built-in textures from EditorConfig.textureIds form a tappable
 * row; a tap previews a texture and remembers it, and OK applies the remembered id. The
 * add-background button opens the gallery, the chosen file goes to the cropper at the ratio given
 * by setAspectRatio, and the cropped bitmap returns through onActivityResult. The colour button
 * opens a picker whose colour is filled into a bitmap of that same size.
 */
package com.km.cutpaste.collage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.km.cropperlibrary.CropFragment;
import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.crazaart.addText.RoundedImageView;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.File;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

public class TextureFragment extends Fragment {
	private View rootView;
	/**
	 * Base context of the host activity, set in onAttach together with listener and only when the
	 * host implements TextureListener; populateTextures needs it to get a LayoutInflater.
	 */
	private Context context;
	private TextureListener listener;
	private HorizontalScrollView colorScrollView;
	private LinearLayout textureContainer;
	private TextView okButton, cancelButton;
	private AppCompatImageView previousButton, nextButton, addBgButton, addBgColorButton;
	/**
	 * Last texture previewed; 0 until a thumbnail is tapped, and it is what OK passes to
	 * onTextureApply.
	 */
	private int selectedTextureId = 0;

	/**
	 * Used both as the crop aspect ratio and as the pixel width and height of the colour bitmap;
	 * both stay 0 until setAspectRatio is called.
	 */
	private int aspectWidth, aspectHeight;

	public interface TextureListener {
		void onTexturePreview(int textureId);

		void onTextureApply(int textureId);

		void onCancel();

		void onBitmapSelected(Bitmap bitmap);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_texture, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		colorScrollView = rootView.findViewById(R.id.horizontalScrollView_color);
		textureContainer = rootView.findViewById(R.id.containerTextures);

		okButton = rootView.findViewById(R.id.textViewOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onTextureApply(selectedTextureId);
			}
		});

		cancelButton = rootView.findViewById(R.id.textViewCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
			}
		});

		previousButton = rootView.findViewById(R.id.imageViewPrevious);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorScrollView.pageScroll(View.FOCUS_LEFT);
			}
		});

		nextButton = rootView.findViewById(R.id.imageViewNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorScrollView.pageScroll(View.FOCUS_RIGHT);
			}
		});

		addBgButton = rootView.findViewById(R.id.imageViewAddBg);
		addBgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery result comes back to onActivityResult under request code 341, which
				// starts the crop step.
				Intent intent = new Intent(getContext(), GalleryTabsPagerActivity.class);
				intent.putExtra("title", getString(R.string.title_choose_photo_to_collage));
				startActivityForResult(intent, 341);
			}
		});

		addBgColorButton = rootView.findViewById(R.id.imageViewAddBgColor);
		addBgColorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPicker();
			}
		});

		populateTextures();
	}

	private void populateTextures() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < EditorConfig.textureIds.length; i++) {

			RelativeLayout layoutView = (RelativeLayout) inflater.inflate(
					R.layout.free_collage_layout_category, null);
			// Stores the index in the view id, offset by 1000, so the shared click handler can
			// recover it: the third thumbnail (i = 2) gets id 1002, and a tap on it reads
			// textureIds[1002 - 1000], that is textureIds[2].
			layoutView.setId(i + 1000);
			layoutView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedTextureId = EditorConfig.textureIds[v.getId() - 1000];
					// Preview only; the host gets the id again through onTextureApply when OK is
					// tapped, and a later thumbnail tap replaces the selection.
					listener.onTexturePreview(selectedTextureId);
				}
			});
			final RoundedImageView circularImageView = (RoundedImageView) layoutView
					.findViewById(R.id.circularImageView);
			circularImageView.setImageResource(EditorConfig.textureIds[i]);
			textureContainer.addView(layoutView);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TextureListener) {
			listener = (TextureListener) activity;
			context = activity.getBaseContext();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void setAspectRatio(int widthRatio, int heightRatio){
		this.aspectWidth=widthRatio;
		this.aspectHeight = heightRatio;
	}
	private void showColorPicker() {
		// A stored value of 0 is treated as no saved colour, and the picker opens on white.
		int color = PreferenceHelper.getTextureColor(getContext());
		if(color == 0)
			color = Color.WHITE;
		final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), color);
		colorPickerDialog.setTitle(getString(R.string.msg_pickcolor));
		colorPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// The colour is saved first so the next picker opens on it, then a solid
						// bitmap of aspectWidth by aspectHeight pixels goes to the host;
						// setAspectRatio must have been called with positive sizes, since
						// Bitmap.createBitmap rejects zero.
						PreferenceHelper.setTextureColor(getContext(), colorPickerDialog.getColor());
						listener.onBitmapSelected(createColorBitmap(aspectWidth,
								aspectHeight, colorPickerDialog.getColor()));
					}
				});
		colorPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		colorPickerDialog.show();
	}

	/**
	 * Allocates a w by h ARGB_8888 bitmap and fills it edge to edge with one colour; for example w
	 * = 4, h = 3 gives twelve pixels of that colour.
	 */
	public static Bitmap createColorBitmap(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(0, 0, w, h, paint);
		return bitmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two request codes chain: 341 returns the gallery pick and launches the cropper, and 331
		// returns from the cropper and delivers its bitmap.
		switch (requestCode) {
		case 331:// after crop
			// The cropped image is read from the static CropFragment.croppedBitmap rather than
			// from the intent; the result code is not checked, so delivery depends only on that
			// field being non-null.
			if (CropFragment.croppedBitmap != null) {
				listener.onBitmapSelected(CropFragment.croppedBitmap);
			}
			break;

               case 341:// photo selection
                       if(data!=null){
                               String uri = data.getStringExtra("path");
                               if (!TextUtils.isEmpty(uri)) {
                                       Intent intent = new Intent(getActivity(),CropperLibMainActivity.class);
                                       intent.setData(Uri.fromFile(new File(uri)));
                                       intent.putExtra("IS_LANDSCAPE", true);
                                       // The crop uses the same ratio that sizes colour
                                       // backgrounds, so both kinds of background share one shape.
                                       intent.putExtra("ASPECT_WIDTH", aspectWidth);
                                       intent.putExtra("ASPECT_HEIGHT", aspectHeight);
                                       intent.putExtra("extra_cropper_rect", true);
                                       intent.putExtra("background color for shape", R.drawable.selector_cropper_button);
                                       intent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));
                                       startActivityForResult(intent, 331);
                               }
                       }
               break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
