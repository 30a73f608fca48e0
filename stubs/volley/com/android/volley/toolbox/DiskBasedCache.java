/*
 * Stand-in for the modified Volley the app is written against (no registry serves it): a Cache
 * kept as files under a folder.
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.privarex.xiaoy.utils.LOG;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One file per entry, named by the MD5 of its key. The files found under root are taken in on
 * first use, so entries outlive a restart; past maxBytes the least recently used entries go.
 */
public class DiskBasedCache implements Cache {

	private static final int MAGIC = 0x58594331;

	private final File mRoot;
	private final int mMaxBytes;
	/** Key to file size, least recently used first. */
	private final LinkedHashMap<String, Long> mSizes = new LinkedHashMap<String, Long>(16, 0.75f, true);
	private long mTotalBytes = 0;
	private boolean mInitialized = false;

	public DiskBasedCache(File root, int maxBytes) {
		mRoot = root;
		mMaxBytes = maxBytes;
	}

	@Override
	public synchronized Entry get(String key) {
		initialize();
		if (mSizes.get(key) == null) {
			return null;
		}
		File file = fileFor(key);
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
				throw new IOException("not an entry for " + key);
			}
			Entry entry = new Entry();
			entry.etag = in.readUTF();
			if (entry.etag.length() == 0) {
				entry.etag = null;
			}
			entry.serverDate = in.readLong();
			entry.ttl = in.readLong();
			entry.softTtl = in.readLong();
			entry.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (int i = in.readInt(); i > 0; i--) {
				entry.headers.put(in.readUTF(), in.readUTF());
			}
			entry.data = new byte[in.readInt()];
			in.readFully(entry.data);
			return entry;
		} catch (IOException e) {
			LOG.e("DiskBasedCache.get " + key + " e=" + e);
			remove(key);
			return null;
		} finally {
			close(in);
		}
	}

	@Override
	public synchronized void put(String key, Entry entry) {
		initialize();
		mRoot.mkdirs();
		File file = fileFor(key);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			out.writeInt(MAGIC);
			out.writeUTF(key);
			out.writeUTF(entry.etag == null ? "" : entry.etag);
			out.writeLong(entry.serverDate);
			out.writeLong(entry.ttl);
			out.writeLong(entry.softTtl);
			Map<String, String> headers = entry.headers;
			out.writeInt(headers == null ? 0 : headers.size());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					out.writeUTF(header.getKey());
					out.writeUTF(header.getValue() == null ? "" : header.getValue());
				}
			}
			out.writeInt(entry.data.length);
			out.write(entry.data);
			out.close();
			out = null;
		} catch (IOException e) {
			LOG.e("DiskBasedCache.put " + key + " e=" + e);
			close(out);
			remove(key);
			file.delete();
			return;
		}
		Long oldSize = mSizes.put(key, file.length());
		if (oldSize != null) {
			mTotalBytes -= oldSize;
		}
		mTotalBytes += file.length();
		prune();
	}

	@Override
	public synchronized void clear() {
		File[] files = mRoot.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		mSizes.clear();
		mTotalBytes = 0;
		mInitialized = true;
	}

	/**
	 * Takes in the entries already under root, oldest first.
	 */
	private void initialize() {
		if (mInitialized) {
			return;
		}
		mInitialized = true;
		File[] files = mRoot.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		for (File file : files) {
			DataInputStream in = null;
			String key = null;
			try {
				in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				if (in.readInt() == MAGIC) {
					key = in.readUTF();
				}
			} catch (IOException e) {
			} finally {
				close(in);
			}
			if (key != null && file.getName().equals(fileNameFor(key))) {
				mSizes.put(key, file.length());
				mTotalBytes += file.length();
			} else {
				file.delete();
			}
		}
		prune();
	}

	/**
	 * Evicts least recently used entries only until the total is at or under maxBytes, unlike
	 * Volley, which prunes down to 90% of the limit.
	 */
	private void prune() {
		Iterator<Map.Entry<String, Long>> iter = mSizes.entrySet().iterator();
		while (mTotalBytes > mMaxBytes && iter.hasNext()) {
			Map.Entry<String, Long> eldest = iter.next();
			fileFor(eldest.getKey()).delete();
			mTotalBytes -= eldest.getValue();
			iter.remove();
		}
	}

	private void remove(String key) {
		Long size = mSizes.remove(key);
		if (size != null) {
			mTotalBytes -= size;
			fileFor(key).delete();
		}
	}

	private File fileFor(String key) {
		return new File(mRoot, fileNameFor(key));
	}

	/**
	 * Names the file by the key's MD5 in hex, unlike Volley, which joins the hash codes of the
	 * key's two halves.
	 */
	private static String fileNameFor(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
