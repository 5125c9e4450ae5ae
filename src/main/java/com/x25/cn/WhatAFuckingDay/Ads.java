/*
 * Fills a RelativeLayout with one banner ad, chosen at random between the Vpon and Youmi ad views,
 * and falls back once to the other provider if the first reports a failure. getAd clears the
 * layout, draws a number from getRandom and calls vponAd or umAd. Each of these installs a
 * listener that, on failure, removes its own view and calls the other method, guarded by the
 * shared switched flag. A received Vpon ad is spun by rotationHorizontal using the inner
 * Rotate3dAnimation.
 */
package com.x25.cn.WhatAFuckingDay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.vpon.adon.android.AdListener;
import com.vpon.adon.android.AdOnPlatform;
import com.vpon.adon.android.AdView;

import java.util.Random;

import net.youmi.android.AdManager;

class Ads {

	public final RelativeLayout adLayout;
	public Context context;
	private boolean switched = false;   // 已换过一次广告商，不再来回切换
	
	public Ads(Context context) {
		
		// The context must be an Activity whose current layout contains R.id.adLayout; any other
		// Context makes this cast throw ClassCastException.
		adLayout = (RelativeLayout) ((Activity) context).findViewById(R.id.adLayout);
		this.context = context;
		
	}
	
	public Ads(Context context, RelativeLayout layout) {
		
		this.context = context;
		this.adLayout = layout;
		
	}
	
	public void getAd() {
		
		// Clearing first keeps a single ad view in the layout across repeated getAd calls.
		adLayout.removeAllViews();
		
		// getRandom(1, 100) yields 1 to 100, so only the values 1 to 79 take the Vpon branch,
		// about 79 calls in 100.
		if (getRandom(1, 100) < 80) {

			vponAd(context);
			
		} else {
			
			umAd(context);
			
		}
		
		Wb weibo = new Wb(context, "YOUR_WEIBO_APP_KEY", "com.x25.cn.WhatAFuckingDay", false);
		weibo.run();
		
	}
	
	public void vponAd(Context context) {
				
		final AdView adView = new AdView(context);
		adLayout.addView(adView);
		
		adView.setLicenseKey("YOUR_VPON_LICENSE_KEY", AdOnPlatform.CN, true);
		
		AdListener adListener = new AdListener() {
			
			@Override
			public void onRecevieAd(AdView adView) {
				
				Log.i("+++++Vpon+++++", "onRecevieAd");
				
				int fromDegree = 0;
				int endDegree = 360;
				rotationHorizontal(fromDegree, endDegree, adView);
				
			}
			
			@Override
			public void onFailedToRecevieAd(AdView adView) {
				
				Log.i("+++++Vpon+++++", "OnFailesToRecevieAd");
				adLayout.removeView(adView);
				// The flag is shared with umAd's listener and never reset, so for one Ads object
				// at most one fallback happens in either direction, and later getAd calls get
				// none.
				if (!switched) {
					switched = true;
					umAd(context);
				}
				
			}
			
		};
		adView.setAdListener(adListener);
		
	}
	
	public void umAd(Context context) {
		
		AdManager.init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", 30, false, 2.6);
		// This view needs an Activity, so the context is cast here just as in the first
		// constructor.
		final net.youmi.android.AdView adView = new net.youmi.android.AdView((Activity) context, Color.GRAY, Color.WHITE, 100);
		adLayout.addView(adView);
		
		net.youmi.android.AdListener adListener = new net.youmi.android.AdListener() {
			
			@Override
			public void onConnectFailed(net.youmi.android.AdView arg0) {
				
				Log.i("+++++YouMi+++++", "onConnectFailed");
				
				adLayout.removeView(adView);
				
				if (!switched) {
					switched = true;
					vponAd(context);
				}
				
			}
			
			@Override
			public void onReceiveAd(net.youmi.android.AdView arg0) {
				
				// Received Youmi ads are only logged; rotationHorizontal takes a Vpon AdView, so
				// only Vpon views are animated.
				Log.i("+++++YouMi+++++", "onRecevieAd");
				
			}
		};
		adView.setAdListener(adListener);
		
	}
	
	public void rotationHorizontal(int fromDegree, int endDegree, AdView adView) {

		// Arguments reach Rotate3dAnimation by position: 160 becomes the pivot x, 24 the pivot y,
		// and minus half the view height the depth, e.g. a 48-pixel-high view gives a depth of
		// -24.
		float centerX = -0.5f * adView.getHeight();
		float centerY = 160.0f;

		Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(
				fromDegree, 
				endDegree, 
				centerY, 
				24, 
				centerX, 
				true);
		rotate3dAnimation.setDuration(1000);
		rotate3dAnimation.setInterpolator(new AccelerateInterpolator());
		rotate3dAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
				
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				
				
			}
		});
		
		adView.startAnimation(rotate3dAnimation);
		
	}
	
	class Rotate3dAnimation extends Animation {
		
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private final boolean mReverse;
		private Camera mCamera;
		
		public Rotate3dAnimation(float fromDegrees, float toDegrees,
				float centerX, float centerY, float depthZ, boolean reverse) {
			
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
			
		}
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			
			super.initialize(width, height, parentWidth, parentHeight);
			
			// The Camera is built here rather than in the constructor; the Animation framework
			// calls initialize before any applyTransformation call uses it.
			mCamera = new Camera();
			
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			
			final float fromDegrees = mFromDegrees;
			// Degrees move linearly with the interpolated time, e.g. from 0 to 360 a time of 0.25
			// gives 90.
			float degrees = fromDegrees + (mToDegrees - fromDegrees)
					* interpolatedTime;
			
			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;
			
			final Matrix matrix = t.getMatrix();
			
			// save and restore keep each frame's translate and rotate from piling onto the next
			// frame.
			camera.save();
			// With reverse true the depth grows from 0 to mDepthZ over the run; otherwise it
			// shrinks from mDepthZ to 0.
			if (mReverse) {
				camera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
			} else {
				camera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			
			// Shifting by the pivot before the camera matrix and back after it makes the turn
			// happen about (mCenterX, mCenterY) instead of the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
			
		}
		
	}
	
	public int getRandom(int intMin, int intMax) {
		
		int rand = 0;
		// Raising intMax by one makes it inclusive, e.g. (1, 100) becomes nextInt(100) + 1, giving
		// 1 to 100.
		intMax = intMax + 1;
		
		try {
			
			if (intMin > intMax) {
				
				// When intMin exceeds the raised bound the range runs from that bound up to just
				// below intMin, e.g. (10, 5) gives 6 to 9.
				rand = new Random().nextInt(intMin - intMax) + intMax;
				
			} else {
				
				rand = new Random().nextInt(intMax - intMin) + intMin;
				
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			// A bound of zero makes nextInt throw, e.g. (5, 4); rand is still 0 at that point, so
			// intMin, here 5, is returned.
			rand += intMin;
			
		}
		
		return rand;
		
	}
	
}
