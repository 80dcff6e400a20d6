/*
 * Mutable parameter holder for the native blur check, covering ROI size, gap, margin and pattern
 * plus a threshold search with a starting step, increment and decrement rates and a score-spread
 * limit. The constructor fills in defaults, and ImagingModule overrides two of them in one shared
 * instance.
 */
package com.belnonex.pfu.mobilemodule.imaging;

public class PMIBlurDetectionParam {
	private int _roi_size;
	private int _roi_gap;
	private int _roi_margin;
	private int _roi_pattern;
	private double _score_diff_threshold	/* Threshold of difference between maximum score and minimum score */;
	/**
	 * Example: the default of 20 gives a step of 20 / 100 = 0.2; ImagingModule sets 12, which
	 * gives 0.12.
	 */
	private double _initial_slize			/* Initial value of threshold search step. step = this value / 100 */;
	private double _increment_rate			/* Ratio for step increment */;
	private double _decrement_rate			/* Ratio for step decrement */;

	/**
	 * Defaults: ROI 50 with gap 106, margin 25 and pattern 1; score spread 5; step value 20;
	 * increment and decrement rates 10.
	 */
	public PMIBlurDetectionParam() {
		this._roi_size = 50;
		this._roi_gap = 106;
		this._roi_margin = 25;
		this._roi_pattern = 1;
		// ImagingModule sets this to -1.0 for its shared instance.
		this._score_diff_threshold = 5.0f;
		this._initial_slize = 20.0f;
		this._increment_rate = 10.0f;
		this._decrement_rate = 10.0f;
	}

	public int get_roi_size() {
		return _roi_size;
	}

	public void set_roi_size(int roi_size) {
		this._roi_size = roi_size;
	}

	public int get_roi_gap() {
		return _roi_gap;
	}

	public void set_roi_gap(int roi_gap) {
		this._roi_gap = roi_gap;
	}

	public int get_roi_margin() {
		return _roi_margin;
	}

	public void set_roi_margin(int roi_margin) {
		this._roi_margin = roi_margin;
	}

	public int get_roi_pattern() {
		return _roi_pattern;
	}

	public void set_roi_pattern(int roi_pattern) {
		this._roi_pattern = roi_pattern;
	}

	public double get_score_diff_threshold() {
		return _score_diff_threshold;
	}

	public void set_score_diff_threshold(double score_diff_threshold) {
		this._score_diff_threshold = score_diff_threshold;
	}

	public double get_decrement_rate() {
		return _decrement_rate;
	}

	public void set_decrement_rate(double decrement_rate) {
		this._decrement_rate = decrement_rate;
	}

	public double get_initial_slize() {
		return _initial_slize;
	}

	public void set_initial_slize(double initial_slize) {
		this._initial_slize = initial_slize;
	}

	public double get_increment_rate() {
		return _increment_rate;
	}

	public void set_increment_rate(double increment_rate) {
		this._increment_rate = increment_rate;
	}
}
