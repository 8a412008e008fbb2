package com.pellanex.rainbowracer.resources;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the server's menu item image in the app's files, where the renderer reads it.
 */
public class ImageManager {
	
	private static final String FILE_NAME = "menu_item.png";
	
	public InputStream getFileInput(Context context) throws FileNotFoundException {
		return context.openFileInput(FILE_NAME);
	}
	
	public void saveFile(Context context, byte[] image) throws IOException {
		FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
		try {
			out.write(image);
		} finally {
			out.close();
		}
	}
}
