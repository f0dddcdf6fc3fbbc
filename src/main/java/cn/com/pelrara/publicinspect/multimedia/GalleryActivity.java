/*
 * Shows a list of ImageBo entries, passed in by intent, as full-screen zoomable pages, and in
 * select mode lets the user pick images and set an original-picture flag, then returns the picks
 * as the activity result. onCreate must run bindViews, then readIntentData, then set imageCount
 * before building the adapter, because the adapter sizes its view array from imageCount. The page
 * listener keeps currentPosition up to date, and the select and original click handlers read it to
 * find the image they act on. Every exit path goes through sendResult. ImageBo equality uses
 * localPath alone, which drives contains and remove on the selection list.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressWarnings("deprecation")
public class GalleryActivity extends Activity {
	/**
	 * Intent extra keys: DATA is read as a parcelable ArrayList of ImageBo; SELECTED_DATA is read
	 * as a serializable extra and written back under the same key in the result.
	 */
	public static final String GalleryActivity_DATA 		   = "GalleryActivity_DATA";
	public static final String GalleryActivity_SELECTED_DATA   = "GalleryActivity_SELECTED_DATA";
	public static final String GalleryActivity_POS = "GalleryActivity_POS";
	public static final String GalleryActivity_MODE = "GalleryActivity_mod";
	public static final String IS_ALLOW_ORIGINAL_PIC = "IS_ALLOW_ORIGINAL_PIC";
	/**
	 * Result code sent when the confirm button closes the gallery; the back button and the back
	 * key send RESULT_OK instead.
	 */
	public static final int RES_CODE_SEND = 68;
	private HackyViewPager pager;
	private TextView pageFlagText;
	private ArrayList<ImageBo> images;
	private View bottomBar;
	private View originalBar;
	private LinearLayout selectLayout;
	private Button confirmButton;
	private View backButton;
	private ImageButton originalRadio;
	private ImageButton picSelect;
	private boolean selectMode = false;
	private boolean allowOriginal = false;
	/**
	 * Index of the page on screen, updated by onPageSelected and read by the select and original
	 * click handlers.
	 */
	private int currentPosition = 0;
	/**
	 * Starts empty and is replaced by the caller's list in select mode; this is the list returned
	 * in the result.
	 */
	private ArrayList<ImageBo> selectedImages = new ArrayList<ImageBo>();
	/**
	 * Cached size of images; the adapter's page count and its view array both depend on it.
	 */
	private int imageCount = 0;
	private int startPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_gallery_home);
		bindViews();
		readIntentData();
		imageCount = images.size();
		// The counter label always starts at page 1, even when startPosition is not 0;
		// onPageSelected corrects it once the pager moves.
		pageFlagText.setText("1/" + imageCount);
		
		if (selectMode) {
			bottomBar.setVisibility(View.VISIBLE);
			selectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the current image in or out of the selection; contains and remove
					// match by localPath through ImageBo.equals.
					ImageBo aurlBo = images.get(currentPosition);

					if (selectedImages.contains(aurlBo)) {
						selectedImages.remove(aurlBo);
						picSelect.setImageResource(R.drawable.g_picture_unselected);
					} else {
						selectedImages.add(aurlBo);
						picSelect.setImageResource(R.drawable.g_pictures_selected);
					}
					confirmButton.setText("确定(" + selectedImages.size() + ")");
				}
			});

			// Page 0's icons are set by hand because onPageSelected is not guaranteed to fire for
			// the page the pager starts on.
			if (selectedImages.contains(images.get(0))) {
				picSelect.setImageResource(R.drawable.g_pictures_selected);
			} else {
				picSelect.setImageResource(R.drawable.g_picture_unselected);
			}
			
			if (allowOriginal) {
				originalBar.setVisibility(View.VISIBLE);
				
				if (images.get(0).isOriginalPic == 0) {
					originalRadio.setImageResource(R.drawable.g_picture_unselected);
				} else {
					originalRadio.setImageResource(R.drawable.g_pictures_selected);
				}
				
				originalBar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageBo urlBo = images.get(currentPosition);
						// Flips the flag between 0 and 1 on the entry in images. Entries in
						// selectedImages arrive through a separate extra, so they are distinct
						// objects; the new value is copied onto the first one whose localPath
						// matches.
						urlBo.isOriginalPic = urlBo.isOriginalPic == 0 ? 1 : 0;
						
						for (ImageBo selectedBo : selectedImages) {
							if (selectedBo.equals(urlBo)) {
								selectedBo.isOriginalPic = urlBo.isOriginalPic;
								break;
							}
						}
						
						
						if (urlBo.isOriginalPic == 0) {
							originalRadio.setImageResource(R.drawable.g_picture_unselected);
						} else {
							originalRadio.setImageResource(R.drawable.g_pictures_selected);
						}
					}
				});
			}
			
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText("确定(" + selectedImages.size() + ")");
			confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirm returns the selection with RES_CODE_SEND and closes the gallery.
					sendResult(RES_CODE_SEND);
					finish();
				}
			});
		}
		ImagePagerAdapter adapter = new ImagePagerAdapter(this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) { }

			@Override
			public void onPageScrolled(
					int arg0, float arg1, int arg2) { }

			@Override
			public void onPageSelected(int arg0) {
				// Stores the new page and shows it 1-based; for example, arg0 = 2 with 5 images
				// shows "3/5".
				currentPosition = arg0;
				pageFlagText.setText((arg0 + 1) + "/" + imageCount);
				if (selectMode) {
					if (selectedImages.contains(images.get(arg0))) {
						picSelect.setImageResource(R.drawable.g_pictures_selected);
					} else {
						picSelect.setImageResource(R.drawable.g_picture_unselected);
					}
					
					if (images.get(arg0).isOriginalPic == 0) {
						originalRadio.setImageResource(R.drawable.g_picture_unselected);
					} else {
						originalRadio.setImageResource(R.drawable.g_pictures_selected);
					}
				}
			}
		});
		// Moves to the page the caller asked for, which updates the label and icons through
		// onPageSelected.
		pager.setCurrentItem(startPosition);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Fills the fields the rest of onCreate depends on; images must be present, since imageCount
	 * is taken from its size right afterwards.
	 */
	private void readIntentData() {
		Intent intent = getIntent();
		images = intent.getParcelableArrayListExtra(GalleryActivity_DATA);
		startPosition = intent.getIntExtra(GalleryActivity_POS, 0);
		selectMode = intent.getBooleanExtra(GalleryActivity_MODE, false);
		allowOriginal = intent.getBooleanExtra(IS_ALLOW_ORIGINAL_PIC, false);
		if (selectMode) {
			selectedImages = (ArrayList<ImageBo>) intent.getSerializableExtra(GalleryActivity_SELECTED_DATA);
		}
	}

	private void bindViews() {
		pager = (HackyViewPager) findViewById(R.id.gallery_pager);
		pageFlagText = (TextView) findViewById(R.id.gallery_page_flag);
		bottomBar = findViewById(R.id.gallery_botton_par);
		originalRadio = (ImageButton) findViewById(R.id.gallery_radio_isoripic);
		picSelect = (ImageButton) findViewById(R.id.gallery_pic_sel);
		selectLayout = (LinearLayout) findViewById(R.id.gallery_select_layout);
		backButton = findViewById(R.id.gallery_back);
		confirmButton = (Button) findViewById(R.id.gallery_sel_confirm);
		originalBar = findViewById(R.id.gallery_origin_par);
	}

	/**
	 * Builds one ImageView per page on demand and keeps it in imageViews by position, so
	 * destroyItem can find the same view again later.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		private ImageView[] imageViews;

		private Context context;

		public ImagePagerAdapter(Context ctx) {
			context = ctx;
			createViewArray();
		}

		@Override
		public int getCount() {
			return imageCount;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the page's view and recycles the bitmap behind its BitmapDrawable, so a page
			// that has been dropped frees its pixel memory.
			ImageView destItem = imageViews[position];
			((ViewPager) container).removeView(destItem);
			if (destItem != null) {
				Drawable destroyDrawable = destItem.getDrawable();
				if (destroyDrawable != null
						&& destroyDrawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) destroyDrawable)
							.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Each new page is inserted at child index 0 of the pager, loaded through ImageLoader
			// with a placeholder and a failure drawable, and given a long-click handler that shows
			// file info.
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			((ViewPager) container).addView(img, 0);
			img.measure(0, 0);
			String localPath = images.get(position).localPath;

			ImageLoader.getInstance().load(img,
					R.drawable.g_media_pic_download,
					images.get(position).httpPath, localPath,
					R.drawable.g_media_pic_failed);
			img.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View v) {
					showImageInfo(images.get(position));
					// Returning false leaves the long click unconsumed, so other handlers on the
					// view still receive it.
					return false;
				}
			});
			imageViews[position] = img;
			// PhotoViewAttacher adds pinch-zoom to the view. The tag holds a finish listener that
			// calls update() so the attacher recomputes its matrix once a new drawable is in
			// place.
			final PhotoViewAttacher attracher = new PhotoViewAttacher(img);
			img.setTag(new ImageLoader.OnFinishListener() {
				public void onFinish() {
					attracher.update();
				}
			});
			return img;
		}

		private void showToast(String msg) {
			Toast.makeText(GalleryActivity.this, msg, Toast.LENGTH_LONG).show();
		}

		private void showImageInfo(ImageBo bo) {
			// Decodes with inJustDecodeBounds, which reads only the width and height without
			// allocating pixels, then toasts size and path. A missing file or any exception gets
			// its own toast.
			try {
				String path = bo.localPath;
				File f = new File(path);
				if (f.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(bo.localPath, options);
					int imageWidth = options.outWidth;
					int imageHeight = options.outHeight;
					long length = f.length() / 1024;
					showToast(imageWidth + " * " + imageHeight + "  路径 : "
							+ path);
				} else {
					showToast("文件不存在  ：" + path);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("显示图片信息异常。");
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		void createViewArray() {
			// Called from the constructor, so imageCount must already be set when the adapter is
			// created.
			imageViews = new ImageView[imageCount];
		}
	}

	/**
	 * Width falls back from the laid-out width, to the layout-param width, to the screen width,
	 * and height does the same. For example, before layout getWidth() is 0 and FILL_PARENT is -1,
	 * so the screen width is used; WRAP_CONTENT (-2) likewise falls through to the screen height.
	 */
	public static Pair<Integer, Integer> getImageViewSize(ImageView imageView) {
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int width = imageView.getWidth(); 
		if (width <= 0) {
			width = params.width; 
		}
		if (width <= 0) {
			width = dm.widthPixels;
		}
		int height = imageView.getHeight();
		if (height <= 0) {
			height = params.height; 
		}
		if (height <= 0) {
			height = dm.heightPixels;
		}
		return new Pair<Integer, Integer>(width, height);
	}

	/**
	 * Uses the rounded larger ratio of source size to requested size, stores it in
	 * options.inSampleSize and returns it. For example, 4000x3000 for 1080x1920 gives round(3.70)
	 * = 4 and round(1.56) = 2, so 4. An image that fits in both dimensions stays at 1.
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int width = options.outWidth;
		int height = options.outHeight;
		int inSampleSize = 1;
		if (width > reqWidth || height > reqHeight) {
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.max(widthRadio, heightRadio);
		}
		options.inSampleSize = inSampleSize;
		return options.inSampleSize;
	}
	/**
	 * Carries one image's local path, remote path, thumbnail path and original flag (0 or 1)
	 * across intents. Two ImageBo are equal when their localPath values are equal, or when both
	 * are null.
	 */
	public static class ImageBo implements Parcelable {
		public String localPath;
		public String httpPath;
		public String thumbLocalpath;
		public int isOriginalPic = 0;
		
		@Override
		public boolean equals(Object o) {
			boolean eq = false;
			if (o != null && o instanceof ImageBo) {
				ImageBo urlBo = (ImageBo) o;
				if (this.localPath != null) {
					eq = this.localPath.equals(urlBo.localPath);
				} else if (urlBo.localPath == null) {
					eq = true;
				}
			}
			return eq;
		}
		
		public ImageBo(){
			
		}
		
		public ImageBo(String localPath){
			this();
			this.localPath = localPath;
		}
		
		public ImageBo(String localPath, String httpPath){
			this(localPath);
			this.httpPath = httpPath;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The write order here must match readFromParcel field for field, or the values shift into
		 * the wrong fields.
		 */
		public void writeToParcel(Parcel dest, int flag) {
			dest.writeString(localPath);
			dest.writeString(httpPath);
			dest.writeString(thumbLocalpath);
			dest.writeInt(isOriginalPic);
		}

		public static final Parcelable.Creator<ImageBo> CREATOR = new Parcelable.Creator<ImageBo>() {

			public ImageBo createFromParcel(Parcel source) {
				return readFromParcel(source);

			}

			public ImageBo[] newArray(int size) {
				return newBoArray(size);
			}

			public ImageBo readFromParcel(Parcel bun) {
				ImageBo bean = new ImageBo();
				bean.localPath = bun.readString();
				bean.httpPath = bun.readString();
				bean.thumbLocalpath = bun.readString();
				bean.isOriginalPic = bun.readInt();
				return bean;
			}

			public ImageBo[] newBoArray(int size) {
				return new ImageBo[size];
			}

		};
	}

	private void sendResult(int resultCode) {
		// Outside select mode no result is set, so the caller receives the default RESULT_CANCELED
		// with no data.
		if (selectMode) {
			Intent data = new Intent();
			data.putExtra(GalleryActivity_SELECTED_DATA, selectedImages);
			setResult(resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key behaves like the back button: it returns the current selection with
		// RESULT_OK.
		sendResult(RESULT_OK);
		finish();
	}

}
