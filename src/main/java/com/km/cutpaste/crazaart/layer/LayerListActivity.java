/*
 * Lets the user reorder, delete, duplicate, edit and swap the layers of a collage held in the
 * CollageSession singleton, and starts the screens that add cut photos, images, stickers, text and
 * drawings. The session's object list is copied into layers in reverse order, so the last session
 * object is row 0, and fixed-size ImageElements are moved out into collagePinnedLayers for the
 * swap list. Most edits change layers first and then call syncLayersToEditor, which rebuilds the
 * session list from both lists. Other screens write into the session directly, and onResume picks
 * up their changes by reloading both lists and refreshing both adapters after each
 * onActivityResult.
 */
package com.km.cutpaste.crazaart.layer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.dexati.adclient.AdClientInfo;
import com.dexati.adclient.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.cutpaste.AICutActivity;
import com.km.cutpaste.MainActivity;
import com.km.cutpaste.advanceedit.CutPhotoListViewerScreen;
import com.km.cutpaste.bitmap.BitmapDecoder;
import com.km.cutpaste.crazaart.EditActivity;
import com.km.cutpaste.crazaart.addText.EditTextScreen;
import com.km.cutpaste.crazaart.addimage.EditCollageAddImageScreen;
import com.km.cutpaste.crazaart.cache.CollageSession;
import com.km.cutpaste.crazaart.collageedit.model.ImageElement;
import com.km.cutpaste.crazaart.drawing.DrawingActivity;
import com.km.cutpaste.crazaart.drawing.DrawingLayer;
import com.km.cutpaste.crazaart.layer.listener.OnLayerDeleteListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerMoveUpListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerMoveDownListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerSelectListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerDuplicateListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerEditListener;
import com.km.cutpaste.crazaart.layer.listener.OnLayerSwapListener;
import com.km.cutpaste.crazaart.stickers.EditStickerScreen;
import com.km.cutpaste.crazaart.ui.SelectedLayerView;
import com.km.cutpaste.cut.CutPhotoScreen;
import com.km.cutpaste.gallerywithflicker.GalleryTabsPagerActivity;
import com.km.cutpaste.stickers.StickerCategoryActivity;
import com.km.cutpaste.stickerview.TextSticker2;
import com.km.cutpaste.utim.R;
import com.km.cutpaste.utimity.ImageUtils;
import com.km.inapppurchase.InAppPurchaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerListActivity extends AppCompatActivity
    implements OnLayerMoveUpListener,
        OnLayerEditListener,
        OnLayerSelectListener,
        OnLayerDuplicateListener,
        OnLayerDeleteListener,
        OnLayerSwapListener,
        OnLayerMoveDownListener {
  private static final String TAG = LayerListActivity.class.getSimpleName();
  private RecyclerView layerRecyclerView;
  private RecyclerView swapPhotoRecyclerView;
  private LayerAdapter layerAdapter;
  private SwapPhotoAdapter swapAdapter;
  private Point screenSize;
  /**
   * Request codes for startActivityForResult; onActivityResult also dispatches on the literal
   * codes 100, 143 and 1002 used further down.
   */
  private final int REQUEST_CUT_PHOTO = 121;
  private final int REQUEST_ADD_COLLAGE_IMAGE = 131;
  private ImageButton backButton;
  private TextView applyTextView;
  /**
   * Session objects in reverse order, without pinned entries: index 0 is the last session object
   * and the final entry is the first session object, which is where a background image ends up.
   */
  private List layers = new ArrayList();
  /**
   * Starts from the "hasbackground" extra. When true, addImageFromPath replaces the bitmap of the
   * final entry instead of adding a new background layer.
   */
  private boolean hasBackground;
  private final int REQUEST_ADD_IMAGE = 221;
  /**
   * Snapshot of the session objects, taken once in onCreate before any edit; the preview shows
   * this list until showPreview switches it to the live session list.
   */
  private List originalLayers = new ArrayList();
  /**
   * Fixed-size ImageElements, kept out of layers and shown only by the swap adapter;
   * syncLayersToEditor writes them back into the session.
   */
  private List collagePinnedLayers = new ArrayList();
  private RelativeLayout rootLayout;
  private SelectedLayerView previewLayerView;
  private final int REQUEST_SWAP_GALLERY = 326;
  private final int REQUEST_SWAP_CUT = 583;
  private final int REQUEST_REFINE_CUT = 838;
  private AppCompatImageView rewardVideoImage;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_layer_list);
    // initViews must run first because it sets screenSize and hasBackground. copyOriginalLayers
    // runs before any edit, so the snapshot holds the session as it was on entry.
    initViews();
    loadLayers();
    copyOriginalLayers();
    // The preview container is sized, and previewLayerView is looked up, only when the session
    // already has canvas bounds.
    if (CollageSession.getInstance().getCanvasBounds() != null)
      setLayerContainerSize(
          (int) CollageSession.getInstance().getCanvasBounds().width(),
          (int) CollageSession.getInstance().getCanvasBounds().height());

    // The activity is passed once for each listener role it implements, so every row action in the
    // adapter calls back into this class.
    layerAdapter =
        new LayerAdapter(
            this,
            layers,
            this,
            this,
            this,
            this,
            this,
            this,
            hasBackground);
    layerRecyclerView.setAdapter(layerAdapter);

    swapAdapter =
        new SwapPhotoAdapter(
            this, collagePinnedLayers, this, this, this, hasBackground);
    swapPhotoRecyclerView.setAdapter(swapAdapter);

    // Selects row 0, which is the last session object, but only when there are at least two
    // layers.
    if (layers != null && layers.size() > 1) {
      CollageSession.getInstance().setSelection(layers.get(0));
    }

    AdView mAdView = findViewById(R.id.adView);
    // The banner loads only after the minimum launch count and without the in-app purchase.
    // Otherwise it is removed and the bottom bar is pinned to the parent's bottom to take its
    // place.
    if ((MainActivity.launchCount >= AdManager.minLaunchCount) && !MainActivity.isIapPurchased) {
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    } else {
      mAdView.setVisibility(View.GONE);
      ((RelativeLayout.LayoutParams) findViewById(R.id.bottomLayout).getLayoutParams())
          .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }
    // An interstitial is shown on entry whenever one has already loaded.
    if (AdManager.isAdLoaded(getApplication())) {
      AdManager.showAd(this);
    }
  }

  private void initViews() {
    screenSize = getScreenSize();
    layerRecyclerView = findViewById(R.id.list);
    swapPhotoRecyclerView = findViewById(R.id.list_swap_photo);

    layerRecyclerView.setHasFixedSize(true);
    swapPhotoRecyclerView.setHasFixedSize(true);

    LinearLayoutManager layoutManager = new LinearLayoutManager(LayerListActivity.this);
    layerRecyclerView.setLayoutManager(layoutManager);

    LinearLayoutManager layoutManager2 = new LinearLayoutManager(LayerListActivity.this);
    swapPhotoRecyclerView.setLayoutManager(layoutManager2);

    backButton = findViewById(R.id.image_button_back);
    applyTextView = findViewById(R.id.text_view_apply);
    hasBackground = getIntent().getBooleanExtra("hasbackground", false);
    rootLayout = findViewById(R.id.rootlayout);
    rewardVideoImage = findViewById(R.id.iv_rewardvideo);
    // The reward-video icon is visible only for users who are not ad-free and only while a
    // rewarded video is ready.
    if (!AdClientInfo.isAdFree(this) && AdManager.isRewardedVideoAvailable())
      rewardVideoImage.setVisibility(View.VISIBLE);
    else rewardVideoImage.setVisibility(View.GONE);
  }

  /**
   * Rebuilds layers from the session on every call, so changes made by other screens replace any
   * stale rows. Reversing puts the last session object first; the pinned entries are then split
   * out.
   */
  private void loadLayers() {
    layers.clear();
    layers.addAll(CollageSession.getInstance().getObjects());
    Collections.reverse(layers);
    separateCollageLayers();
  }

  /**
   * Walks the session list, not layers, and removes each fixed-size ImageElement from layers. It
   * must therefore run after layers has been filled, and it clears the pinned list first so
   * repeated calls do not add duplicates.
   */
  private void separateCollageLayers() {
    collagePinnedLayers.clear();
    for (Object object : CollageSession.getInstance().getObjects()) {
      if (object instanceof ImageElement) {
        ImageElement imageElement = (ImageElement) object;
        if (imageElement.isFixedSize()) {
          collagePinnedLayers.add(object);
          layers.remove(object);
        }
      }
    }
  }

  /**
   * onActivityResult runs before onResume, so results that write straight into the session, such
   * as replaceSelectedWithCut, show up here through the reload.
   */
  @Override
  protected void onResume() {
    loadLayers();
    if (layerAdapter != null) layerAdapter.notifyDataSetChanged();
    if (swapAdapter != null) swapAdapter.notifyDataSetChanged();
    updateButtons();
    super.onResume();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.finish();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDeleteLayer(int index) {
    // Negative indexes are ignored. The selection fix must run before the removal, because it
    // reads the entry that is still at index.
    if (index >= 0) {
      clearSelectionIfRemoved(index);
      layers.remove(index);
      layerAdapter.notifyDataSetChanged();
      CollageSession.getInstance().setModified(true);
      CollageSession.getInstance().setLocked(true);
      syncLayersToEditor();
    }
  }

  /**
   * Moves the selection to a neighbour when the row being deleted is the selected one. The
   * neighbour at index + 1 is preferred because it slides into index after the removal. Example:
   * in [A, B, C] with B selected, deleting index 1 selects C; deleting the selected C at index 2
   * selects B. If the list has one entry, the selection stays null.
   */
  private void clearSelectionIfRemoved(int index) {
    if (layers.get(index) == CollageSession.getInstance().getSelection()) {
      CollageSession.getInstance().setSelection(null);
      if (index + 1 < layers.size()) {
        CollageSession.getInstance().setSelection(layers.get(index + 1));
      } else {
        if (index - 1 >= 0) {
          CollageSession.getInstance().setSelection(layers.get(index - 1));
        }
      }
    }
  }

  /**
   * Writes both lists back into the session in session order. Example: layers [C, B, A] and pinned
   * [P] are added as [P, C, B, A] and then reversed to [A, B, C, P]. Pinned entries therefore
   * always follow the other layers in the session list.
   */
  private void syncLayersToEditor() {
    CollageSession.getInstance().getObjects().clear();
    CollageSession.getInstance().getObjects().addAll(collagePinnedLayers);
    CollageSession.getInstance().getObjects().addAll(layers);
    Collections.reverse(CollageSession.getInstance().getObjects());
  }

  /**
   * Swaps index with index - 1 by removing and re-adding entries. Example: [A, B, C] with index 1
   * becomes [A, C] and then [A, A, C], then [A, C] and then [B, A, C]. Nothing happens at index 0.
   * The session is marked modified and locked before the sync.
   */
  @Override
  public void onMoveLayerUp(int index) {
    if (index - 1 >= 0) {
      Object previousTop = layers.get(index);
      Object previousBottom = layers.get(index - 1);
      layers.remove(index);
      layerAdapter.notifyDataSetChanged();
      layers.add(index, previousBottom);
      layers.remove(index - 1);
      layerAdapter.notifyDataSetChanged();
      layers.add(index - 1, previousTop);
      layerAdapter.notifyDataSetChanged();
      CollageSession.getInstance().setModified(true);
      CollageSession.getInstance().setLocked(true);
      syncLayersToEditor();
    }
  }

  @Override
  public void onMoveLayerDown(int index) {
    // Mirror of onMoveLayerUp for index and index + 1. Example: [A, B, C] with index 0 becomes
    // [A, C] and [A, A, C], then [A, C] and [B, A, C]. Does nothing on the last entry.
    if (index + 1 < layers.size()) {
      Object previousTop = layers.get(index + 1);
      Object previousBottom = layers.get(index);
      layers.remove(index + 1);
      layerAdapter.notifyDataSetChanged();
      layers.add(index + 1, previousBottom);
      layers.remove(index);
      layerAdapter.notifyDataSetChanged();
      layers.add(index, previousTop);
      layerAdapter.notifyDataSetChanged();
      CollageSession.getInstance().setModified(true);
      CollageSession.getInstance().setLocked(true);
      syncLayersToEditor();
    }
  }

  /**
   * Result code 1000 tells the caller that no layers are left. When layers remain, the caller gets
   * whatever result was set before.
   */
  public void onClickBack(View view) {
    if (layers.size() <= 0) {
      setResult(1000, getIntent());
    }
    finish();
  }

  @Override
  public void onBackPressed() {
    if (layers.size() <= 0) {
      setResult(1000, getIntent());
    }
    // While the preview overlay is showing, back only hides it. Otherwise a loaded interstitial is
    // shown and the activity closes.
    if (rootLayout.getVisibility() == View.VISIBLE) rootLayout.setVisibility(View.GONE);
    else {
      if (AdManager.isAdLoaded(this.getApplication())) {
        AdManager.showAd(this);
      }
      super.onBackPressed();
    }
  }

  /**
   * Handles only txtEdit, and returns early when nothing is selected. Image layers open
   * EditActivity, with the bitmap handed over through its static sourceBitmap field, and report
   * back under request 143. Drawing and text layers open their editors with mode true and return
   * no result.
   */
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.txtEdit:
        if (CollageSession.getInstance().getSelection() == null) return;
        if (CollageSession.getInstance().getSelection() instanceof ImageElement) {
          ImageElement selectedImageObject =
              (ImageElement) CollageSession.getInstance().getSelection();
          Log.e(TAG, "selectedImageObject.getImageUrl(): " + selectedImageObject.getName());
          Intent intent = new Intent(this, EditActivity.class);
          EditActivity.sourceBitmap = selectedImageObject.getBitmap();
          intent.putExtra("imageUrl", selectedImageObject.getName());
          intent.putExtra("isbackground", selectedImageObject.isBackground());
          startActivityForResult(intent, 143);
        } else if (CollageSession.getInstance().getSelection() instanceof DrawingLayer) {
          Intent intent = new Intent(this, DrawingActivity.class);
          intent.putExtra("mode", true);
          startActivity(intent);
        } else if (CollageSession.getInstance().getSelection() instanceof TextSticker2) {
          Intent intent = new Intent(this, EditTextScreen.class);
          intent.putExtra("mode", true);
          startActivity(intent);
        }
        break;
    }
  }

  /**
   * The gallery result arrives under REQUEST_ADD_COLLAGE_IMAGE. Its path is forwarded to
   * EditCollageAddImageScreen, which adds the image to the session; the change shows up here on
   * the next onResume.
   */
  public void openGalleryForSticker() {
    Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
    startActivityForResult(intent, REQUEST_ADD_COLLAGE_IMAGE);
  }

  /**
   * First step of adding a cut photo. The gallery answers under 100, onActivityResult then opens a
   * cut screen, and that screen's result under REQUEST_CUT_PHOTO adds the new layer.
   */
  public void openCutPhoto(View view) {
    Intent galleryIntent = new Intent(this, GalleryTabsPagerActivity.class);
    galleryIntent.putExtra("isCutSelected", true);
    galleryIntent.putExtra("show_cut_option", true);
    galleryIntent.putExtra("isAiCutSelected", true);
    startActivityForResult(galleryIntent, 100);
  }

  public void openDrawing(View view) {
    startActivity(new Intent(this, DrawingActivity.class));
  }

  /**
   * The chosen sticker paths come back under 1002 as the "StickerpathList" extra.
   */
  public void openStickers(View view) {
    startActivityForResult(new Intent(this, StickerCategoryActivity.class), 1002);
  }

  public void openText(View view) {
    startActivity(new Intent(this, EditTextScreen.class));
  }

  public void openShape(View view) {}

  /**
   * The index is not read; both lists are simply redrawn.
   */
  @Override
  public void onLayerSelected(int index) {
    swapAdapter.notifyDataSetChanged();
    layerAdapter.notifyDataSetChanged();
  }

  @Override
  public void onDuplicateLayer(int index) {
    // Only ImageElement, DrawingLayer and TextSticker2 rows are copied; a row of any other type
    // leaves the list unchanged. Inserting at index pushes the source down to index + 1.
    Object sourceObject = layers.get(index);
    if (sourceObject instanceof ImageElement) {
      ImageElement sourceImageElement = (ImageElement) sourceObject;
      ImageElement cloneImageElement = new ImageElement(sourceImageElement);
      // Add the clone on top of the source layer
      layers.add(index, cloneImageElement);
      layerAdapter.notifyDataSetChanged();
      CollageSession.getInstance().setModified(true);
      CollageSession.getInstance().setLocked(true);
      syncLayersToEditor();
    } else if (sourceObject instanceof DrawingLayer) {
      DrawingLayer sourceDrawingLayer = (DrawingLayer) sourceObject;
      DrawingLayer cloneDrawingLayer = new DrawingLayer(sourceDrawingLayer);
      // Inserted at index, like the image copy, so the source moves one row down.
      layers.add(index, cloneDrawingLayer);
      layerAdapter.notifyDataSetChanged();
      CollageSession.getInstance().setModified(true);
      CollageSession.getInstance().setLocked(true);
      syncLayersToEditor();
    } else if (sourceObject instanceof TextSticker2) {
      try {
        TextSticker2 sourceSticker = (TextSticker2) sourceObject;
        // A failed clone is logged and reported to Crashlytics, and the list is left as it was.
        TextSticker2 clonedSticker = (TextSticker2) sourceSticker.clone();
        layers.add(index, clonedSticker);
        layerAdapter.notifyDataSetChanged();
        CollageSession.getInstance().setModified(true);
        CollageSession.getInstance().setLocked(true);
        syncLayersToEditor();
      } catch (CloneNotSupportedException cloneNotSupportException) {
        Log.v(TAG, "Error on createDuplicateLayer", cloneNotSupportException);
        Crashlytics.logException(cloneNotSupportException);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results are handled, so a cancelled child screen changes nothing.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_ADD_COLLAGE_IMAGE: // Add sticker
          String path = data.getStringExtra("path");
          if (path != null) {
            Intent intent = new Intent(this, EditCollageAddImageScreen.class);
            intent.putExtra("image_path", path);
            startActivity(intent);
          }
          break;
        case 143: // Edit image
          CollageSession.getInstance().setModified(true);
          CollageSession.getInstance().setLocked(true);
          // After an image edit, the first session object becomes the selection; layers itself is
          // refreshed by the reload in onResume.
          CollageSession.getInstance().setSelection(CollageSession.getInstance().getObjects().get(0));
          layerAdapter.notifyDataSetChanged();
          break;
        case REQUEST_CUT_PHOTO:
          {
            String resultFile = data.getStringExtra("path");
            data.getBooleanExtra("isFromCut", false);
            // The cut result is decoded with the screen size passed as the width and height
            // arguments; if decoding gives null, nothing is added.
            CollageSession.getInstance()
                .setPreviewBitmap(
                    BitmapDecoder.loadBitmap(
                        this, screenSize.x, screenSize.y, true, null, resultFile));
            if (CollageSession.getInstance().getPreviewBitmap() == null) {
              break;
            }
            RectF canvas = CollageSession.getInstance().getCanvasBounds();
            RectF bounds =
                new RectF(
                    0,
                    0,
                    CollageSession.getInstance().getPreviewBitmap().getWidth(),
                    CollageSession.getInstance().getPreviewBitmap().getHeight());
            // The element gets a mutable ARGB_8888 copy because the preview bitmap is recycled
            // right after, so the element must not share it.
            ImageElement imgElement =
                new ImageElement(
                    CollageSession.getInstance()
                        .getPreviewBitmap()
                        .copy(Bitmap.Config.ARGB_8888, true),
                    getResources());
            CollageSession.getInstance().recyclePreviewBitmap();
            // bounds starts at (0, 0), so this places its centre on the canvas centre. Example: a
            // 1080-wide canvas from 0 and a 400-wide bitmap give a left edge of 540 - 200 = 340,
            // spanning 340 to 740.
            bounds.offsetTo(
                canvas.centerX() - bounds.centerX(), canvas.centerY() - bounds.centerY());
            imgElement.placeInRect(getResources(), bounds);
            // Row 0 is the top of the list, and after the sync it becomes the last session object.
            layers.add(0, imgElement);
            CollageSession.getInstance().setModified(true);
            CollageSession.getInstance().setLocked(true);
            layerAdapter.notifyDataSetChanged();
            syncLayersToEditor();
          }
          break;
        case REQUEST_ADD_IMAGE:
          {
            String path2 = data.getStringExtra("path");
            if (path2 != null) {
              addImageFromPath(path2);
            }
          }
          break;
        case REQUEST_SWAP_GALLERY:
          if (resultCode == RESULT_OK && data != null) {
            cutPhotoFromResult(data);
          }
          break;
        case 100:
          {
            if (data != null) {
              String path2 = data.getStringExtra("path");
              Intent intent;
              // The AI cut screen is used after a purchase or when AI cut is available; otherwise
              // the manual CutPhotoScreen opens. Either screen is asked to return its result,
              // which comes back under REQUEST_CUT_PHOTO.
              if (InAppPurchaseHelper.hasPurchased(this) || ImageUtils.isAiCutAvailable(this)) {
                intent = new Intent(this, AICutActivity.class);
              }else {
                intent = new Intent(this, CutPhotoScreen.class);
              }
              intent.putExtra("result_return", true);
              intent.putExtra("launchFromCrazart", true);
              intent.putExtra("iscut", true);
              intent.putExtra("url", path2);
              // The licence extra is passed on only when the gallery supplied one.
              if(data.getStringExtra("licence") != null){
                intent.putExtra("licence", data.getStringExtra("licence"));
              }
              intent.putExtra("show_cut_option", true);
              startActivityForResult(intent, REQUEST_CUT_PHOTO);
            }
          }
          break;
        case REQUEST_SWAP_CUT:
          {
            if (resultCode == RESULT_OK) {
              // The swap cut result carries its file under "path", while the refine result below
              // uses "imgPath".
              replaceSelectedWithCut(data.getStringExtra("path"));
            }
          }
          break;
        case REQUEST_REFINE_CUT:
          {
            if (resultCode == RESULT_OK) {
              replaceSelectedWithCut(data.getStringExtra("imgPath"));
            }
          }
          break;
        case 1002:
          Log.e("Inside", "Request Sticker");
          // The paths go to EditStickerScreen, which places the stickers. This screen only marks
          // the session changed and refreshes its list; the new rows arrive through onResume.
          stickerPaths = data.getStringArrayListExtra("StickerpathList");
          if (stickerPaths != null) {
            CollageSession.getInstance().setModified(true);
            CollageSession.getInstance().setLocked(true);
            layerAdapter.notifyDataSetChanged();
            Intent editStickerIntent = new Intent(this, EditStickerScreen.class);
            editStickerIntent.putExtra("stickerPath", stickerPaths);
            startActivity(editStickerIntent);
          }
      }
    }
  }

  /**
   * Holds the last sticker selection so it can be passed on to EditStickerScreen.
   */
  ArrayList<String> stickerPaths;

  /**
   * Display size in pixels, passed as the width and height arguments to every
   * BitmapDecoder.loadBitmap call in this class.
   */
  private Point getScreenSize() {
    Point display = new Point();
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    display.x = metrics.widthPixels;
    display.y = metrics.heightPixels;
    return display;
  }

  @Override
  public void onEditLayer(Object object) {
    if (object instanceof ImageElement) {
      ImageElement imageElement = (ImageElement) object;
      Log.e(TAG, "selectedImageObject.getImageUrl(): " + imageElement.getName());
      Intent intent = new Intent(this, EditActivity.class);
      EditActivity.sourceBitmap = imageElement.getBitmap();
      intent.putExtra("imageUrl", imageElement.getName());
      intent.putExtra("isbackground", imageElement.isBackground());
      startActivityForResult(intent, 143);
    } else if (object instanceof DrawingLayer) {
      Intent intent = new Intent(this, DrawingActivity.class);
      intent.putExtra("mode", true);
      startActivity(intent);
    } else if (object instanceof TextSticker2) {
      Intent intent = new Intent(this, EditTextScreen.class);
      intent.putExtra("mode", true);
      startActivity(intent);
    }
  }

  /**
   * With no layers, only the back button is shown; once any layer exists, only the apply text is
   * shown.
   */
  private void updateButtons() {
    if (layers.size() <= 0) {
      applyTextView.setVisibility(View.GONE);
      backButton.setVisibility(View.VISIBLE);
    } else {
      applyTextView.setVisibility(View.VISIBLE);
      backButton.setVisibility(View.GONE);
    }
  }

  private void openGalleryForBackground() {
    Intent intent = new Intent(this, GalleryTabsPagerActivity.class);
    intent.putExtra("title", getString(R.string.add_image));
    startActivityForResult(intent, REQUEST_ADD_IMAGE);
  }

  /**
   * Adds the chosen image as a hidden background element and sets hasBackground, so later image
   * picks go to replaceTopLayerImage. The element is centred on the canvas in the same way as cut
   * photos.
   */
  private void addImageAsLayer(String resultFile) {
    hasBackground = true;
    layerAdapter.setBoundaryMode(hasBackground);
    Bitmap smallBitmap =
        BitmapDecoder.loadBitmap(this, screenSize.x, screenSize.y, true, null, resultFile);

    RectF canvas = CollageSession.getInstance().getCanvasBounds();
    RectF bounds = new RectF(0, 0, smallBitmap.getWidth(), smallBitmap.getHeight());
    ImageElement imgElement = new ImageElement(smallBitmap, getResources());
    imgElement.setBackground(true);
    imgElement.setHidden(true);
    bounds.offsetTo(canvas.centerX() - bounds.centerX(), canvas.centerY() - bounds.centerY());
    imgElement.placeInRect(getResources(), bounds);
    // Appended as the final row, so the sync makes it the first session object, the position that
    // replaceSelectedWithCut also treats as background.
    layers.add(layers.size(), imgElement);

    CollageSession.getInstance().setModified(true);
    CollageSession.getInstance().setLocked(true);
    layerAdapter.notifyDataSetChanged();
    syncLayersToEditor();
  }

  public void onClickImage(View view) {
    showAddImageDialog();
  }

  /**
   * Positive button adds the image as a background through REQUEST_ADD_IMAGE, negative adds it as
   * a sticker through REQUEST_ADD_COLLAGE_IMAGE, and neutral just closes the dialog.
   */
  private void showAddImageDialog() {

    new AlertDialog.Builder(this, R.style.AlertDialogCustom)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(R.string.label_Confirmation)
        .setMessage(R.string.msg_dialog_add_image)
        .setPositiveButton(
            getString(R.string.label_add_image_as_background),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                openGalleryForBackground();
              }
            })
        .setNegativeButton(
            getString(R.string.label_add_image_as_sticker),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                openGalleryForSticker();
              }
            })
        .setNeutralButton(
            getString(R.string.label_cancel_caps),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
        .show();
  }

  /**
   * Puts the new bitmap into the final row's element and scales it to cover the old bounds while
   * keeping the image's aspect ratio. The element is changed in place and the lists are not
   * rebuilt.
   */
  private void replaceTopLayerImage(String resultFile) {
    Bitmap smallBitmap =
        BitmapDecoder.loadBitmap(this, screenSize.x, screenSize.y, true, null, resultFile);

    ImageElement imgElement = (ImageElement) layers.get(layers.size() - 1);
    RectF bounds =
        new RectF(
            imgElement.getLeft(),
            imgElement.getTop(),
            imgElement.getRight(),
            imgElement.getBottom());

    float imageWidth = smallBitmap.getWidth();
    float imageHeight = smallBitmap.getHeight();
    float boundsWidth = bounds.width();
    // First tries the old width with the image's ratio; if that is shorter than the old height, it
    // switches to the old height instead. Example: bounds 600x400 and image 800x200 give a height
    // of 150, which is less than 400, so the size becomes 1600x400.
    float boundsHeight = boundsWidth * (imageHeight / imageWidth);

    if (boundsHeight < bounds.height()) {
      boundsHeight = bounds.height();
      boundsWidth = boundsHeight * (imageWidth / imageHeight);
    }

    RectF newBounds = new RectF(0, 0, boundsWidth, boundsHeight);
    // The new rectangle is centred on the old bounds' centre, so any overflow is split evenly on
    // both sides.
    newBounds.offsetTo(
        bounds.centerX() - newBounds.centerX(), bounds.centerY() - newBounds.centerY());

    imgElement.setFresh(false);
    imgElement.setBitmap(smallBitmap);
    imgElement.placeInRect(getResources(), newBounds);
  }

  /**
   * Chooses between replacing the existing background and creating one, based on hasBackground.
   */
  private void addImageFromPath(String path) {
    if (hasBackground) {
      replaceTopLayerImage(path);
    } else {
      addImageAsLayer(path);
    }
  }

  public void onClickPreview(View view) {
    showPreview();
  }

  /**
   * Switches the preview from the entry snapshot to the live session list before showing the
   * overlay.
   */
  private void showPreview() {
    CollageSession.getInstance().setModified(true);
    CollageSession.getInstance().setLocked(true);
    previewLayerView.setLayerList(CollageSession.getInstance().getObjects());
    rootLayout.setVisibility(View.VISIBLE);
    previewLayerView.invalidate();
  }

  private void copyOriginalLayers() {
    originalLayers.addAll(CollageSession.getInstance().getObjects());
  }

  public void onClickHideLayout(View view) {
    rootLayout.setVisibility(View.GONE);
  }

  /**
   * Sizes the preview container to the canvas bounds and fills it with the entry snapshot. The
   * overlay starts hidden; both btnOk and onClickHideLayout hide it again.
   */
  private void setLayerContainerSize(int x, int y) {
    RelativeLayout rlLeft = findViewById(R.id.viewcontainer);
    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) rlLeft.getLayoutParams();
    params2.width = x;
    params2.height = y;
    rlLeft.setLayoutParams(params2);
    previewLayerView = findViewById(R.id.preview);
    previewLayerView.setLayerList(originalLayers);
    previewLayerView.invalidate();
    ((AppCompatImageView) findViewById(R.id.btnOk))
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                rootLayout.setVisibility(View.GONE);
              }
            });
    rootLayout.setVisibility(View.GONE);
  }

  @Override
  public void onSwapLayer(Object view) {
    onLayerSelected(-1);
    showSwapDialog((Object) view);
  }

  private void showSwapDialog(Object view) {
    LayoutInflater layoutInflaterAndroid =
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The dialog view is inflated without a parent, so its layout params come from the dialog.
    final View swapView = layoutInflaterAndroid.inflate(R.layout.layout_dialog_swap, null);
    final AlertDialog
        dialog =
            new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setView(swapView)
                .show();
    final CustomView layout = swapView.findViewById(R.id.customView);
    // The preview in the dialog shows the session selection, not the row object passed in, and it
    // is cast to ImageElement.
    layout.setItem((ImageElement) CollageSession.getInstance().getSelection());

    swapView
        .findViewById(R.id.ll_gallery)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Each option starts its flow and then dismisses the dialog; the results return
                // through onActivityResult.
                openGalleryForSwap();
                dialog.dismiss();
              }
            });
    swapView
        .findViewById(R.id.ll_edit_existing)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                editSelectedLayer(view);
                dialog.dismiss();
              }
            });

    swapView
        .findViewById(R.id.ll_cut_photos)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                openCutPhotoListForRefine();
                dialog.dismiss();
              }
            });

    swapView
        .findViewById(R.id.button_cancel)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                dialog.dismiss();
              }
            });
  }

  /**
   * Opens EditActivity only for image rows; any other object is ignored. The result returns under
   * 143, like the other image edits.
   */
  private void editSelectedLayer(Object view) {
    if (view instanceof ImageElement) {
      ImageElement selectedImageObject = (ImageElement) view;
      Log.e(TAG, "selectedImageObject.getImageUrl(): " + selectedImageObject.getName());
      Intent intent = new Intent(this, EditActivity.class);
      EditActivity.sourceBitmap = selectedImageObject.getBitmap();
      intent.putExtra("imageUrl", selectedImageObject.getName());
      intent.putExtra("isbackground", selectedImageObject.isBackground());
      startActivityForResult(intent, 143);
    }
  }

  /**
   * Unlike openCutPhoto, this does not request AI cut in the gallery, and its result comes back
   * under REQUEST_SWAP_GALLERY.
   */
  private void openGalleryForSwap() {
    Intent intent3 = new Intent(this, GalleryTabsPagerActivity.class);
    intent3.putExtra("isCutSelected", true);
    intent3.putExtra("show_cut_option", true);
    startActivityForResult(intent3, REQUEST_SWAP_GALLERY);
  }

  /**
   * Same cut-screen choice as request 100, but the result returns under REQUEST_SWAP_CUT, so it
   * replaces the selected element instead of adding a layer.
   */
  private void cutPhotoFromResult(Intent data) {
    String path2 = data.getStringExtra("path");
    Intent intent;
    if (InAppPurchaseHelper.hasPurchased(this) || ImageUtils.isAiCutAvailable(this)) {
      intent = new Intent(this, AICutActivity.class);
    } else {
      intent = new Intent(this, CutPhotoScreen.class);
    }
    intent.putExtra("result_return", true);
    intent.putExtra("launchFromCrazart", true);
    intent.putExtra("iscut", true);
    intent.putExtra("url", path2);
    if(data.getStringExtra("licence") != null){
      intent.putExtra("licence", data.getStringExtra("licence"));
    }
    startActivityForResult(intent, REQUEST_SWAP_CUT);
  }

  /**
   * The chosen cut photo returns under REQUEST_REFINE_CUT and also replaces the selected element.
   */
  private void openCutPhotoListForRefine() {
    Intent intent2 = new Intent();
    intent2.setClass(this, CutPhotoListViewerScreen.class);
    intent2.putExtra("title", getString(R.string.title_cut_photo_refine));
    intent2.putExtra("isFromCrazart", true);
    startActivityForResult(intent2, REQUEST_REFINE_CUT);
  }

  /**
   * Replaces the selected ImageElement in the session with a copy that carries the new bitmap,
   * keeping its hidden flag. It does nothing when decoding fails or the selection is not an image.
   * layers is rebuilt later by onResume.
   */
  private void replaceSelectedWithCut(String resultFile) {
    Bitmap smallBitmap =
        BitmapDecoder.loadBitmap(this, screenSize.x, screenSize.y, true, null, resultFile);
    if (smallBitmap != null
        && CollageSession.getInstance().getSelection() instanceof ImageElement) {
      ImageElement copyImgElement =
          new ImageElement((ImageElement) CollageSession.getInstance().getSelection());
      copyImgElement.setHidden(((ImageElement) CollageSession.getInstance().getSelection()).isHidden());
      copyImgElement.setBitmap(smallBitmap);
      RectF rectF =
          new RectF(
              copyImgElement.getLeft(),
              copyImgElement.getTop(),
              copyImgElement.getRight(),
              copyImgElement.getBottom());
      // The old bounds are stretched horizontally by the new image's width-to-height ratio.
      // Example: ratio 2 maps (100, 50)-(300, 250) to (200, 50)-(600, 250), since the scale is
      // applied from the origin.
      float imgRatio = (float) smallBitmap.getWidth() / (float) smallBitmap.getHeight();
      Matrix matrix = new Matrix();
      matrix.postScale(imgRatio, 1);
      matrix.mapRect(rectF);
      copyImgElement.setFresh(true);
      copyImgElement.placeInRectKeepRatio(getResources(), rectF, true);
      ImageElement ele = (ImageElement) CollageSession.getInstance().getSelection();
      // The copy keeps the original's slot in the session list, and session index 0 is flagged as
      // background.
      int index = CollageSession.getInstance().getObjects().indexOf(ele);
      if (index == 0) {
        copyImgElement.setBackground(true);
      }
      CollageSession.getInstance().getObjects().set(index, copyImgElement);
      // The copy becomes the selection, so later swaps and edits act on the new element.
      CollageSession.getInstance().setSelection(copyImgElement);
      CollageSession.getInstance().setModified(true);
      CollageSession.getInstance().setLocked(true);
    }
  }
}
