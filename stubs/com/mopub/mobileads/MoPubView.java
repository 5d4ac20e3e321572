// Stand-in for the MoPub ad service's banner view: the ad service is not rebuilt here, so this
// view takes the ad unit id and loads no ad.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	String adUnitId;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd() {
	}

	public void destroy() {
		removeAllViews();
	}
}
