/*
 * Binds an array of Sticker objects to grid cells, with an image that loads in a BackgroundTask
 * and a selection overlay that follows each sticker's selectedCount. Each cell's ImageView first
 * shows an AsyncDrawable that wraps a placeholder and a weak reference to its load task. On
 * rebind, cancelPotentialLoad uses that link to cancel a stale load, and a finished task sets its
 * bitmap only if the view still points to it. setStickers only swaps the array, so callers must
 * call notifyDataSetChanged afterwards.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.devtjs.photo.collage.free.R;
import com.bramerel.collage.musically.grid.task.BackgroundTask;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

	/**
	 * The same Sticker objects the fragment holds, so count changes made there appear here on
	 * rebind.
	 */
	Sticker[] items;
	static class ViewHolder {
		ImageView image;
		ImageView selectedOverlay;
	}
	
	ViewHolder holder;
	LayoutInflater inflater;
	Context context;
	/**
	 * Decoded once; it is shown while a sticker loads and for every downloaded sticker.
	 */
	Bitmap placeholderBitmap;
	GridView gridView;
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	
	public StickerGridAdapter(Context c, Sticker[] items, GridView gv) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		gridView = gv;
		placeholderBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.empty_photo);
		
		context = c;
		// Decodes at half width and half height, so a 200x200 resource becomes 100x100, a quarter
		// of the pixels.
		decodeOptions.inSampleSize = 2;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	public Sticker getSticker(int pos) {
		return items[pos];
	}
	
	@Override
	public Object getItem(int id) {
		return getSticker(id);
	}

	

	@Override
	public long getItemId(int id) {
		// The id is simply the position.
		return id;
	}

	/**
	 * Returns true when the caller should start a load: when the view has no task, or when its
	 * task is for another id (that task is cancelled). Returns false when the same id is already
	 * loading. A taskId of 0 is treated as unknown, so a task that has not yet recorded its id, or
	 * that loads position 0, is always cancelled. Example: a cell loading 5 rebound to 9 cancels
	 * and returns true, and rebound to 5 it returns false.
	 */
	public static boolean cancelPotentialLoad(long resId, ImageView imageView) {
		LoadBitmapTask loadBitmapTask = getLoadTask(imageView);

		if (loadBitmapTask == null) {
			return true;
		}
		
		final long bitmapID = loadBitmapTask.taskId;
		
		if(bitmapID == 0 || bitmapID != resId) {
			loadBitmapTask.cancel(true);
		} else {
			return false;
		}

		return true;
		
	}

	/**
	 * Returns null when the view is null, the view no longer holds an AsyncDrawable (as after the
	 * decoded bitmap replaces it), or the task has been collected.
	 */
	private static LoadBitmapTask getLoadTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getLoadTask();
			}
		}

		return null;
	}

	class LoadBitmapTask extends BackgroundTask<Long, Void, Bitmap> {

		/**
		 * A weak reference, so a pending task does not keep a recycled or discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewRef;
		private int resId;
		private Resources resources;
		/**
		 * Stays 0 until doInBackground records the id passed to execute.
		 */
		private long taskId = 0;
		
		public LoadBitmapTask(ImageView imageView, Resources res, int resId) {
			imageViewRef = new WeakReference<ImageView>(imageView);
			this.resId = resId;
			this.resources = res;
		}

		@Override
		protected Bitmap doInBackground(Long... params) {
			taskId = params[0];

			return BitmapFactory.decodeResource(resources, resId, decodeOptions);
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			

			if(isCancelled()) {
				image = null;
			}

			if (imageViewRef != null && image != null) {
				ImageView imageView = imageViewRef.get();
				LoadBitmapTask bitmapTask = getLoadTask(imageView);

				// Applies the bitmap only if the view still points to this task; a view rebound to
				// another load ignores this result.
				if (this == bitmapTask && imageView != null) {
					imageView.setImageBitmap(image);
				}
				
			}
		}
	}

	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<LoadBitmapTask> taskRef;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				LoadBitmapTask bitmapTask) {
			super(res, bitmap);
			taskRef = new WeakReference<LoadBitmapTask>(bitmapTask);
		}

		public LoadBitmapTask getLoadTask() {
			return taskRef.get();
		}
	}

	
	public void loadBitmap(long taskId, ImageView imageView, int resId) {

		if (cancelPotentialLoad(taskId, imageView)) {
			final LoadBitmapTask task = new LoadBitmapTask(imageView, context.getResources(), resId);
			// The placeholder is set before execute, so the view already points to this task when
			// its result arrives.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), placeholderBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			
			task.execute(taskId);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates and caches the two image views only for new cells; recycled cells reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sticker_grid, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView);
			holder.selectedOverlay = (ImageView) convertView.findViewById(R.id.image_view_item_selected);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Stickers marked downloaded are not decoded from resources here: a recycled cell drops its
		// earlier sticker's load and image and shows the placeholder.
		if(!items[position].downloaded) {
			// The position doubles as the task id that cancelPotentialLoad compares.
			loadBitmap(position, holder.image, items[position].resId);
		} else {
			// An id of -1 matches no load, so any pending load on the cell is cancelled.
			cancelPotentialLoad(-1, holder.image);
			holder.image.setImageBitmap(placeholderBitmap);
		}

		// Both branches are needed because a recycled cell keeps the overlay visibility of the
		// sticker it showed before.
		if(items[position].selectedCount > 0) {
			if(holder.selectedOverlay.getVisibility() == ImageView.INVISIBLE) holder.selectedOverlay.setVisibility(ImageView.VISIBLE);
		} else {
			if(holder.selectedOverlay.getVisibility() == ImageView.VISIBLE) holder.selectedOverlay.setVisibility(ImageView.INVISIBLE);
		}

		return convertView;
	}

	public void setStickers(Sticker[] stickers) {
		items = stickers;
	}

}
