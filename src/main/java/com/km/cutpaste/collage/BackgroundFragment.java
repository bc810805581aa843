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

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import com.km.cropperlibrary.CropperLibMainActivity;
import com.km.cutpaste.cache.EditorConfig;
import com.km.cutpaste.crazaart.addText.RoundedImageView;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;

import java.io.File;

/**
 * Texture Fragment holding the textures for user to select texture.
 */

public class BackgroundFragment extends Fragment {


    private View rootView;
    private HorizontalScrollView colorScrollView;
    private int aspectWidth, aspectHeight;
    private LinearLayout texturesContainer;
    private BackgroundListener listener;
    /**
     * Holds a texture drawable id from EditorConfig.textureIds, not an index. It is reset to 0
     * when a plain color or a cropped photo becomes the background instead.
     */
    private int selectedTexture = 0;
    private TextView okButton, cancelButton;
    private Context mContext;
    private AppCompatImageView previousButton,nextButton,addBackgroundButton2,addBgColorButton;

    /**
     * The host activity must implement this. onAttach takes the listener and mContext from it only
     * in that case, and the click handlers and populateTextures use both without null checks.
     */
    public interface BackgroundListener {
        void onBackgroundSelected(Bitmap bg);
        void onTextureSelected(int textureId);
        void onTextureConfirmed(int textureId);
        void onCancelled();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_texture, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {

        colorScrollView = rootView.findViewById(R.id.horizontalScrollView_color);
        texturesContainer = rootView.findViewById(R.id.containerTextures);
        okButton=rootView.findViewById(R.id.textViewOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTextureConfirmed(selectedTexture);
            }
        });
        cancelButton=rootView.findViewById(R.id.textViewCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelled();
            }
        });
        previousButton=rootView.findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorScrollView.pageScroll(View.FOCUS_LEFT);
            }
        });
        nextButton=rootView.findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorScrollView.pageScroll(View.FOCUS_RIGHT);
            }
        });
        addBackgroundButton2=rootView.findViewById(R.id.imageViewAddBg);
        addBackgroundButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryAct = new Intent(getContext(), GalleryTabsPagerActivity.class);
                galleryAct.putExtra("title", getString(R.string.title_choose_photo_to_collage));
                // Request 341 returns the picked photo path to onActivityResult, which then opens
                // the cropper under request 331.
                startActivityForResult(galleryAct, 341);
            }
        });
        addBgColorButton=rootView.findViewById(R.id.imageViewAddBgColor);
        addBgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPicker();
            }
        });
        // Needs mContext, which onAttach sets before onCreateView runs.
        populateTextures();
    }

    /**
     * Adds one tappable thumbnail per entry of EditorConfig.textureIds, in array order.
     */
    private void populateTextures() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < EditorConfig.textureIds.length; i++) {
            RelativeLayout ll = (RelativeLayout) inflater.inflate(
                    R.layout.free_collage_layout_category, null);
            // the view id carries the texture index, offset by 1000
            ll.setId(i+1000);

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undoes the 1000 offset, so view id 1003 selects textureIds[3].
                    selectedTexture = EditorConfig.textureIds[view.getId()-1000];
                    listener.onTextureSelected(selectedTexture);
                }
            });
            RoundedImageView image = ll.findViewById(R.id.circularImageView);
            image.setImageResource(EditorConfig.textureIds[i]);

            texturesContainer.addView(ll);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof BackgroundListener) {
            listener = (BackgroundListener) activity;
            // This context is used only to get the inflater for the thumbnails.
            mContext= activity.getBaseContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The target size of the background. It sizes the color bitmap and is passed to the cropper as
     * the aspect, so it must be set before a color or photo is chosen. Both values are 0 until
     * then, and Bitmap.createBitmap rejects a zero size.
     */
    public void setAspectRatio(int width, int height) {
        this.aspectWidth = width;
        this.aspectHeight = height;
    }
    private void showColorPicker() {

        int oldColor= PreferenceHelper.getTextureColor(getContext());
        // A stored 0 is treated as no earlier choice and starts the picker at white, so fully
        // transparent black is never offered back.
        if(oldColor==0)
        {
            oldColor=Color.WHITE;
        }

        final ColorPickerDialog colorPickerDialog=

                new ColorPickerDialog(getActivity(), oldColor);
        colorPickerDialog.setTitle(getString(R.string.msg_pickcolor));

        colorPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.setTextureColor(getContext(),colorPickerDialog.getColor());
                // No texture stays selected once a plain color replaces it.
                selectedTexture =0;
                listener.onBackgroundSelected(createColorBitmap(aspectWidth, aspectHeight,colorPickerDialog.getColor()));
            }
        });

        colorPickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        colorPickerDialog.show();

    }
    /**
     * Fills a new ARGB_8888 bitmap of the given size with one color. At 4 bytes per pixel,
     * 1080x1080 takes 4,665,600 bytes. Width and height must be positive.
     */
    public static Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0F, 0F, (float) width, (float) height, paint);
        return bitmap;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // cropped image is ready
            case 331:

                // The cropped bitmap is read from the cropper's static field, not from the result
                // intent. If that field is null, nothing is reported.
                if (com.km.cropperlibrary.CropFragment.croppedBitmap != null) {
                    selectedTexture = 0;
                    listener.onBackgroundSelected(com.km.cropperlibrary.CropFragment.croppedBitmap);
                }

                break;
            // photo picked from the gallery, send it to the cropper
            case 341:
                if (data != null) {

                    String photoPath = data.getStringExtra("path");
                    // A missing or empty path ends the flow without opening the cropper.
                    if (!TextUtils.isEmpty(photoPath)) {


                        Intent cropperLibIntent = new Intent(getActivity(), CropperLibMainActivity.class);
                        cropperLibIntent.setData(Uri.fromFile(new File(photoPath)));
                        cropperLibIntent.putExtra("IS_LANDSCAPE", false);
                        // The same aspect as setAspectRatio keeps the crop matching the collage
                        // frame.
                        cropperLibIntent.putExtra("ASPECT_WIDTH", aspectWidth);
                        cropperLibIntent.putExtra("ASPECT_HEIGHT", aspectHeight);
                        cropperLibIntent.putExtra("extra_cropper_rect", true);
                        cropperLibIntent.putExtra("background color for shape",R.drawable.selector_cropper_button);

                        cropperLibIntent.putExtra("top bar background", getResources().getColor(R.color.colorPrimary));

                        // Request 331 comes back to the first case of this switch.
                        startActivityForResult(cropperLibIntent,331);

                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
