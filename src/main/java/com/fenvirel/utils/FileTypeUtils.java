/*
 * Resolves a file path from a content or file Uri and sorts a path into a coarse FileType by its
 * extension. The extension lists are checked in a fixed order: video, picture, audio, document,
 * then archive. The first match is returned, or unknown if none matches.
 */
package com.fenvirel.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class FileTypeUtils {

	public static String getFilePathFromUri(Context context, Uri uri) {

		String filePath = null;

		// Content Uris are resolved by querying the media data column; any failure, including a
		// null cursor, is caught and leaves the result null, and schemes other than content or
		// file also return null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] filePathColumn = {MediaStore.MediaColumns.DATA};

			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			filePath = uri.getPath();
		}

		return filePath;
	}

	static String[] videoExtensions = new String[]{"mp4", "mpeg", "mpg", "dat", "avi", "mov", "asf", "wmv", "navi", "3pg", "rm", "flv", "f4v", "rmvb", "h264"};
	static String[] pictureExtensions = new String[]{"bmp", "jpg", "jpeg", "png", "tiff", "gif", "pcx", "tga", "psd", "ai", "raw"};
	static String[] audioExtensions = new String[]{"mp3", "wav", "cda", "aiff", "mid", "wma", "ogg", "amr", "aac", "ape"};
	static String[] documentExtensions = new String[]{"txt", "pdf", "chm", "doc", "docx", "html", "wps", "rtf"};
	static String[] archiveExtensions = new String[]{"rar", "zip", "7z", "tar", "gz", "bz2", "xz", "wim", "arj"};

	public enum FileType {
		picture,
		video,
		audio,
		document,
		zip,
		unknown
	}

	public static FileType getFileType(String filePath) {
		String extension = "";

		try {
			// Takes the text after the last dot; with no dot lastIndexOf returns -1 so the whole
			// path is used, and a null path leaves the extension empty, giving unknown.
			int dot = filePath.lastIndexOf(".");
			extension = filePath.substring(dot + 1, filePath.length());
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (String s : videoExtensions) {
			// Matching is case-sensitive, so "clip.MP4" yields unknown.
			if (extension.equals(s)) {
				return FileType.video;
			}
		}

		for (String s : pictureExtensions) {
			if (extension.equals(s)) {
				return FileType.picture;
			}
		}

		for (String s : audioExtensions) {
			if (extension.equals(s)) {
				return FileType.audio;
			}
		}

		for (String s : documentExtensions) {
			if (extension.equals(s)) {
				return FileType.document;
			}
		}

		for (String s : archiveExtensions) {
			if (extension.equals(s)) {
				return FileType.zip;
			}
		}

		return FileType.unknown;

	}

}
