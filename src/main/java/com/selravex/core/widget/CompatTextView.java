/*
 * TextView that reads the boolean myTextAllCaps attribute from the CompatTextView styleable and,
 * when it is true, installs an AllCapsTransformationMethod so shown text is upper-cased; the
 * shorter constructors chain here with null attributes and style 0.
 */
package com.selravex.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.text.AllCapsTransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selravex.core.R;

public class CompatTextView extends TextView {
	public CompatTextView(Context context)
	{
		this(context, null);
	}
	
	public CompatTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public CompatTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompatTextView, defStyle, 0);
		
		final boolean allCaps = a.getBoolean(R.styleable.CompatTextView_myTextAllCaps, false);
		// Recycled straight away, since the flag is already held in a local.
		a.recycle();
		
		if(allCaps)
		{
			setTransformationMethod(new AllCapsTransformationMethod(context));
		}
	}
}
