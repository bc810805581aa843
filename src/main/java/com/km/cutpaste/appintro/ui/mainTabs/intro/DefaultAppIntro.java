package com.km.cutpaste.appintro.ui.mainTabs.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.km.cutpaste.utim.R;

/**
 * Help slides on the app's main features, one title and text each, opened by the home screen's
 * help button. Callers start it with "fromInner" = true: it is opened from inside the app, so Skip
 * and Done close the slides and return to the caller.
 */
public class DefaultAppIntro extends AppCompatActivity {
    /** Title and text string of each slide. */
    private static final int[][] SLIDES = {
            {R.string.intro_title_ai_cut, R.string.intro_text_ai_cut},
            {R.string.intro_title_manual_cut, R.string.intro_text_manual_cut},
            {R.string.intro_title_paste, R.string.intro_text_paste},
            {R.string.intro_title_collage, R.string.intro_text_collage}};

    private ViewPager pager;
    private Button nextButton;

    /**
     * The slides this screen shows; QuickPixHelp shows the template collage ones.
     */
    protected int[][] getSlides() {
        return SLIDES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        final int[][] slides = getSlides();
        pager = findViewById(R.id.intro_pager);
        nextButton = findViewById(R.id.btn_intro_next);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View slide = LayoutInflater.from(container.getContext()).inflate(R.layout.item_intro_slide, container, false);
                ((TextView) slide.findViewById(R.id.txt_slide_title)).setText(slides[position][0]);
                ((TextView) slide.findViewById(R.id.txt_slide_text)).setText(slides[position][1]);
                container.addView(slide);
                return slide;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNextLabel();
            }
        });
        showNextLabel();
        findViewById(R.id.btn_intro_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastSlide()) {
                    finish();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
    }

    private boolean isLastSlide() {
        return pager.getCurrentItem() == getSlides().length - 1;
    }

    /** "Next" moves on a slide; on the last one it reads "Done" and closes. */
    private void showNextLabel() {
        nextButton.setText(isLastSlide() ? R.string.btn_intro_done : R.string.btn_next);
    }
}
