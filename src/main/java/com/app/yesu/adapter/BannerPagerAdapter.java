/*
 * Supplies an endless ViewPager of banner images: each new page is an ImageView that Glide fills
 * with a randomly chosen numbered drawable, and that view is also the page's key object. The first
 * page created while a stored preference flag is set shows banner1 instead and then clears the
 * flag.
 */
package com.app.yesu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.bumptech.glide.Glide;

import java.util.Random;

public class BannerPagerAdapter extends PagerAdapter {

	Context context = null;
	LayoutInflater inflater = null;
	/**
	 * Holds the last number nextBannerIndex returned, so the same banner is not shown twice in a
	 * row. It starts at 0, which matches no banner, so the first draw is always accepted.
	 */
	int lastBannerIndex	=	0;

	public BannerPagerAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	// Random banner number from 1 to 20 (12 maps to 1), never the same as the previous one
	public int nextBannerIndex(){
		Random random = new Random();
		int nextIndex = random.nextInt(20) + 1;
		if(nextIndex==12){
			nextIndex = 1;
		}
		// On a repeat the method calls itself for a fresh draw, and that call records its own
		// result in lastBannerIndex.
		if(lastBannerIndex==nextIndex){
			nextIndex = nextBannerIndex();
		}
		else {
			lastBannerIndex = nextIndex;
		}
		return nextIndex;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}
	@Override
	public int getCount() {
		// The page count is effectively unbounded, so the pager keeps asking for pages. Each
		// instantiateItem call draws a new random banner rather than one tied to the position.
		return Integer.MAX_VALUE;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		int nextIndex	=	nextBannerIndex();
		int resourceId = context.getResources().getIdentifier("banner"+nextIndex,"drawable", context.getPackageName());
		if(YesUApp.preferenceHelper.getBoolean("isFirstTimeBanner"))
		{
			YesUApp.preferenceHelper.putBoolean("isFirstTimeBanner", false);
			Glide.with(context).load(R.drawable.banner1).asBitmap().placeholder(R.drawable.banner1).into(imageView);

		}
		else
			Glide.with(context).load(resourceId).asBitmap().placeholder(resourceId).into(imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
