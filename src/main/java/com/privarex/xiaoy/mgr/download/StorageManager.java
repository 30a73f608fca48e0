package com.privarex.xiaoy.mgr.download;

import com.privarex.xiaoy.Downloads;

import java.io.File;

/**
 * Checks the room left on the volume that holds a download's file.
 */
public class StorageManager {

	private static StorageManager instance;

	public static synchronized StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}

	/**
	 * Called before each chunk is written.
	 */
	public void verifySpaceBeforeWritingToFile(String path, long bytes) throws StopRequestException {
		verifySpace(path, bytes);
	}

	/**
	 * Throws STATUS_INSUFFICIENT_SPACE_ERROR when fewer than bytes are free for this app on the
	 * volume of path. A file or folder not made yet is measured by its nearest existing folder.
	 */
	public void verifySpace(String path, long bytes) throws StopRequestException {
		File dir = new File(path).getAbsoluteFile().getParentFile();
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		if (dir == null || dir.getUsableSpace() < bytes) {
			throw new StopRequestException(Downloads.Impl.STATUS_INSUFFICIENT_SPACE_ERROR, "存储空间不足...");
		}
	}
}
