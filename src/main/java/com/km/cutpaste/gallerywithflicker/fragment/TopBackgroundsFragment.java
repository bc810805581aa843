/*
 * Shows four category tabs above a ViewPager of background pages and forwards a picked background
 * to the host activity. The category map is first read from the shared TopBackgroundCache inside a
 * background task. If the cache is null or empty, LoadBackgroundsTask fetches the map from the
 * server, stores it in the cache, and then builds the tabs and the pager. If the fetch fails, a
 * message replaces the pager. Tab selection sets the pager's current item and page selection
 * selects the matching tab, so the two stay in step.
 */
package com.km.cutpaste.gallerywithflicker.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;
import com.km.cutpaste.gallerywithflicker.adapter.TopBackgroundPagerAdapter;
import com.km.cutpaste.gallerywithflicker.bean.TopBackground;
import com.km.cutpaste.gallerywithflicker.listener.BackgroundPickerHost;
import com.km.cutpaste.gallerywithflicker.utils.NetworkUtils2;
import com.km.cutpaste.gallerywithflicker.utils.ProgressDialogHelper;
import com.km.cutpaste.gallerywithflicker.utils.TopBackgroundCache;
import com.km.cutpaste.gallerywithflicker.utils.TopBackgroundParser;
import com.km.cutpaste.utim.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TopBackgroundsFragment extends Fragment implements ViewPager.OnPageChangeListener, BackgroundCategoryFragment.BackgroundSelectionListener {

    private static final String TAG = "e";
    private TopBackgroundPagerAdapter pagerAdapter;
    private Context context;
    /**
     * The attached context is cast here, so the activity must implement BackgroundPickerHost.
     */
    private BackgroundPickerHost host;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Kept so onDestroy can cancel a fetch that is still running.
     */
    private LoadBackgroundsTask loadTask;
    private TextView messageView;
    private HashMap<String, ArrayList<TopBackground>> topBackgrounds;
    private ProgressDialogHelper progressDialog;
    /**
     * True only when a tab is selected while the map is still null; the first load from
     * onCreateView runs without a progress dialog.
     */
    boolean showProgress = false;

    public static TopBackgroundsFragment newInstance() {
        return new TopBackgroundsFragment();
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        this.host = (BackgroundPickerHost) this.context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.__gallery_fragment_top_backgrounds, container, false);
        // Views are looked up in onPreExecute on the UI thread, the cache is read in
        // doInBackground, and onPostExecute decides between a server load and building the UI.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                tabLayout = view.findViewById(R.id.tabs);
                viewPager = view.findViewById(R.id.viewpagerForTopBG);
                messageView = view.findViewById(R.id.textview_msg);
            }

            @Override
            protected Void doInBackground(Void... params) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // use the cached sets first
                topBackgrounds = TopBackgroundCache.getInstance().getTopBackgrounds();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (topBackgrounds == null || topBackgrounds.size() <= 0) {
                    loadFromServer();
                } else {
                    setupTabs();
                    setupPager();
                }
            }
        }.execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_forest));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_nature));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_tajmahal));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.__gallery_tab_waterfall));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position is used directly as the pager page index, so the tab order must
                // match the page order.
                viewPager.setCurrentItem(tab.getPosition());
                if (TopBackgroundsFragment.this.topBackgrounds == null) {
                    showProgress = true;
                    loadFromServer();
                }else {
                    showProgress = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only a task in RUNNING state is cancelled; a pending or finished task is left as it is.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageSelected(int position) {
        // Called for swipes because setupPager registers this fragment as the page listener.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void loadFromServer() {
        loadTask = new LoadBackgroundsTask();
        loadTask.execute();
    }

    @Override
    public void onBackgroundSelected(String bitmapPath, String color, boolean requestPremium) {
        host.onBackgroundPicked(bitmapPath, null, requestPremium);
    }

    private class LoadBackgroundsTask extends AsyncTask<Void, Void, HashMap<String, ArrayList<TopBackground>>> {
        @Override
        protected void onPreExecute() {
            if (showProgress)
                progressDialog = new ProgressDialogHelper((Activity) context);
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, ArrayList<TopBackground>> doInBackground(Void... voids) {
            // When offline no request is made and null is returned, which makes onPostExecute show
            // the connection message.
            if (NetworkUtils2.isNetworkAvailable(context)) {
                try {
                    HashMap<String, ArrayList<TopBackground>> arrayList = TopBackgroundParser.fetchTopBackgrounds("https://cdn.example/backgrounds/topbackgrounds/topbackground.json");
                    return arrayList;
                } catch (Exception e) {
                    Log.v(TAG, "Reading image from server failed", e);
                    Crashlytics.logException(e);
                    // On an exception the dialog is dismissed here as well, and onPostExecute then
                    // checks for it again with null as the result.
                    if (showProgress && progressDialog != null) {
                        progressDialog.dismissDialog();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, ArrayList<TopBackground>> topBackgrounds) {
            if (showProgress && progressDialog != null) {
                progressDialog.dismissDialog();
            }
            // A successful result is also written to the shared cache, so a later onCreateView can
            // build the tabs without a network call.
            if (topBackgrounds != null && topBackgrounds.size() > 0) {
                TopBackgroundsFragment.this.topBackgrounds = topBackgrounds;
                TopBackgroundCache.getInstance().setTopBackgrounds(TopBackgroundsFragment.this.topBackgrounds);
                if (pagerAdapter != null) {
                    pagerAdapter = null;
                }
                setupTabs();
                setupPager();
            } else {
                // On failure the pager is hidden and the message shown; tabs are not added in this
                // case.
                messageView.setText(context.getString(R.string.__gallery_msg_check_internet_connection));
                messageView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }

            super.onPostExecute(topBackgrounds);
        }
    }

    /**
     * Skips the pager while the fragment has no activity. The adapter uses the child fragment
     * manager, so its pages see this fragment as their parent, which BackgroundCategoryFragment
     * relies on for its selection callbacks.
     */
    private void setupPager() {
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        if (getActivity() != null) {
            pagerAdapter = new TopBackgroundPagerAdapter(getChildFragmentManager(), topBackgrounds, 4);
            viewPager.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);
        }
    }
}
