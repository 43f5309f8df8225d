/*
 * Lets the user pick pictures from the device media store and returns their paths. onCreate reads
 * the mode and the caller's layout and view ids, loads every image path, then fills a grid whose
 * adapter reads imagePaths and selectedPaths. Single mode returns the tapped path at once. Multi
 * mode toggles paths in selectedPaths, refreshes the button and grid, and returns the list on
 * confirm. Thumbnails decode one at a time on a background executor and are posted back to the
 * main thread.
 */
package com.welrinia.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从相册（系统媒体库）选图片。
 * extras: "chose_mode" 0 单选（点一张即返回）、1 多选（勾选后点右上按钮返回）；
 * "layoutId" 布局，"id_tv_left"/"id_tv_title"/"id_tv_right" 布局中返回、标题、确定控件的 id。
 * 结果：RESULT_OK，ArrayList<String> "data" 为选中图片路径。
 */
public class MediaChoseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;

	private int choseMode;
	private View leftView;
	private TextView tv_title, tv_right;
	/**
	 * Filled once in onCreate before the adapter is made; grid positions index straight into it.
	 */
	private final List<String> imagePaths = new ArrayList<String>();
	/**
	 * Kept in tap order; this same list object is what goes into the result.
	 */
	private final ArrayList<String> selectedPaths = new ArrayList<String>();
	private ImageAdapter adapter;
	/** 缩略图在后台线程解码 */
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		choseMode = intent.getIntExtra("chose_mode", MODE_SINGLE);
		setContentView(intent.getIntExtra("layoutId", R.layout.activity_media_chose));
		// Each id falls back to the library's own when its extra is absent. A custom layout must
		// also hold the fixed grid id below, since that one is not configurable.
		leftView = findViewById(intent.getIntExtra("id_tv_left", R.id.tv_titlebar_left));
		tv_title = (TextView) findViewById(intent.getIntExtra("id_tv_title", R.id.tv_titlebar_title));
		tv_right = (TextView) findViewById(intent.getIntExtra("id_tv_right", R.id.tv_titlebar_right));
		// 库的 R 里图片网格的 id 是 my_recycler_view（这里是 GridView）
		GridView gridView = (GridView) findViewById(R.id.my_recycler_view);

		tv_title.setText("选择图片");
		leftView.setOnClickListener(this);
		if (choseMode == MODE_MULTI) {
			tv_right.setOnClickListener(this);
			updateRight();
		} else {
			tv_right.setVisibility(View.GONE);
		}
		// Runs on the main thread and must finish before the adapter is created and the empty
		// check is made.
		loadImages();
		adapter = new ImageAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		if (imagePaths.isEmpty()) {
			Toast.makeText(this, R.string.cant_find_pictures, Toast.LENGTH_SHORT).show();
		}
	}

	/** 按修改时间倒序读取媒体库中的图片路径 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves the list empty, which then shows the cannot-find toast.
		if (cursor == null) return;
		while (cursor.moveToNext()) {
			imagePaths.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void updateRight() {
		tv_right.setText(getString(R.string.ok) + "(" + selectedPaths.size() + ")");
		// 未选图片时按钮变淡，点击无效
		tv_right.setAlpha(selectedPaths.isEmpty() ? 0.5f : 1f);
	}

	private void returnResult(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra("data", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == leftView) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == tv_right && !selectedPaths.isEmpty()) {
			returnResult(selectedPaths);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = imagePaths.get(position);
		if (choseMode == MODE_SINGLE) {
			ArrayList<String> one = new ArrayList<String>();
			one.add(path);
			returnResult(one);
			return;
		}
		// remove returns false when the path was not picked, so one tap adds a picture and a
		// second tap on it removes it.
		if (!selectedPaths.remove(path)) {
			selectedPaths.add(path);
		}
		updateRight();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// shutdownNow drops queued decodes and interrupts the running one; a result already posted
		// still checks the tag before it is set.
		decoder.shutdownNow();
		super.onDestroy();
	}

	private class ImageAdapter extends BaseAdapter {
		private final Context context;

		ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_photo_image_layout, null);
			}
			final ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			CheckBox checkimages = (CheckBox) convertView.findViewById(R.id.checkimages);
			final String path = imagePaths.get(position);
			checkimages.setVisibility(choseMode == MODE_MULTI ? View.VISIBLE : View.GONE);
			// The checkbox only shows state; taps reach onItemClick through the grid.
			checkimages.setChecked(selectedPaths.contains(path));
			// The tag holds the path this cell was last bound to. The same path means the
			// thumbnail is already set or on its way, so no second decode is queued.
			if (!path.equals(iv_image.getTag())) {
				iv_image.setTag(path);
				// Clears the old picture, so a recycled cell doesn't show the previous image while
				// the new one decodes.
				iv_image.setImageBitmap(null);
				decoder.execute(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = decodeThumb(path, 200);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 视图已被复用给别的图片时不再设置
								if (path.equals(iv_image.getTag())) {
									iv_image.setImageBitmap(bitmap);
								}
							}
						});
					}
				});
			}
			return convertView;
		}
	}

	/** 按目标边长缩小采样解码 */
	private static Bitmap decodeThumb(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = 1;
		// Uses the short side: a 3000×4000 photo with size 200 ends at sample 8 (375 ≥ 200, then
		// 187 < 200) and decodes at 375×500.
		while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= size) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
}
