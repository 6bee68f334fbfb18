/*
 * Draws a thin strip from the theme's list divider along the bottom edge of its bounds, and
 * reports padding that keeps the view's content above that strip. The constructor copies the
 * view's padding. The first instance built also loads the divider drawable and its height from
 * Utils.getPixels( context, 1 ) into static fields, which every instance then shares in draw and
 * getPadding.
 */
package com.selravex.core.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selravex.core.util.Utils;

public class GridItemBackgroundDrawable
	extends Drawable
{
	/**
	 * Shared by all instances and loaded only once, so the divider comes from the theme of the
	 * context that built the first instance.
	 */
	private static Drawable drawable;
	private static int size;
	
	private final Rect viewPadding;
	
	public GridItemBackgroundDrawable( Context context, View view )
	{
		super();
		viewPadding = new Rect( view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() );

		if( GridItemBackgroundDrawable.drawable == null )
		{
			final int[] atts = new int[]{ android.R.attr.listDivider };
			final TypedArray ta = context.getTheme().obtainStyledAttributes( atts );
			GridItemBackgroundDrawable.drawable = ta.getDrawable( 0 );
			ta.recycle();
			GridItemBackgroundDrawable.size = Utils.getPixels( context, 1 );
		}
	}

	@Override
	public void draw( Canvas canvas )
	{
		final Rect bounds = getBounds();
		// The divider is squeezed into the bottom size pixels of the bounds; with a bottom of 100
		// and a size of 2 it fills rows 98 to 100.
		GridItemBackgroundDrawable.drawable.setBounds( bounds.left, bounds.bottom - GridItemBackgroundDrawable.size, bounds.right, bounds.bottom );
		GridItemBackgroundDrawable.drawable.draw( canvas );
	}

	@Override
	public void setAlpha( int alpha )
	{
		// n/a
	}

	@Override
	public void setColorFilter( ColorFilter cf )
	{
		// n/a
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public boolean getPadding( Rect padding )
	{
		super.getPadding( padding );
		padding.left = viewPadding.left;
		padding.top = viewPadding.top;
		padding.right = viewPadding.right;
		// The strip height is added to the bottom padding so the view's content is laid out above
		// the divider and does not overlap it.
		padding.bottom = viewPadding.bottom + GridItemBackgroundDrawable.size;
		return true;
	}
}
