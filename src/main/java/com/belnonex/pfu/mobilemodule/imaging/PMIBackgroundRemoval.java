package com.belnonex.pfu.mobilemodule.imaging;

import android.graphics.Bitmap;

public class PMIBackgroundRemoval {
	public PMIBackgroundRemoval() {
	}

	static {
		System.loadLibrary("pfuMobileImaging_backgroundRemoval");
	}

	/**
	 * Non-static inner class, so it can only be created through a PMIBackgroundRemoval instance.
	 * Every field stays zero until setParams is called.
	 */
	public class BgRmvParam {
		private int _wBackDisMode	/* White background detection mode */;
		private int _wToneMode		/* White background tone mode */;
		private int _bToneMode		/* Black background tone mode */;
		private int _wShadow		/* White background shadow point */;
		private int _wHilight		/* White background hilight point */;
		private double _wGamma		/* White background tone curve gradation value */;
		private int _bShadow		/* Black background shadow point */;
		private int _bHilight		/* Black background hilight point */;
		private double _bGamma		/* Black background tone curve gradation value */;

		public int getWBackDisMode() {
			return this._wBackDisMode;
		}

		public int getWToneMode() {
			return this._wToneMode;
		}

		public int getBToneMode() {
			return this._bToneMode;
		}

		public int getWShadow() {
			return this._wShadow;
		}

		public int getWHilight() {
			return this._wHilight;
		}

		public double getWGamma() {
			return this._wGamma;
		}

		public int getBShadow() {
			return this._bShadow;
		}

		public int getBHilight() {
			return this._bHilight;
		}

		public double getBGamma() {
			return this._bGamma;
		}

		/**
		 * Sets all nine values at once without range checks; the native call reads them as given.
		 */
		public void setParams(int wBackDisMode, int wToneMode, int bToneMode,
				int wShadow, int wHilight, double wGamma,
				int bShadow, int bHilight, double bGamma) {
			this._wBackDisMode = wBackDisMode;
			this._wToneMode = wToneMode;
			this._bToneMode = bToneMode;
			this._wShadow = wShadow;
			this._wHilight = wHilight;
			this._wGamma = wGamma;
			this._bShadow = bShadow;
			this._bHilight = bHilight;
			this._bGamma = bGamma;
		}
	}

	/**
	 * The result may be a different bitmap from the source; check status before using it.
	 */
	public static native Bitmap removeBackground(Bitmap src_bmp, BgRmvParam bgr_param, PMIStatus status);
}
