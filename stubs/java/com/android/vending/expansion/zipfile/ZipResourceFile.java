package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;

/**
 * Stand-in for Google's APK expansion zip library, which no registry here serves: opens an
 * expansion (zip) file and hands out descriptors of its stored entries, read with Apache
 * commons-compress.
 */
public class ZipResourceFile {
	private File mFile;
	// name -> { data offset, length } of each stored entry
	private HashMap<String, long[]> mEntries = new HashMap<String, long[]>();

	public ZipResourceFile(String zipFileName) throws IOException {
		mFile = new File(zipFileName);
		try (ZipFile zip = ZipFile.builder().setFile(mFile).get()) {
			for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
				if (entry.getMethod() == ZipEntry.STORED) {
					mEntries.put(entry.getName(), new long[] { entry.getDataOffset(), entry.getSize() });
				}
			}
		}
	}

	/**
	 * A descriptor of the entry's bytes in the expansion file, or null when there is no such
	 * stored entry.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		long[] entry = mEntries.get(assetPath);
		if (entry == null) {
			return null;
		}
		try {
			return new AssetFileDescriptor(ParcelFileDescriptor.open(mFile,
					ParcelFileDescriptor.MODE_READ_ONLY), entry[0], entry[1]);
		} catch (IOException e) {
			return null;
		}
	}
}
