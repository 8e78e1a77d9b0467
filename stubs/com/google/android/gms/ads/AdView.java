// Stand-in for the ad service's banner view: no ad can be had here, so every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/** The ad service's "no fill" error code. */
	static final int ERROR_CODE_NO_FILL = 3;
	private AdListener listener;

	public AdView(Context context) { super(context); }

	public void setAdSize(AdSize size) {}

	public void setAdUnitId(String id) {}

	public void setAdListener(AdListener listener) { this.listener = listener; }

	public void loadAd(AdRequest request) {
		if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}
