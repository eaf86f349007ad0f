/*
 * Loads and shows interstitial, banner and native ads through the com.facebook.ads SDK, and skips
 * each one when the premium preference is set. Each show method builds a new ad object and stores
 * it in a field, so destroy() can release the most recent ones when the owning screen goes away.
 * The interstitial is displayed as soon as it loads. The native ad fills an inflated layout on
 * load and hides the container's parent on error.
 */
package com.dev.flashnotification.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.flashnotification.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

public class FbAds {
	private static final String PLACEMENT_ID_BANNER = "YOUR_PLACEMENT_ID_BANNER";
	private static final String PLACEMENT_ID_FULL = "YOUR_PLACEMENT_ID_FULL";
	private static final String PLACEMENT_ID_NATIVE = "YOUR_PLACEMENT_ID_NATIVE";
	private Context mContext;
	private NativeAd nativeAd;
	private AdView mAdView;
	private InterstitialAd interstitialAd;

	public FbAds(Context mContext) {
		this.mContext = mContext;
	}


	/**
	 * Each call replaces the interstitialAd field, so destroy() reaches only the latest one.
	 */
	public void showInterstitialAd() {
		if (!PrefsManager.getInstance().getKeyPremiumValue()) {
			interstitialAd = new InterstitialAd(mContext, PLACEMENT_ID_FULL);
			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError adError) {

				}

				@Override
				public void onAdLoaded(Ad ad) {
					// The ad is shown from the load callback, so it appears only once its content
					// is ready; on an error nothing is shown.
					interstitialAd.show();
				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});
			interstitialAd.loadAd();
		}
	}

	/**
	 * Adds a 50dp-high banner to the given container; calling it again adds another banner view.
	 */
	public void adBanner(ViewGroup adViewSmall) {
		if (!PrefsManager.getInstance().getKeyPremiumValue()) {
			mAdView = new AdView(mContext, PLACEMENT_ID_BANNER, AdSize.BANNER_HEIGHT_50);
			adViewSmall.addView(mAdView);
			mAdView.loadAd();
		}
	}

	/**
	 * The null checks cover ad types that were never requested or were skipped for premium users.
	 */
	public void destroy() {
		if (mAdView != null)
			mAdView.destroy();
		if (interstitialAd != null)
			interstitialAd.destroy();
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}

	private LinearLayout adView;
	private AdChoicesView adChoicesView;

	/**
	 * The container's parent must be a View: an error hides it and a successful load makes it
	 * visible.
	 */
	public void showNativeAd(ViewGroup nativeAdContainer) {
		if (!PrefsManager.getInstance().getKeyPremiumValue()) {
			nativeAd = new NativeAd(mContext, PLACEMENT_ID_NATIVE);

			nativeAd.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					((View) nativeAdContainer.getParent()).setVisibility(View.GONE);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// Ignores a callback from an earlier NativeAd after a later call has replaced
					// the field.
					if (ad != nativeAd) {
						return;
					}
					((View) nativeAdContainer.getParent()).setVisibility(View.VISIBLE);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					// Inflated with attachToRoot false so the layout params come from the
					// container, then added explicitly.
					adView = (LinearLayout) inflater.inflate(R.layout.native_fb_ads, nativeAdContainer, false);
					nativeAdContainer.addView(adView);
					ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
					TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
					TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
					MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
					TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
					Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
					nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
					nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
					nativeAdTitle.setText(nativeAd.getAdTitle());
					nativeAdBody.setText(nativeAd.getAdBody());
					NativeAd.Image adIcon = nativeAd.getAdIcon();
					NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
					nativeAdMedia.setNativeAd(nativeAd);
					if (adChoicesView == null) {
						adChoicesView = new AdChoicesView(mContext, nativeAd, true);
						// Inserted at index 0 so the choices icon sits first in the ad layout.
						adView.addView(adChoicesView, 0);
					}

					// Registers the filled layout with the SDK so that clicks and impressions on
					// it are attributed to this ad.
					nativeAd.registerViewForInteraction(adView);

				}

				@Override
				public void onAdClicked(Ad ad) {
				}
			});

			nativeAd.loadAd();
		}
	}
}
