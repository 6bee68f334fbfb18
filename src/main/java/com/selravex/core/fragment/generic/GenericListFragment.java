/*
 * Provides a list fragment that pads its list horizontally, plus static helpers other fragments
 * use to pad any scroll container from dimension resources.
 */
package com.selravex.core.fragment.generic;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;

import com.selravex.core.R;

public class GenericListFragment extends ListFragment {
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupScrollContainerHorizontalPadding(getListView());
	}

	public static void setupScrollContainerHorizontalPadding(ViewGroup container) {
		setupScrollContainerHorizontalPadding(container, false);
	}

	/**
	 * Left padding is the list_horizontal_margin size, and the right padding is half of it when
	 * asymmetric (16 px gives 16 left and 8 right). Top and bottom padding are kept. Scroll bars
	 * overlay the padding.
	 */
	public static void setupScrollContainerHorizontalPadding(ViewGroup container, boolean asymmetric) {
		int px = container.getResources().getDimensionPixelSize(R.dimen.list_horizontal_margin);
		px = Math.max(px, 0);

		container.setPadding(px, container.getPaddingTop(), asymmetric ? px/2 : px, container.getPaddingBottom());
		container.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * Adds the margin to the existing top and bottom padding, so calling this twice doubles it.
	 * Turning off clipping lets items scroll through the padded area.
	 */
	public static void setupScrollContainerVerticalPadding(ViewGroup container) {
		int px = container.getResources().getDimensionPixelSize(R.dimen.list_vertical_margin);
		px = Math.max(px, 0);

		container.setPadding(container.getPaddingLeft(), container.getPaddingTop() + px, container.getPaddingRight(), container.getPaddingBottom() + px);
		container.setClipToPadding(false);
	}
}
