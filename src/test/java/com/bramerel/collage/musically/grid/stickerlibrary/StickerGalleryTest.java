/*
 * Robolectric tests drive the sticker gallery inside MainActivity. openGallery launches on a
 * generated photo, opens the gallery, waits for its drawer and sets the shared activity and
 * gallery fields that the other helpers read. showCategory and tapSticker simulate clicks on the
 * drawer list and on the sticker grid. The tests then check the selection header, the limit
 * dialog, the drawer, the gallery's selection state and the pixels of the confirmed photo.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bramerel.collage.musically.grid.MainActivity;
import com.devtjs.photo.collage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryTest {

  MainActivity activity;
  StickerGalleryFragment gallery;

  void openGallery() throws Exception {
    activity = launch(writePng(colourful(400, 300), "stickers.png"));
    click(activity, R.id.button_stickers);
    gallery = (StickerGalleryFragment) screen(activity);
    // The drawer opens by itself after 600 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
  }

  /**
   * Drawer rows sit one below their category index, so category 6 is row 7. Finishing the
   * background work lets the grid hold the new category before a tap.
   */
  void showCategory(int category) throws Exception {
    ListView drawer = (ListView) activity.findViewById(R.id.sticker_nav_drawer);
    drawer.performItemClick(null, category + 1, 0);
    finishBackgroundWork();
  }

  /**
   * Cells come from the adapter with no view to reuse, so a tap does not depend on which children
   * the grid has laid out.
   */
  void tapSticker(int position) throws Exception {
    GridView grid = (GridView) activity.findViewById(R.id.gridView);
    View cell = grid.getAdapter().getView(position, null, grid);
    grid.performItemClick(cell, position, position);
  }

  String header() {
    return ((android.widget.TextView) activity.findViewById(R.id.textView_header)).getText().toString();
  }

  @Test
  public void confirmedStickersAreDrawnOntoThePhoto() throws Exception {
    openGallery();
    tapSticker(0);
    tapSticker(1);
    assertEquals("2/12 selected", header());
    activity.findViewById(R.id.sticker_gallery_ok).performClick();
    finishBackgroundWork();

    Bitmap photo = photo(activity);
    Bitmap first = BitmapFactory.decodeResource(activity.getResources(), StickerCatalog.stickerIds[0][0]);
    Bitmap second = BitmapFactory.decodeResource(activity.getResources(), StickerCatalog.stickerIds[0][1]);
    // The first sticker is drawn from the top-left corner and the second starts right after the
    // first one's width. The pixel at (300, 200) keeps the generated colour, and a null screen
    // means the gallery closed.
    assertEquals(first.getPixel(32, 32), photo.getPixel(32, 32));
    assertEquals(second.getPixel(32, 32), photo.getPixel(first.getWidth() + 32, 32));
    assertEquals(colourful(400, 300).getPixel(300, 200), photo.getPixel(300, 200));
    assertNull(screen(activity));
  }

  @Test
  public void aThirteenthPickShowsTheLimitButAPickCanBeUndone() throws Exception {
    openGallery();
    // Three picks come from each of categories 0 to 3: i = 0..2 take positions 0..2 of category 0,
    // i = 3..5 the same positions of category 1, and so on up to twelve.
    for (int i = 0; i < 12; i++) {
      if (i % 3 == 0) {
        showCategory(i / 3);
      }
      tapSticker(i % 3);
    }
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    // The thirteenth tap shows the dialog but changes neither the selection nor that sticker's
    // count.
    showCategory(4);
    tapSticker(0);
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    assertEquals(12, gallery.selectedStickers.size());
    assertEquals(0, gallery.gridAdapter.items[0].selectedCount);

    // Position 2 of category 3 was the twelfth pick, so tapping it again removes it and frees a
    // slot.
    showCategory(3);
    tapSticker(2);
    assertEquals("11/12 selected", header());
    assertEquals(0, gallery.gridAdapter.items[2].selectedCount);
  }

  @Test
  public void aDrawerRowShowsItsCategory() throws Exception {
    openGallery();
    showCategory(6);
    Sticker[] shown = gallery.gridAdapter.items;
    assertEquals(StickerCatalog.stickerIds[6][0], shown[0].resId);
    assertEquals(((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount(),
        StickerCatalog.stickerIds[6].length);
  }

  @Test
  public void theMenuButtonOpensTheDrawerThenClearsEveryPick() throws Exception {
    openGallery();
    tapSticker(0);
    showCategory(1);
    GridView grid = (GridView) activity.findViewById(R.id.gridView);
    // Unlike tapSticker, this clicks the grid's shown child, so its selection mark can be checked;
    // choosing a category also hides the drawer.
    grid.performItemClick(grid.getChildAt(2), 2, 2);
    assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.image_view_item_selected).getVisibility());
    View drawer = activity.findViewById(R.id.sticker_nav_drawer);
    assertEquals(View.GONE, drawer.getVisibility());

    // While the drawer is hidden, the menu button only shows it and keeps both picks; the second
    // press, with the drawer shown, clears the picks of every category.
    activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
    assertEquals(View.VISIBLE, drawer.getVisibility());
    assertEquals(2, gallery.selectedStickers.size());

    activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
    assertEquals(0, gallery.selectedStickers.size());
    assertEquals(0, gallery.stickerGroups[0][0].selectedCount);
    assertEquals("0/12 selected", header());
    // The mark is checked only after the main looper has run its pending tasks.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.image_view_item_selected).getVisibility());
  }

  @Test
  public void withoutAListenerTheMenuButtonStillClearsThePicks() throws Exception {
    openGallery();
    gallery.setOnStickerSelectedListener(null);
    tapSticker(0);
    activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
    activity.findViewById(R.id.imb_fragment_sticker_menu).performClick();
    assertEquals(0, gallery.selectedStickers.size());
  }

  @Test
  public void aRecycledCellBoundToADownloadedStickerDropsTheOldImage() throws Exception {
    openGallery();
    GridView grid = (GridView) activity.findViewById(R.id.gridView);
    // Item 1 is marked downloaded, and the cell made for position 0 is rebound to position 1, as a
    // grid does when it reuses views. Afterwards the image must be the adapter's placeholder, not
    // position 0's picture.
    gallery.gridAdapter.items[1].downloaded = true;
    View cell = gallery.gridAdapter.getView(0, null, grid);
    gallery.gridAdapter.getView(1, cell, grid);
    finishBackgroundWork();
    ImageView image = (ImageView) cell.findViewById(R.id.imageView);
    assertSame(gallery.gridAdapter.placeholderBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
  }
}
