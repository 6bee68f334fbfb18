/*
 * Joins the non-empty strings produced for each list item with ", ". Subclasses decide how each
 * item becomes a string.
 */
package com.selravex.core.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Subclasses override {@link #getStringFromItem} to specialize on the class of their items.
 */

public abstract class ArrayToStringWithCommaConverter<T> {
	
	/**
	 * A null list gives null. An empty list, or one whose items all map to empty, gives "". For
	 * example, "a", "", "b" gives "a, b".
	 */
	public String convert(List<T> types) {
		if(types == null){
			return null;
		}else{
			String typesString = "";
			for (int i = 0; i < types.size(); i++) { 
				String type = getStringFromItem(types.get(i));
				if ((!TextUtils.isEmpty(type))) {
					if (!"".equals(typesString)) {
						typesString += ", ";	
					}
					typesString += type;
				}
			} 

			return typesString;
		}	
	}
	
	public abstract String getStringFromItem( T item );
	
}
