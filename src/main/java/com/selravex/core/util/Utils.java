/*
 * Static helpers for Android UI chores: toasts and alert dialogs, error display on text fields, dp
 * and sp to pixel conversion, soft keyboard control, string lookup by resource name, package
 * checks, launching view intents, reading colors from theme values and swapping one view for
 * another inside its parent. The methods keep no state between calls, and several only delegate,
 * such as the toast and error overloads that end in the three-argument showToast.
 */
package com.selravex.core.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selravex.core.R;

@SuppressWarnings("deprecation")
public class Utils {

	/////////////////
	// DIALOG
	/////////////////
	public static void showError(Context context) {
		// Gives the same short generic-error toast as showToastError, reached through the String
		// overload instead of the resource id.
		showToast(context, context.getString(R.string.generic_error));
	}

	public static void showAlertDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleId);
		dialog.setMessage(messageId);

		// Only an OK button is added, and the listener runs when it is pressed.
		dialog.setPositiveButton(android.R.string.ok, positiveListener);
		
		dialog.show();
	}
	/////////////////
	
	
	/////////////////
	// TOAST
	/////////////////
	public static void showToast(Context context, int messageId) {
		showToast(context, context.getString(messageId));
	}
	
	public static void showToastError(Context context) {
		showToast(context, R.string.generic_error);
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, false);
	}

	public static void showToast(Context context, String message, boolean longToast) {
		// The application context is passed so the toast does not keep a reference to an activity
		// given as context.
		Toast.makeText(context.getApplicationContext(), message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	/////////////////
	
	
	/////////////////
	// ERRORS
	/////////////////
	public static void setViewError(TextView textView, int messageId) {
		String text = textView.getContext().getString(messageId);
		setViewError(textView, text);
	}
	
	public static void setViewError(TextView textView, CharSequence error) {
		// A null error only clears the field's error without moving focus; a real error first
		// makes the view focusable in touch mode so requestFocus can take effect and bring the
		// error into view.
		if (error != null) {
			textView.setFocusableInTouchMode(true);
			textView.requestFocus();
		}
		
		textView.setError(error);
	}
	/////////////////
	
	
	/////////////////
	// PIXELS
	/////////////////
	public static int getPixels(Context context, int dp) {
		// Truncates the float, which already carries the +0.5 rounding; density 2.0 and 10 dp
		// gives 20.5, so 20.
		return (int) getPixelsF(context, dp);
	}
	
	public static float getPixelsF(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // The +0.5 is kept in the float result so that a later cast rounds to nearest; density 1.5
	    // and 3 dp gives 5.0.
	    return (dp * scale + 0.5f);
	}

	public static int getSpPixels(Context context, int sp) {
		float f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
		// Scaled pixels also follow the user's font size setting; the same +0.5 and cast round to
		// nearest.
		return (int) (f + 0.5f);
	}
	/////////////////
	
	
	/////////////////
	// EDITTEXT UTILS
	/////////////////
	public static void setSelectionAfterLastLetter(EditText editText) {
		Editable etext = editText.getText();
		// The cursor goes at the text length, after the last character; empty text puts it at 0.
		int position = etext.length();
		editText.setSelection(position);
	}
	/////////////////
	
	
	/////////////////
	// IS PRESSED
	/////////////////
	public static boolean isViewPressed(View view) {
		// The drawable state lists the view's current state flags; with no pressed flag among
		// them, the result is false.
		int[] drawableState = view.getDrawableState();
		for (int i : drawableState) {
			if (i == android.R.attr.state_pressed) {
				return true;
			}
		}
		return false;
	}
	/////////////////


	/////////////////
	// KEYBOARD
	/////////////////
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; flag 0 requests no extra hide behavior.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);	
	}
	
	public static void showKeyboard(Context context, View targetView) {
		// Focus comes first because showSoftInput works on the focused view; restartInput then
		// makes the input method reconnect to this target.
		targetView.requestFocus();
	    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputMethodManager.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
	    inputMethodManager.restartInput(targetView);
	}
	/////////////////


	/////////////////
	// STRINGS RESOURCES
	/////////////////
	public static String getResourceStringByName(Context context, String string) {
		// getIdentifier gives 0 when no string resource has that name, and then the name itself is
		// returned, so a missing "foo" returns "foo".
		int resId = context.getResources().getIdentifier(string, "string", context.getPackageName());
		if (resId > 0) {
			string = context.getString(resId);
		}
		return string;
	}
	/////////////////
	
	
	/////////////////
	// APPS INSTALLED
	/////////////////
	public static boolean isAppInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean installed = true;
		try {
			// A NameNotFoundException for an unknown package is the only way the result becomes
			// false.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	public static void goToGooglePlayStore(Context context, String packageName) {
		try {
			// The store app link is tried first; if no activity handles the market scheme, the web
			// page for the same package id is opened instead, and any other exception from the
			// first attempt is only printed.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		}
		catch (ActivityNotFoundException ex) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/////////////////
	
	
	/////////////////
	// URL OPENING
	/////////////////
	public static void goToUrl(Context context, String url) {
		// Opening failures are handled inside startViewIntent, so nothing is thrown back to the
		// caller.
		startViewIntent(context, Uri.parse(url));
	}
	
	public static void startViewIntent(Context context, Uri uri) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(i);
		}
		catch (Exception e) {
			// Any failure, including no activity for the URI, is only printed, and the caller gets
			// no signal.
			e.printStackTrace();
		}
	}
	/////////////////

	
	/////////////////
	// COLORS
	/////////////////
	public static int getColorFromTypedValue(Context context, TypedValue tv) {
		int color;
		
		// Integer types hold the packed ARGB color directly in data.
		if (tv.type >= TypedValue.TYPE_FIRST_INT && tv.type <= TypedValue.TYPE_LAST_INT) {
			// Integer value, used directly as the color
			color = tv.data;
		}
		else if (tv.type == TypedValue.TYPE_STRING) {
			//It's a color state list
			ColorStateList colorStateList = context.getResources().getColorStateList(tv.resourceId);
			// Only the state list's default color is used, whatever the current state.
			color = colorStateList.getDefaultColor();
		}
		else {
			// Any other value type falls back to blue.
			color = Color.BLUE;
		}
		return color;
	}
	
	public static String getColorHex(int colorPrimary) {
	    // The mask drops the alpha byte and %06X pads to six hex digits, so 0x80FF0000 gives
	    // "#FF0000" and 0xFF0000FF gives "#0000FF".
	    return String.format("#%06X", (0xFFFFFF & colorPrimary));
	}
	/////////////////
	
	
	public static void fixTitleForLG_4_2_2(AppCompatActivity activity) {
		CharSequence title;
		// True only when the manufacturer string matches and the API level is exactly JELLY_BEAN.
		boolean fixTitleForAndroid_422_for_LG = "lge".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN;
		
		
        if (fixTitleForAndroid_422_for_LG) {
        	// String.valueOf turns the title into a plain String without styling spans; on other
        	// devices the original CharSequence is reused unchanged.
        	title = String.valueOf(activity.getTitle());
        } else {
        	title = activity.getTitle();
        }
        activity.setTitle(title);
        
        ActionBar supportActionBar = activity.getSupportActionBar();
        // The same title is set on both the activity and the support action bar so that they
        // agree.
        supportActionBar.setTitle(title);
	}
	
	public static View injectView(View view, int relativeId, View injectedView) {
		// The id is searched within the given view's subtree, and the found view's parent is cast
		// to ViewGroup.
		View relativeView = view.findViewById(relativeId);
		ViewGroup parent = (ViewGroup) relativeView.getParent();
	    int index = parent.indexOfChild(relativeView);
	    // The new view is added at the old view's index with its layout params before the old one
	    // is removed, so it takes the exact slot: old at index 2, new added at 2, old moved to 3
	    // and then removed.
	    parent.addView(injectedView, index, relativeView.getLayoutParams());
	    parent.removeView(relativeView);
	    
	    // The root view passed in is returned, not the injected view.
	    return view;
	}
}
