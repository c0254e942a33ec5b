/*
 * Stand-in for the outside segmented-control widget (com.makeramen.segmented), written from this
 * project's calls: a RadioGroup whose first, middle and last buttons get their own backgrounds.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Gives the first child the first background, the last child the last one, the others the middle one. */
	public void setBackgrounds(Context context, int firstBackground, int middleBackground, int lastBackground) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int background = i == 0 ? firstBackground : (i == count - 1 ? lastBackground : middleBackground);
			getChildAt(i).setBackgroundResource(background);
		}
	}
}
