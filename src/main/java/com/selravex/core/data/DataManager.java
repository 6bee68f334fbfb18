/*
 * Stores objects as JSON in app-private files and reads them back with Gson. The two static
 * helpers fix the type to the catalog source list and the file name to one constant, so they
 * always save and load the same file. A save replaces the whole file. A read joins the lines and
 * parses them, and when the file is absent or unreadable it returns null or an empty instance.
 */
package com.selravex.core.data;

import android.content.Context;

import com.google.gson.Gson;
import com.selravex.core.model.OPDSFeedSourcesList;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DataManager<T> {

	/**
	 * Name of the private file in the app's files directory that holds the user catalog list.
	 */
	private static final String USER_CATALOG_SOURCES_FILENAME = "user_catalogs";
	
	public DataManager() {
	}

	public static void saveUserCatalogs(Context context, OPDSFeedSourcesList sources) {
		DataManager<OPDSFeedSourcesList> dataManager = new DataManager<OPDSFeedSourcesList>();
		dataManager.saveDataSync(context, USER_CATALOG_SOURCES_FILENAME, sources);
	}
	
	public static OPDSFeedSourcesList readUserCatalogs(Context context) {
		
		DataManager<OPDSFeedSourcesList> dataManager = new DataManager<OPDSFeedSourcesList>();
		// Passing true means a missing or unparsable file gives a new list from the no-argument
		// constructor, not null; if that constructor fails, null is returned.
		return dataManager.readData(context,
				USER_CATALOG_SOURCES_FILENAME, OPDSFeedSourcesList.class, true);
	}
	
	public synchronized void saveDataSync(Context context, String fileName, T data) {

		try {
			// MODE_PRIVATE truncates an existing file, so each save overwrites the previous
			// contents; any exception is only printed, so callers are not told that a save failed.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE); 
			OutputStreamWriter writer = new OutputStreamWriter(fos);

			writer.write(new Gson().toJson(data));
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the parsed object, or null when the file is absent, reading or parsing throws, or
	 * Gson yields null for empty content; the flag then replaces null with a default instance.
	 */
	public synchronized T readData(Context context, String fileName, Class<T> type, boolean emptyDataGenericAllowed) {
		
		T data = null;
		InputStreamReader isr = null;
		boolean fileExists = true;

		try {
			if (!context.getFileStreamPath(fileName).exists()) {
				fileExists = false;
			}

			if (fileExists) {
				FileInputStream fis = context.openFileInput(fileName);
				isr = new InputStreamReader(fis);

				BufferedReader bufferedReader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops the line breaks, so the lines are joined without them, which JSON
				// parsing tolerates.
				while ((line = bufferedReader.readLine()) != null) {
					sb.append(line);
				}

				data = new Gson().fromJson(sb.toString(), type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
		}

		if (emptyDataGenericAllowed && data == null) {
			try {
				data = type.newInstance();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
}
