/*
 * Shows a sticker picker: a grid of one category's stickers plus a side drawer listing the
 * categories, where taps on grid cells select or deselect stickers up to a shared limit. Sticker
 * groups and drawer rows are both built with downloaded entries first and built-in ones after, and
 * the drawer's header row shifts every category to position index + 1, so drawer position p shows
 * stickerGroups[p - 1]. The lifecycle order matters: onAttach stores the context, onCreateView
 * builds the header, toggle and drawer, and onActivityCreated builds the grid and opens the drawer
 * after 600 ms. The OK button resets every sticker's count and hands the tapped-order selection to
 * the listener, or removes the fragment when no listener is set.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.devtjs.photo.collage.free.R;
import com.bramerel.collage.musically.grid.data.StickerRepository;

import java.util.ArrayList;
import java.util.List;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Index into stickerGroups of the category shown first; it is static, so it is shared by every
	 * instance and read when currentCategory is initialised.
	 */
	public static int initialCategory = 0;

	/**
	 * Limit on baseSelectedCount plus selectedStickers.size(); it is also formatted into the
	 * header and limit-dialog strings.
	 */
	final int maxItems = 12;
	/**
	 * The OK button only delivers a selection while this is zero or less; the 30-second fallback
	 * only removes the fragment while it is positive.
	 */
	int pendingCount = 0;
	Context context;
	Activity activity;
	/**
	 * One array per category, with downloaded groups first and catalog groups after; it is built
	 * lazily by loadStickerGroups.
	 */
	Sticker[][] stickerGroups;
	GridView gridView;
	StickerGridAdapter gridAdapter;
	TextView headerText;
	View progressView;
	ImageView toggleButton;
	/* drawer */
	DrawerLayout drawerLayout;
	ListView drawerList;
	NavItem[] navItems;
	// A drawer position: the header row comes first, so the initial category is at + 1.
	int currentCategory = initialCategory + 1;
	Animation slideInAnimation, slideOutAnimation;
	/**
	 * Screen x of the toggle's right edge; 0 means not measured yet.
	 */
	int toggleRight = 0;
	StickerGalleryFragment selfFragment = this;
	float drawerOffsetX = 0.0f;
    private LinearLayout gridContentLayout;
	
	View.OnClickListener clickListener = new ButtonClickListener();
	OnStickerSelectedListener listener;

	/**
	 * Holds the same Sticker objects as stickerGroups, in tap order, so removal compares
	 * references.
	 */
	List<Sticker> selectedStickers = new ArrayList<Sticker>();

	public void setOnStickerSelectedListener(OnStickerSelectedListener l) {
		listener = l;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Copies row k of stickerIds into stickerGroups[start + k] for every slot from start up to
	 * end. For example, start 2 and end 4 fill slots 2 and 3 from rows 0 and 1. stickerIds needs
	 * at least end - start rows, and a null array leaves the slots untouched.
	 */
	private void fillStickerGroups(int start, int end, int[][] stickerIds) {
		if (stickerIds == null) {
			return;
		}

		int outerIdx = 0;
		for (int i = start; i < end; i++, outerIdx++) {
			int innerLen = stickerIds[outerIdx].length;
			stickerGroups[i] = new Sticker[innerLen];
			for (int j = 0; j < innerLen; j++) {
				stickerGroups[i][j] = new Sticker(stickerIds[outerIdx][j]);
			}
		}
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			
			// The menu and OK buttons share this listener; the two checks are independent, and any
			// other id does nothing.
			if (vId == R.id.imb_fragment_sticker_menu) {
				onMenuButtonClick();
			}

			if (vId == R.id.sticker_gallery_ok) {
				// Fallback that runs 30 s later whether or not the selection is delivered below.
				new Handler().postDelayed(new DismissProgressRunnable(), 30000);

				// clear stickerGroups
				for (Sticker[] group : stickerGroups) {
					for (Sticker s : group) {
						s.selectedCount = 0;
					}
				}

				// selected stickers -> resStickers
				Sticker[] resStickers = new Sticker[selectedStickers.size()];
				for (int i = 0; i < resStickers.length; i++) {
					resStickers[i] = selectedStickers.get(i);
				}

				// The copied array keeps its references, so clearing the list only empties the
				// next session.
				selectedStickers.clear();

				// With no listener the selection is discarded and the fragment simply removes
				// itself.
				if (listener == null) {
					getActivity().getFragmentManager().beginTransaction().remove(selfFragment).commitAllowingStateLoss();
					return;
				}

				if(pendingCount <= 0) {
					if (progressView != null) {
						progressView.setVisibility(View.INVISIBLE);
					}
					if(listener != null) {
						listener.onSelectionConfirmed(resStickers);
					} else {
						getActivity().getFragmentManager().beginTransaction().remove(selfFragment).commitAllowingStateLoss();
					}
				}
			}
		}
		
		class DismissProgressRunnable implements Runnable {

			@Override
			public void run() {
				// getActivity() is checked because the fragment may have been detached during the
				// 30-second delay.
				if(pendingCount > 0) {
					if (progressView != null) {
						progressView.setVisibility(View.INVISIBLE);
					}
					if(getActivity() != null) {
						getActivity().getFragmentManager().beginTransaction().remove(selfFragment).commitAllowingStateLoss();
					}
				}
			}
		}
	}

	/**
	 * onSelectionConfirmed receives stickers in tap order; onSelectionCleared fires when the menu
	 * button is pressed while the drawer is open.
	 */
	public interface OnStickerSelectedListener {
		public void onSelectionConfirmed(Sticker[] stickers);

		public void onSelectionCleared();
	}

	/**
	 * Needs getView() and context, so it only works after onCreateView and onAttach;
	 * onActivityCreated calls it.
	 */
	private void initGrid() {
		gridView = ((GridView) getView().findViewById(R.id.gridView));

		if (stickerGroups == null) {
			loadStickerGroups();
		}

		// Starts on stickerGroups[initialCategory], which matches drawer row initialCategory + 1
		// checked in onCreateView.
		gridAdapter = new StickerGridAdapter(context,
				stickerGroups[initialCategory], gridView);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);

	}

	private void loadStickerGroups() {
		int[][] dlStickerIds = StickerRepository.getStickerIds();
		int loadedStickers = dlStickerIds == null ? 0 : dlStickerIds.length;
		// Example: 2 downloaded groups and a catalog of 11 give 13 slots, with 0–1 downloaded and
		// 2–12 from the catalog.
		loadedStickers += StickerCatalog.stickerIds.length;

		stickerGroups = new Sticker[loadedStickers][];

		fillStickerGroups(0, dlStickerIds == null ? 0 : dlStickerIds.length,
				dlStickerIds);

		fillStickerGroups(dlStickerIds == null ? 0 : dlStickerIds.length,
				loadedStickers, StickerCatalog.stickerIds);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/** inflate view */
		View root = inflater.inflate(R.layout.sticker_fragment_gallery,
				container, false);

		progressView = root.findViewById(R.id.progress_download);
		if (progressView != null) {
			progressView.setVisibility(View.INVISIBLE);
		}
		headerText = (TextView) root.findViewById(R.id.textView_header);
		headerText.setText(String.format(
				getString(R.string.sticker_items_selected_zero), maxItems));
		/** header menu button */
		ImageButton menuButton = (ImageButton) root
				.findViewById(R.id.imb_fragment_sticker_menu);
		menuButton.setOnClickListener(clickListener);
        gridContentLayout = (LinearLayout) root.findViewById(R.id.grid_content_layout);
        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
            gridContentLayout.setBackgroundColor(context.getResources().getColor(R.color.sticker_bar_background_font_studio_project));
        }

		ImageButton okButton = (ImageButton) root
				.findViewById(R.id.sticker_gallery_ok);
		okButton.setOnClickListener(clickListener);

		/** draw toggle */
		toggleButton = (ImageView) root.findViewById(R.id.toggle_button);
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_left_galler_toggle);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_left_gallery_toggle);

		// Keeps each animation's end state on the view after it finishes.
		slideInAnimation.setFillAfter(true);
		slideOutAnimation.setFillAfter(true);

		toggleButton.setOnTouchListener(new ToggleTouchListener()); // touching the toggle opens the drawer
		// Posted so the toggle is measured after layout, when getWidth() is no longer 0.
		toggleButton.post(new MeasureToggleRunnable());
		
		/** nav items */
		loadNavItems();
		
		NavItemAdapter navAdapter = new NavItemAdapter(getActivity(), navItems);

		/** ******** drawer **************/
		drawerLayout = (DrawerLayout) root.findViewById(
				R.id.layout_gallery_fragment_drawer);

		drawerList = (ListView) root.findViewById(R.id.sticker_nav_drawer);
		View header = inflater.inflate(R.layout.layout_sticker_header, null,
				false);
		// The header is added before setAdapter and is not selectable, so item clicks arrive at
		// positions 1 and above.
		drawerList.addHeaderView(header, null, false);
		drawerList.setAdapter(navAdapter);
		drawerList.setItemChecked(initialCategory + 1, true);
		drawerList.setOnItemClickListener(new NavItemClickListener());
		drawerLayout.setDrawerListener(new StickerDrawerListener());

		return root;
	}

	class ToggleTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every touch event opens the drawer and is consumed, so the toggle has no other touch
			// behaviour.
			drawerLayout.openDrawer(drawerList);
			return true;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		this.activity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		initGrid();

		onViewsReady();
		
		if(drawerLayout != null) {
			// The drawer opens 600 ms after the grid is set up.
			drawerLayout.postDelayed(new OpenDrawerRunnable(), 600);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	void onViewsReady() {
	}

	void updateToggleOffset() {
		// location on screen
		int toggleLocation[] = new int[2];
		toggleButton.getLocationOnScreen(toggleLocation);
		// Example: a toggle at screen x 0 with width 48 gives toggleRight 48.
		toggleRight = toggleLocation[0] + toggleButton.getWidth();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the page is hidden, the cells are rebound so their overlays match the current
		// counts when it returns.
		if (gridView != null && isVisibleToUser == false) {
			gridAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	public void onMenuButtonClick() {
		// An open drawer turns this button into "clear selection"; a closed drawer makes it open
		// the drawer.
		boolean isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
		if (isDrawerOpen){
			// Resets counts in every category, not just the visible one, since selections can span
			// categories.
			for (Sticker[] group : stickerGroups) {
				for (Sticker s : group) {
					s.selectedCount = 0;
				}
			}
			selectedStickers.clear();
			// The visible cells' overlays are rebound from the reset counts.
			gridAdapter.notifyDataSetChanged();
			
			if (listener != null) {
				listener.onSelectionCleared();
			}
		}
		else
			drawerLayout.openDrawer(drawerList);
	}

	/**
	 * Switching category leaves selectedStickers untouched, so picks made in other categories
	 * still count toward the limit.
	 */
	class NavItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			drawerLayout.closeDrawer(drawerList);

			if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
				if (position == 1) {
                    gridContentLayout.setBackgroundColor(context.getResources().getColor(R.color.sticker_bar_background_font_studio_project));
                } else {
                    gridContentLayout.setBackgroundColor(context.getResources().getColor(R.color.sticker_bar_background));
                }
			}

			// Tapping the current category only closes the drawer.
			if (currentCategory != position) {
				if (stickerGroups == null) {
					loadStickerGroups();
				}
				// Position p maps to stickerGroups[p - 1] because of the header row; for example,
				// position 3 shows stickerGroups[2].
				gridAdapter.setStickers(stickerGroups[position - 1]);
				gridView.smoothScrollToPosition(0);
				gridAdapter.notifyDataSetChanged();

			}

			currentCategory = position;

		}

	}

	/**
	 * baseSelectedCount is an outside count that is added to this screen's picks, both for the
	 * limit and for the header. Example: a base of 5 and 2 picks shows "7" followed by the
	 * formatted suffix.
	 */
	public void updateSelectedCount(int selectedCount) {
		baseSelectedCount = selectedCount;

		if (headerText != null) {
			headerText.setText(baseSelectedCount
					+ selectedStickers.size()
					+ String.format(getString(R.string.sticker_items_selected), maxItems));
		}

	}

	int baseSelectedCount = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Sticker s;
		// Only new selections are blocked at the limit; tapping an already selected sticker always
		// deselects it. Example: base 10 plus 2 picks reaches 12, so an unselected sticker shows
		// the dialog.
		if (baseSelectedCount + selectedStickers.size() >= maxItems
				&& gridAdapter.items[position].selectedCount == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(String.format(
					getString(R.string.sticker_choose_limit), maxItems));
			builder.setPositiveButton("OK", new DialogOkListener());

			AlertDialog dialog = builder.create();
			dialog.show();

			return;
		} else {
			// Here selectedCount only toggles between 0 and 1.
			if (gridAdapter.items[position].selectedCount == 0)
				gridAdapter.items[position].selectedCount++;
			else
				gridAdapter.items[position].selectedCount = 0;

			ImageView selectedView = (ImageView) view
					.findViewById(R.id.image_view_item_selected);
			// The overlay is changed in place so the tap shows without redrawing the grid.
			if (selectedView.getVisibility() == View.INVISIBLE
					&& gridAdapter.items[position].selectedCount == 1) {
				selectedView.setVisibility(View.VISIBLE);
			}
			if (selectedView.getVisibility() == View.VISIBLE
					&& gridAdapter.items[position].selectedCount == 0) {
				selectedView.setVisibility(View.INVISIBLE);
			}
			s = gridAdapter.items[position];

			// A count of 0 means the sticker was just deselected; only its first matching
			// reference is removed.
			if (gridAdapter.items[position].selectedCount != 1) {
				for (int i = 0; i < selectedStickers.size(); i++) {
					if (selectedStickers.get(i) == s) {
						selectedStickers.remove(i);
						break;
					}
				}
			} else {
				selectedStickers.add(gridAdapter.items[position]);
			}

			headerText.setText(baseSelectedCount + selectedStickers.size()
					+ String.format(getString(R.string.sticker_items_selected), maxItems));

		}
	}

	/**
	 * Does nothing itself; the AlertDialog dismisses itself when its button is pressed.
	 */
	class DialogOkListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	}

	class StickerDrawerListener extends DrawerLayout.SimpleDrawerListener {
		@Override
        public void onDrawerStateChanged(int newState) {
            if (newState == 2) {
                drawerLayout.isDrawerOpen(Gravity.LEFT);
            }
        }
		
		@Override
		@SuppressLint("NewApi")
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		@SuppressLint("NewApi")
		public void onDrawerSlide(View drawerView, float slideOffset) {
			// Measures lazily in case a slide starts before the posted measurement has run.
			if (toggleRight <= 0) {
				updateToggleOffset();
			}

		    // slideOffset goes from 0 (closed) to 1 (open), so the toggle moves left by that
		    // fraction of toggleRight. Example: toggleRight 48 at offset 0.5 puts it at x -24, and
		    // at 1 it sits just off the left edge.
		    drawerOffsetX = -slideOffset * toggleRight;
		    // View.setX exists only from API 11 (Honeycomb); older devices keep the toggle where
		    // it is.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        toggleButton.setX(drawerOffsetX); 
		    }
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
		}

	}

	class MeasureToggleRunnable implements Runnable {

		@Override
		public void run() {
			updateToggleOffset();
		}

	}

	/**
	 * Builds the drawer rows once: downloaded rows first, then 11 built-in rows with ids 101–111.
	 * After the copy loop, i equals the number of downloaded rows, which is the offset for the
	 * built-in rows.
	 */
	void loadNavItems() {
		if (navItems == null) {
			NavItem[] dlNavItems = StickerRepository.getNavItems(context);

			int i = 0;
			if (dlNavItems != null) {
				navItems = new NavItem[dlNavItems.length + 11];

				for (i = 0; i < dlNavItems.length; i++) {
					navItems[i] = dlNavItems[i];
				}
			} else {
				navItems = new NavItem[11];
			}

			navItems[i + 0] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_accessory),
					R.drawable.list_accessory, 101);
			navItems[i + 1] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_cat_face),
					R.drawable.list_cat_face_44, 102);
			navItems[i + 2] = new NavItem(context.getString(R.string.sticker_navigation_name_list_dog_face),
					R.drawable.list_dog_face, 103);
			navItems[i + 3] = new NavItem(context.getString(R.string.sticker_navigation_name_list_emoji),
					R.drawable.list_emoji, 104);
			navItems[i + 4] = new NavItem(context.getString(R.string.sticker_navigation_name_list_monster),
					R.drawable.list_monster, 105);
			navItems[i + 5] = new NavItem(context.getString(R.string.sticker_navigation_name_list_glasses),
					R.drawable.list_glasses, 106);
			navItems[i + 6] = new NavItem(context.getString(R.string.sticker_navigation_name_list_hat),
					R.drawable.list_hat_18, 107);
			navItems[i + 7] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_flower_crown),
					R.drawable.list_flower_crown_17, 108);
			navItems[i + 8] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_rainbow),
					R.drawable.list_rainbow_05, 109);
			navItems[i + 9] = new NavItem(context.getString(R.string.sticker_navigation_name_list_text),
					R.drawable.list_text_04, 110);
			navItems[i + 10] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_others),
					R.drawable.list_other_48, 111);

			// Only without downloaded rows do indexes 3, 4 and 9 land on the emoji, monster and
			// text rows.
			if (dlNavItems == null) {
				navItems[9].highlighted = true;
				navItems[4].highlighted = true;
				navItems[3].highlighted = true;

			}
		}
	}

	class OpenDrawerRunnable implements Runnable {

		@Override
		public void run() {
			drawerLayout.openDrawer(drawerList);
		}

	}

}
