/*
 * Eight shape layouts and a close icon share one click handler, wired in onViewCreated; onClick
 * turns the clicked view's id into a CutPhotoFragment.CutMode through a switch. The style is fixed
 * in onCreate and the layout inflated in onCreateView, before the views are wired. A shape click
 * calls the listener without a null check, so setShapeListener must run before the dialog can be
 * clicked.
 */
package com.km.cutpaste.collage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.km.cutpaste.utim.R;

/**
 * Borderless dialog listing cut shapes. Each choice goes to the ShapeListener, and every click
 * ends with dismiss().
 */
public class ShapeDialogFragment extends DialogFragment implements View.OnClickListener {

    private ShapeListener listener;

    /**
     * The framework recreates fragments through this public no-argument constructor, so no setup
     * is done in it.
     */
    public ShapeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SetStyle
        setStyle(STYLE_NO_TITLE, R.style.BorderlessDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.shape_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /*Linear Layout*/
        LinearLayout circleCutLayout = view.findViewById(R.id.ll_circle_cut);
        LinearLayout triangleCutLayout = view.findViewById(R.id.ll_triangle_cut);
        LinearLayout rectangleCutLayout = view.findViewById(R.id.ll_rectangle_cut);
        LinearLayout roundRect = view.findViewById(R.id.ll_round_rect);
        LinearLayout polygonCutLayout = view.findViewById(R.id.ll_polygon_cut);
        LinearLayout heartCutLayout = view.findViewById(R.id.ll_heart_cut);
        LinearLayout starCutLayout = view.findViewById(R.id.ll_star_cut);
        LinearLayout moonCutLayout = view.findViewById(R.id.ll_moon_cut);
        AppCompatImageView iv_close = view.findViewById(R.id.iv_close_shape_dialog);


        circleCutLayout.setOnClickListener(this);
        triangleCutLayout.setOnClickListener(this);
        rectangleCutLayout.setOnClickListener(this);
        roundRect.setOnClickListener(this);
        polygonCutLayout.setOnClickListener(this);
        heartCutLayout.setOnClickListener(this);
        starCutLayout.setOnClickListener(this);
        moonCutLayout.setOnClickListener(this);
        // The close icon shares the shape handler. It matches no case, so it only reaches dismiss().
        iv_close.setOnClickListener(this);



        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Must be called before a shape is clicked, since each shape case in onClick dereferences the
     * listener.
     */
    public void setShapeListener(ShapeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_circle_cut:

                this.listener.onShapeSelected(CutPhotoFragment.CutMode.CIRCLE);
                break;
            case R.id.ll_triangle_cut:
                this.listener.onShapeSelected(CutPhotoFragment.CutMode.TRIANGLE);
                break;
            case R.id.ll_rectangle_cut:
                // The rectangle layout maps to CutMode.SQUARE; no two ids share a mode, so each of
                // the eight layouts yields a distinct mode.
                this.listener.onShapeSelected(CutPhotoFragment.CutMode.SQUARE);
                break;

            case R.id.ll_round_rect:
                this.listener.onShapeSelected(CutPhotoFragment.CutMode.ROUND_RECT);
                break;
            case R.id.ll_polygon_cut:

                this.listener.onShapeSelected(CutPhotoFragment.CutMode.POLYGON);
                break;
            case R.id.ll_heart_cut:

                this.listener.onShapeSelected(CutPhotoFragment.CutMode.HEART);
                break;
            case R.id.ll_star_cut:
                this.listener.onShapeSelected(CutPhotoFragment.CutMode.STAR);
                break;
            case R.id.ll_moon_cut:
                this.listener.onShapeSelected(CutPhotoFragment.CutMode.MOON);
                break;


        }


        // Because it follows the listener call, the dialog is still showing while onShapeSelected
        // runs.
        dismiss();
    }

    public interface ShapeListener {
        void onShapeSelected(CutPhotoFragment.CutMode cutMode);
    }


}
