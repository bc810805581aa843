/*
 * Shows a grid of collage templates and sends a chosen one to image selection, to a download
 * screen or to a purchase flow. Storage permission is checked first. Once it is held,
 * loadTemplates runs two background tasks: one reads bundled and installed templates, the other
 * reads the remote list or its cache. Both append into the shared templates list that the adapter
 * displays. Opening a template stores it and its first style in the CollageSession singleton
 * before ImageSelectionScreen starts, and onActivityResult routes settings, permission-screen,
 * purchase-screen and billing results by request code.
 */
package com.km.cutpaste.crazaart;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.GlideUtils;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.PermissionRejectActivity;
import com.km.cutpaste.RestorePurchaseActivity;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.appintro.ui.mainTabs.intro.QuickPixHelp;
import com.km.cutpaste.crazaart.adapter.TemplateGridAdapter;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.cache.DownloadExpiry;
import com.km.cutpaste.crazaart.callback.ChangeListener;
import com.km.cutpaste.crazaart.callback.TemplateApplier;
import com.km.cutpaste.crazaart.callback.TemplateLoader;
import com.km.cutpaste.crazaart.jsonutil.Template;
import com.km.cutpaste.crazaart.jsonutil.TemplateJsonLoader;
import com.km.cutpaste.crazaart.jsonutil.TemplateStyle;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.PreferenceHelper;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the grid adapter's callback for all three interfaces: apply and load open a template,
 * and notifyChanged opens the purchase screen.
 */
public class CrazaartHomeActivity extends AppCompatActivity implements TemplateApplier, TemplateLoader, ChangeListener {

	static {
		// Runs once when the class loads and lets AppCompat use vector drawable resources
		// referenced from other drawables on older platforms.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	private RecyclerView recyclerView;
	/**
	 * Stays null until the billing connection reports connected and is reset to null on
	 * disconnect; it is handed as is to every InAppPurchaseHelper call.
	 */
	private IInAppBillingService billingService;
	private String tag = CrazaartHomeActivity.class.getSimpleName();
	/**
	 * The same list instance is given to every adapter built in loadTemplates; it is cleared and
	 * appended only on the main thread, in loadTemplates and in onPostExecute.
	 */
	private List<Template> templates = new ArrayList<>();
	private TemplateGridAdapter templateAdapter;
	private Template selectedTemplate;
	/**
	 * Request codes compared in onActivityResult: 104 for the purchase screen, 1001 for billing
	 * results, 109 for the app settings screen.
	 */
	private final int purchaseRequestCode = 104;
	private final int inAppRequestCode = 1001;
	private final int settingsRequestCode = 109;
	private AppRequestManager settings;
	private boolean openSurprise;
	private int pageSize = 30;
	/**
	 * True only between onResume and onPause, and gates apply so a template tap is ignored while
	 * the screen is not in front.
	 */
	private boolean isVisible;
	/**
	 * Read in onCreate and passed to each new adapter; it also turns true after a successful
	 * billing result.
	 */
	private boolean isPurchased;


	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be read before checkStoragePermission below, because that call may run
		// loadTemplates, which hands this flag to the adapter.
		isPurchased = InAppPurchaseHelper.hasPurchased(this);

		setContentView(R.layout.activity_home);

		settings = GlideUtils.with(this);
		openSurprise = getIntent().getBooleanExtra("surpriseKey", false);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		recyclerView = findViewById(R.id.list);

		// Two columns in portrait; in any other orientation the grid uses four.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		} else {
			recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		}
		checkStoragePermission();
		AdView mAdView = findViewById(R.id.adView);
		// A banner loads only once the launch count reaches the ad threshold and nothing has been
		// bought; otherwise the banner is hidden and the list is pinned to the parent's bottom to
		// fill its space.
		if(MainActivity.launchCount >= AdManager.adLaunchThreshold && !MainActivity.isIapPurchased) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			mAdView.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams)recyclerView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the bind intent explicit; the connection callbacks above fill
		// or clear billingService.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

		// The same check runs on back press, so an interstitial can appear both when entering and
		// when leaving.
		if(AdManager.isInterstitialReady(getApplication())){
			AdManager.showInterstitial((Context) this);
		}
	}

	@Override
	public void onBackPressed() {
		if(AdManager.isInterstitialReady(getApplication())){
			AdManager.showInterstitial((Context) this);
		}
		super.onBackPressed();

	}

	private void loadTemplates() {

		templateAdapter = new TemplateGridAdapter(templates, this, this, this, this, isPurchased);
		recyclerView.setAdapter(templateAdapter);
		templates.clear();
		// onCreate's load is always followed by onResume's, and each clears the list before its
		// tasks append: a load whose adapter has since been replaced drops its result instead of
		// listing every template a second time.
		final TemplateGridAdapter loadAdapter = templateAdapter;
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return loadLocalTemplates((String[]) params);
			}

			@Override
			protected void onPostExecute(Object o) {
				showTemplates((List<Template>) o);
			}

			// The two lists are merged only when both are non-null; otherwise the bundled list is
			// returned alone, which may itself be null and then adds nothing.
			protected List<Template> loadLocalTemplates(String... strings) {
				List<Template> freeTemplates = TemplateJsonLoader.getAssetTemplates(CrazaartHomeActivity.this);
				List<Template> proTemplates = TemplateJsonLoader.listInstalledTemplates(CrazaartHomeActivity.this);
				if (freeTemplates != null && proTemplates != null)
					freeTemplates.addAll(proTemplates);
				return freeTemplates;
			}

			protected void showTemplates(List<Template> templateInfoList) {
				super.onPostExecute(templateInfoList);
				if (loadAdapter != templateAdapter) {
					return;
				}
				if(templateInfoList != null && templateInfoList.size() > 0) {
					if (templates != null && templateInfoList != null) {
						// For example, if 10 templates are already listed and 25 arrive, rows 10
						// through 34 are reported as inserted.
						int startPosition = templates.size();
						templates.addAll(templateInfoList);
						templateAdapter.notifyItemRangeInserted(startPosition, templateInfoList.size());
					}
				}
			}
		}.execute(new String[0]);

		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return loadRemoteTemplates((String[]) params);
			}

			@Override
			protected void onPostExecute(Object o) {
				showTemplates((List<Template>) o);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The bar is hidden in showTemplates only by a task whose adapter is still
				// current; a stale task returns first and leaves hiding to the newer task, which
				// showed the bar again.
				findViewById(R.id.toolbar_progress_bar).setVisibility(View.VISIBLE);
			}

			protected List<Template> loadRemoteTemplates(String... strings) {
				List<Template> templateInfoList;

				// When DownloadExpiry reports expiry, the list is fetched from the preview URL
				// resource; otherwise loadCachedTemplates gets the same URL.
				if (DownloadExpiry.isDownloadExpired(CrazaartHomeActivity.this)) {
					templateInfoList = TemplateJsonLoader.fetchDownloadableTemplates(CrazaartHomeActivity.this,
							getString(R.string.template_preview_json_url));
				} else {
					templateInfoList = TemplateJsonLoader.loadCachedTemplates(CrazaartHomeActivity.this,
							getString(R.string.template_preview_json_url));
				}
				return templateInfoList;
			}

			protected void showTemplates(List<Template> templateInfoList) {
				super.onPostExecute(templateInfoList);
				if (loadAdapter != templateAdapter) {
					return;
				}
				findViewById(R.id.toolbar_progress_bar).setVisibility(View.INVISIBLE);
				if(templateInfoList != null && templateInfoList.size() > 0) {
					if (templates != null && templateInfoList != null) {
						int startPosition = templates.size();
						templates.addAll(templateInfoList);
						if(openSurprise){
							// Surprise mode: open a random template and close this screen
							openSurprise = false;
							// Draws from the whole list, so templates already appended by the
							// local task can be picked as well as remote ones.
							Template template = templates.get(new Random().nextInt(templates.size()));
							if(template.isFree()){
								load(template);
							} else {
								launchTemplateDownloader(template);
							}
							// Closes this screen after starting the next one, so the grid is never
							// shown on the surprise path.
							finish();
						} else {
							templateAdapter.notifyItemRangeInserted(startPosition, templateInfoList.size());
						}
					}
				} else {
					// The network toast appears only when this load brought nothing and no other
					// templates are listed; with local templates present, it is skipped.
					if(templates != null && templates.size() == 0) {
						Toast.makeText(CrazaartHomeActivity.this, getString(R.string.check_network), Toast.LENGTH_LONG).show();
					}
				}
			}
		}.execute(new String[0]);
	}

	private void launchTemplateDownloader(Template template) {
		Intent templateIntent = new Intent(this, TemplateProDownloaderScreen.class);
		templateIntent.putExtra("tempInfo", template);
		startActivity(templateIntent);
	}


	@Override
	public void load(Template template) {
		selectedTemplate = template;
		CollageSession.getInstance().setCurrentTemplate(selectedTemplate);
		CollageSession.getInstance().setCurrentStyle((TemplateStyle) selectedTemplate.getStyles().get(0));
		Intent intent = new Intent(this, ImageSelectionScreen.class);
		intent.putExtra("template_style", (Parcelable) selectedTemplate.getStyles().get(0));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the session on each return so a template chosen on an earlier visit does not
		// carry over.
		CollageSession.getInstance().reset();
		loadTemplates();
		isVisible = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			// Code 0 matches the request in requestStoragePermission; only the first result, for
			// READ_EXTERNAL_STORAGE, decides whether templates load or the reject screen opens.
			case 0:{
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					loadTemplates();
				} else {
					launchPermissionRejectScreen(requestCode);
				}
			}
		}
	}

	public void checkStoragePermission() {
		// A request is made only when both permissions are missing; if either one is held,
		// templates load at once.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
			requestStoragePermission();
		} else {
			loadTemplates();
		}
	}

	private void requestStoragePermission() {
		// The system prompt is shown only when neither permission needs a rationale; otherwise the
		// rationale dialog sends the user to app settings.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					0);
		} else {
			showPermissionRationale();
		}
	}

	private void showPermissionRationale() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.grantPermission))
				.setMessage(R.string.all_permissions_not_granted)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
						// The result returns to onActivityResult under settingsRequestCode, where
						// both permissions are checked again.
						startActivityForResult(myAppSettings, settingsRequestCode);
					}
				})
				.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPermissionDeniedDialog();
					}
				})
				.setCancelable(false)
				.show();
	}

	private void showPermissionDeniedDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.exit)
				.setMessage(R.string.permission_dialouge)
				.setPositiveButton(R.string.postive_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process, not just this activity.
						System.exit(0);
					}
				})
				.setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
						startActivityForResult(myAppSettings, settingsRequestCode);
					}
				})
				.setCancelable(false)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == settingsRequestCode) {
			// Both permissions must be granted here; if not, the request starts again, which can
			// show the rationale dialog again, so the cycle repeats until access is granted or the
			// app exits.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				loadTemplates();
			} else
				requestStoragePermission();
		} else if (requestCode == purchaseRequestCode && resultCode == RESULT_OK) {
			if (data != null) {
				String purchaseType = data.getStringExtra("purcaseType");
				// A result without the extra is treated as the monthly subscription, e.g. a null
				// extra becomes "cutpaste.subscription.monthly01".
				if (purchaseType == null) {
					purchaseType = "cutpaste.subscription.monthly01";
				}
				Log.v(tag, "Got Purchase result :" + purchaseType);
				// "cutpaste.restore" tries a restore and reopens the restore screen under the same
				// code if it fails. "cutpaste.freetrail" opens the trial dialog.
				// "freetrail.show.dialog" does nothing, and any other value is bought as a product
				// id.
				if (purchaseType.equals("cutpaste.restore")) {
					if (!InAppPurchaseHelper.restorePurchase(billingService, this)) {
						startActivityForResult(new Intent(this, RestorePurchaseActivity.class), purchaseRequestCode);
					}
				} else if (purchaseType.equals("cutpaste.freetrail")) {
					showFreeTrialDialog();
				} else if (!purchaseType.equals("freetrail.show.dialog"))
					InAppPurchaseHelper.purchase(billingService, this, purchaseType);
			}
		} else if (requestCode == inAppRequestCode) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Falls back to 0 when the billing result carries no response code.
					int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

					try {
						// If the data cannot be parsed or lacks productId, the JSONException is
						// logged and reported, and nothing is marked as purchased.
						JSONObject jo = new JSONObject(purchaseData);
						String productId = jo.getString("productId");
						jo.put("RESULT", "SUCCESS");
						jo.put("RESPONSE_CODE", responseCode);
						jo.put("launchNumber", MainActivity.launchCount);
						// Saves the purchase, updates this screen's flag and switches the current
						// adapter to pro mode, then redraws every row so locked templates refresh.
						InAppPurchaseHelper.setPurchased(this, true);
						isPurchased = true;
						templateAdapter.setProMode(true);
						templateAdapter.notifyDataSetChanged();
						Log.v(tag, "Success in purcahsing :" + productId);
					} catch (JSONException e) {
						Log.v(tag, "Error finishing purchase", e);
						Crashlytics.logException(e);
					}
				}
			}
		} else if(requestCode == 310){
			if(resultCode == RESULT_OK){
				if(data != null){
					checkStoragePermission();
				}
			} else if (resultCode == RESULT_CANCELED){
				finish();
			}
		}
	}

	private void launchSubscriptionFlow() {
		InAppPurchaseHelper.showPurchaseScreen(this, purchaseRequestCode);
	}

	@Override
	public void notifyChanged() {
		// Any change reported by the adapter opens the purchase screen, whose result returns under
		// purchaseRequestCode.
		launchSubscriptionFlow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while the service is connected; after a disconnect, billingService is null
		// and no unbind is made.
		if (billingService != null) {
			unbindService(billingConnection);
		}
		isVisible = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void apply(Template template) {
		if(isVisible) {
			selectedTemplate = template;
			// Skips a null template or one without styles; otherwise it does the same as load,
			// using the first style.
			if (selectedTemplate != null && selectedTemplate.getStyles() != null && selectedTemplate.getStyles().size() > 0) {
				CollageSession.getInstance().setCurrentTemplate(selectedTemplate);
				CollageSession.getInstance().setCurrentStyle((TemplateStyle) selectedTemplate.getStyles().get(0));
				Intent intent = new Intent(this, ImageSelectionScreen.class);
				intent.putExtra("template_style", (Parcelable) selectedTemplate.getStyles().get(0));
				startActivity(intent);
			}
		}
	}

	private void showFreeTrialDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_free_trail);
		TextView planTxt = dialog.findViewById(R.id.txt_weekly);
		String tier = PreferenceHelper.getIapTier(this);
		String subs = "cutpaste.subscription.weekly05";
		// Tier "tier1" switches to the weekly07 plan; any other tier keeps weekly05, and the
		// chosen plan's price fills the after_that text.
		if(tier.equals("tier1")){
			subs = "cutpaste.subscription.weekly07";
		}
		String priceTxt = InAppPurchaseHelper.getPriceText(this, subs);
		planTxt.setText(getString(R.string.after_that, priceTxt));
		final String shownSubs = subs;
		dialog.findViewById(R.id.btnFreeUpgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tries a restore first; the plan is bought only when the restore fails, and the
				// dialog closes in both cases.
				if(!InAppPurchaseHelper.restorePurchase(billingService, CrazaartHomeActivity.this)){
					dialog.dismiss();
					// Buys the plan whose price the dialog shows (weekly07 for tier1).
					InAppPurchaseHelper.purchase(billingService, CrazaartHomeActivity.this, shownSubs);
				} else {
					dialog.dismiss();
				}
			}
		});

		dialog.findViewById(R.id.imageClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Sizes the dialog to 80% of screen width and 40% of height, e.g. 1080×1920 pixels gives
		// 864×768.
		int width = (int) (displaymetrics.widthPixels * 0.8f);
		int height = (int) (displaymetrics.heightPixels * 0.4f);
		lp.width = width;
		lp.height = height;
		lp.gravity = Gravity.CENTER;

		dialog.show();
		// The size is applied after show(), with the attributes copied from the dialog's own
		// window and width, height and gravity changed.
		dialog.getWindow().setAttributes(lp);
	}

	public void onQuickPixHelp(View view) {
		Intent helpIntent = new Intent(this, QuickPixHelp.class);
		// Marks the help screen as opened from inside the app rather than from first launch.
		helpIntent.putExtra("fromInner", true);
		startActivity(helpIntent);

	}

	private void launchPermissionRejectScreen(int requestCode){
		Intent rejectIntent = new Intent(this, PermissionRejectActivity.class);
		rejectIntent.putExtra("permission_request_for_feature", requestCode);
		// Passes the permission request code on, and waits for the result under 310, handled in
		// onActivityResult.
		startActivityForResult(rejectIntent, 310);
	}
}
