/*
 * Persists JSON objects as text files in a fixed folder on the device's shared external storage
 * and reads them back by name. saveData writes only when the storage is mounted read-write,
 * getData reads when it is mounted at all, and deleteFile removes the file with no state check.
 * All three append ".txt" to the given name and resolve it under getStorePath.
 */
package com.miterex.sdk.internal.storage;

import android.content.Context;
import android.os.Environment;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

public class ExternalStorageHelper {
	/**
	 * This holds the same text as the literal in getStorePath, which does not use this constant,
	 * so changing one does not change the other.
	 */
	public static final String FOLDER_ROOT_NAME = "/miterex_game_sdk/";
	private static ExternalStorageHelper externalStorageHelper = null;
	private Context	context;

	public static ExternalStorageHelper getInstance() {
		return (externalStorageHelper == null) ? new ExternalStorageHelper()
				: externalStorageHelper;
	}
	
	public ExternalStorageHelper init(Context context){
		this.context = context;
		return this;
	}
	
	
	/**
	 * This gives the same answer as isExternalStorageReadable: true when the storage is mounted
	 * read-write or read-only.
	 */
	private boolean isAvailable() {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	private boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	private String getStorePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/miterex_game_sdk/";
	}
	/* Checks if external storage is available for read and write */
	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Example: the name "config" writes getStorePath() + "config.txt". mkdir creates only the last
	 * folder level and its failure is ignored, and any I/O error is printed rather than thrown, so
	 * a caller cannot tell whether the write happened.
	 */
	public void saveData(JSONObject data, String nameOfFile) {
		try {
			if (isAvailable() && isExternalStorageWritable()) {
				if(data != null && !Utils.isEmpty(data.toString())){
					File folder = new File(getStorePath());
					folder.mkdir();
					File file = new File(folder, nameOfFile + ".txt");
					try (FileOutputStream stream = new FileOutputStream(file)) {
						stream.write(data.toString().getBytes());
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Lines are joined without newlines, which leaves JSON valid because it needs no line breaks.
	 * A missing, empty or unparsable file raises an exception that is logged, and the method
	 * returns null, as it also does when storage is unreadable.
	 */
	public JSONObject getData(String nameOfFile) {
		JSONObject data = null;
		try {
			if (isExternalStorageReadable()) {
				File sdcard = new File(getStorePath());
				File file = new File(sdcard, nameOfFile + ".txt");
				StringBuilder text = new StringBuilder();

				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					String line;
					while ((line = br.readLine()) != null) {
						text.append(line);
					}
				}
				data = new JSONObject(text.toString());
			}
		} catch (Exception exp) {
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
		return data;
	}
	
	/**
	 * getStorePath ends with a slash, so plain concatenation forms the path; this returns false
	 * when no such file exists.
	 */
	public boolean deleteFile(String nameOfFile){
		File file = new File(getStorePath() + nameOfFile + ".txt");
		return file.delete();
	}

}
