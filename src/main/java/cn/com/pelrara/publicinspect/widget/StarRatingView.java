package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspect.R;

/**
 * The star rating view
 */
public class StarRatingView extends LinearLayout {

	/** The small size */
	public static int SIZE_SMALL= 0x01;
	
	/** The middle size */
	public static  int SIZE_MIDDLE = 0x02;
	
	/** The big size */
	public static  int SIZE_BIG = 0x03;
	
	/** The star rating layout */
	private View ratingLayout;
	
	/** The first star view */
	private ImageView firstStar;
	
	/** The second star view */
	private ImageView secondStar;
	
	/** The third star view */
	private ImageView thirdStar;
	
	/** The forth star view */
	private ImageView forthStar;
	
	/** The fifth star view */
	private ImageView fifthStar;
	
	/** The star views */
	private ImageView[] stars;
	
	/** The current rating */
	private int rating;
	
	/** Set the small star icon when rating 1-> */
	private int starOnRes = R.drawable.v2_star_on;
	
	/** Set the small star icon when rating 0 */
	private  int starOffRes =R.drawable.v2_star;
	
	/** Set the mid star icon when rating 1-> */
	private int starOnMidRes = R.drawable.v2_star_on_mid;
	
	/** Set the mid star icon when rating 0 */
	private  int starOffMidRes =R.drawable.v2_star_mid;
	
	/** Set the big star icon when rating 1-> */
	private int starOnBigRes = R.drawable.v2_star_on_big;
	
	/** Set the big star icon when rating 0 */
	private  int starOffBigRes =R.drawable.v2_star_big;
	
	/** Set the needed star icon when rating 1-> */
	private  int currentOnRes = starOnRes;
	
	/** Set the needed star icon when rating 0 */
	private  int currentOffRes = starOffRes;
	
	/** If it is rateable */
	private  boolean rateable = false;
	
	/** The size type */
	private int size = SIZE_SMALL;
	
	/**
	 * Only the XML constructor exists, so this view needs attrs.
	 */
	public StarRatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	
	/**
	 * Init
	 * 
	 * @param context the context
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.StarRatingView, 0, 0);
		int n = typedArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = typedArray.getIndex(i);
			
			// attribute indices within the StarRatingView styleable
			if (attr == 0) {
				currentOnRes = typedArray.getResourceId(attr,R.drawable.icon_star);
			} else if (attr == 1) {
				currentOffRes = typedArray.getResourceId(attr, R.drawable.icon_stargrey);
			}else if (attr == 2) {
				rating = typedArray.getInteger(attr, 0);
			}else if (attr == 3) {
				rateable = typedArray.getBoolean(attr, false);
			}else if (attr == 4) {
				size= typedArray.getInteger(attr, SIZE_SMALL);
			}

		}
		int customOnRes = typedArray.hasValue(0) ? currentOnRes : 0;
		int customOffRes = typedArray.hasValue(1) ? currentOffRes : 0;
		typedArray.recycle();
		ratingLayout = LayoutInflater.from(context).inflate(
				R.layout.layout_rating, null);
		firstStar = (ImageView) ratingLayout.findViewById(R.id.first);
		secondStar = (ImageView) ratingLayout.findViewById(R.id.second);
		thirdStar = (ImageView) ratingLayout.findViewById(R.id.third);
		forthStar = (ImageView) ratingLayout.findViewById(R.id.forth);
		fifthStar = (ImageView) ratingLayout.findViewById(R.id.fifth);
		stars = new ImageView[] { firstStar, secondStar, thirdStar, forthStar,
				fifthStar };
		for (ImageView star : stars) {
			star.setOnClickListener(starClickListener);
		}
		// Any size other than middle or big, including unknown values, uses the small icons.
		if(size==SIZE_MIDDLE){
			currentOnRes=starOnMidRes;
			currentOffRes=starOffMidRes;
		}else if(size==SIZE_BIG){
			currentOnRes=starOnBigRes;
			currentOffRes=starOffBigRes;
		}else{
			currentOnRes=starOnRes;
			currentOffRes=starOffRes;
		}
		if (customOnRes != 0) {
			currentOnRes = customOnRes;
		}
		if (customOffRes != 0) {
			currentOffRes = customOffRes;
		}
		// An out-of-range XML rating is rejected here, but the rating field keeps the XML value
		// and the stars stay as the layout drew them.
		setRating(rating);
		addView(ratingLayout);
	}
	
	/**
	 * Set the rating
	 * 
	 * @param rating the rating
	 * @return true can set rating success, or false
	 */
	public boolean setRating(int rating) {
		boolean flag = false;
		// Out-of-range values return false and change neither the stars nor the stored rating.
		if( rating >= 0 && rating <= 5 ){
			this.rating = rating;
			for( int i = 0 ; i < rating ; ++i ){
				this.stars[i].setImageResource(currentOnRes);
			}
			for( int i = rating ; i < 5 ; ++i ){
				this.stars[i].setImageResource(currentOffRes);
			}
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Set rateable status
	 * 
	 * @param rateable ture if can rate, otherwise false
	 */
	public void setRateable(boolean rateable){
		this.rateable = rateable;
	}
	
	/**
	 * Get current rating
	 * 
	 * @return current rating
	 */
	public int getRating(){
		return this.rating;
	}
	
	/**
	 * Field initializers run before the constructor body, so the listener exists when
	 * initAttributes attaches it.
	 */
	private View.OnClickListener starClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if( StarRatingView.this.rateable ){
				int id = v.getId();
				if (id == R.id.first) {
					// The first star toggles between 1 and 0, which makes it the only way back to
					// 0. Other stars set a fixed value.
					rating = (rating == 1) ? 0 : 1;
				} else if (id == R.id.second) {
					rating = 2;
				} else if (id == R.id.third) {
					rating = 3;
				} else if (id == R.id.forth) {
					rating = 4;
				} else if (id == R.id.fifth) {
					rating = 5;
				}
				setRating(rating);
			}
		}
	};
	
}
