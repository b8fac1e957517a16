package com.apptracker.android.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.apptracker.android.util.AppExceptionHandler;
import com.apptracker.android.util.AppFileEncryption;
import com.apptracker.android.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("NewApi")
public class AppModuleCache {
	public static final String  separator  = "";
	private static final String filePrefix = "";
	public static final String fileSuffix = "";
	//Hard coded encryption key to encrypt cache data
	private static final String keyString = "";
	private static final String ivString = "";
	private static final String fileExtension = "";
	private static File cacheDir = null;
	
	public boolean deleteAllCacheFiles() {
		File cacheDir = new File(getCacheDirPath());

		File[] files = cacheDir.listFiles();

		for (File file : files) {
			file.delete();
		}
		return true;
	}
	
	/**
	 * Looks for an unexpired ad that matches the ad ID
	 * 
	 * @param adId
	 *            - full string ad ID
	 * @return - AppAd if an unexpired ad is found, null otherwise
	 */
	public static AppAd getAvailableAdFromCache(String adId) {
		AppAd appAd = null;
		if (cacheDir == null) 
			return appAd;
		String cacheDirPath = getCacheDirPath();
		File cacheDir = new File(cacheDirPath);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String[] tokenizedFileName = name.split(separator);
				return (tokenizedFileName != null)
						&& (tokenizedFileName.length == 3) 
							&& (tokenizedFileName[0].equals(adId))
							&& (tokenizedFileName[2].equals(fileSuffix) || (tokenizedFileName[2].equals(fileExtension)));
			}
		};
		File[] files = cacheDir.listFiles(filter);
		if (files == null || files.length == 0) {
			return appAd;
		}

		Arrays.sort(files, new Comparator<File>() {
			public int compare(File file, File file1) {
				int ret = 0;

				try {
					ret = Long.compare(Long.parseLong(file.getName().split(separator)[1]),
							Long.parseLong(file1.getName().split(separator)[1]));
				} catch (Exception e) {
					// ret stays 0 when a file name has no parsable time stamp
				}
				return ret;
			}
		});

		// Outer loop selecting AppAd file
		long currentTime = System.currentTimeMillis();
		for (File file : files) {
			// Read each AppAd file; unreadable, expired or incomplete ads are
			// deleted
			if (file.isFile() && isAdFile(file)
					&& (appAd = readAdFromFile(file)) != null) {
				long fileAge = (currentTime - file.lastModified()) / 1000;
				if (fileAge <= appAd.getCacheExpiry()) {
					if (appAd.isVideo() &&
						!AppVideoModuleController.isVideoDownloaded(appAd, adId)) {
						appAd = null;
						deleteFilesByTimeStampOfAdFile(file);
						continue;
					}
					appAd.setTimeStamp(getTimeStampFromAdFile(file));
					appAd.setCache(0);
					break;
				} else {
					deleteFilesByTimeStampOfAdFile(file);
					appAd = null;
				}
			} else if (file.isFile() && isAdFile(file)) {
				deleteFilesByTimeStampOfAdFile(file);
			}
		}
		deleteOrphanFiles(files);
		return appAd;
	}
	
	/**
	 * Get a file name for a video file
	 * 
	 * @param adId - the ad id
	 * @param timeStamp - the time stamp
	 * 
	 * @return a file object with the video name
	 */
	public static File getVideoFileName(String adId, long timeStamp) {
		String fileName = getFileName(adId, fileExtension, timeStamp);
		File file = new File(getCacheDirPath(), fileName);
		return file;
	}
	
	/**
	 * Get the time stamp found in the file name 
	 * 
	 * @return The timeStamp from the ad file
	 */
	public static long getTimeStampFromAdFile(File file) {
		long timeStamp = 0l;
		String fileName = file.getName();
		String[] tokenizedFileName = fileName.split(separator);
		if ((tokenizedFileName != null) && (tokenizedFileName.length == 3)) {
			String time = tokenizedFileName[1];
			try {
				timeStamp = Long.parseLong(time);
			} catch (Exception e) {
				AppLog.e("", AppExceptionHandler.decodeString("") + e);
			}
		} else {
			AppLog.e("",  AppFileEncryption.decodeString(""));
		}
		return timeStamp;
	}
	
	public static void init(Context context) {
		// find the directory to save cached ads
		cacheDir = context.getExternalCacheDir();
		if ((cacheDir == null) || (context
				.checkCallingOrSelfPermission(AppFileEncryption
						.decodeString("")) != PackageManager.PERMISSION_GRANTED)) {
			cacheDir = context.getCacheDir();
		}
		File file = new File(cacheDir + "");
		if (!file.exists()) {
			file.mkdirs();
			// Let every user traverse the cache directory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && file.exists()) {
				file.setExecutable(true, false);
			}
		}
		cacheDir = file;		
	}
	
	/**
	 * Get the file name of the ad file
	 * 
	 * @param adId - the ad id
	 * @param timeStamp - the time stamp
	 * 
	 * @return a file object with the ad file name
	 */
	public static File getAdFileName(String adId, long timeStamp) {
		String fileName = getFileName(adId, fileSuffix, timeStamp);
		File file = new File(getCacheDirPath(), fileName);
		return file;
	}
	
	public static String getFileName(String adId, String fileSuffix, long timeStamp) {
		StringBuffer buffer = new StringBuffer(adId);
		buffer.append(separator);
		buffer.append("" + timeStamp);
		buffer.append(separator);
		buffer.append(fileSuffix);
		return buffer.toString();
	}	

	public boolean deleteFilesByAdFile(File file) {
		String fileName = file.getName();
		String[] tokenizedFileName = fileName.split(separator);
		if ((tokenizedFileName != null)
				&& (tokenizedFileName.length == 3)) {
			StringBuffer buffer = new StringBuffer(tokenizedFileName[0]);
			buffer.append(separator);
			buffer.append(tokenizedFileName[1]);
			buffer.append(separator);
			String imageFileName = buffer.toString();
			File imageFile = new File(file.getParentFile(), imageFileName + "");
			if (file.exists()) {
				file.delete();
			}
			if (imageFile.exists()) {
				imageFile.delete();
			}
			return true;
		}
		return false;
	}

	static AppAd readAdFromFile(File file) {
		DataInputStream input;
		ObjectInputStream ois = null;
		AppAd appad = null;
		byte[] bytes = null;
		byte[] decryptedBytes = null;
		bytes = new byte[(int) file.length()];

		try {
			input = new DataInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			AppLog.e("",  AppFileEncryption.decodeString("") + e);
			return null;
		}
 
		try {
			input.readFully(bytes);
			input.close();
		} catch (IOException e) {
			AppLog.e("",
					AppExceptionHandler.decodeString("") + e);
			try {
				input.close();
			} catch (IOException e1) {
				// the read has failed already
			}
			return null;
		}
		
		try {
			decryptedBytes = decryptDataWithKey(bytes);
		} catch (Exception e) {
			// Failed to decrypt the data, so we'll just delete the bad file.
			AppLog.e("", AppFileEncryption.decodeString("") + e);
			deleteFilesByTimeStampOfAdFile(file);
			return null;
		}
		
		if (decryptedBytes == null) {
			AppLog.e("",  AppExceptionHandler.decodeString(""));
			return null;
		}

		ByteArrayInputStream baip = new ByteArrayInputStream(decryptedBytes);
		try {
			ois = new ObjectInputStream(baip);
			appad = (AppAd) ois.readObject();
		} catch (StreamCorruptedException e) {
			AppLog.e("",
					AppExceptionHandler.decodeString("") + e);
			appad = null;
			deleteFilesByTimeStampOfAdFile(file);
		} catch (ClassNotFoundException e) {
			AppLog.e("",
					AppExceptionHandler.decodeString("") + e);
			appad = null;
			deleteFilesByTimeStampOfAdFile(file);
		} catch (IOException e) {
			AppLog.e("",
					AppExceptionHandler.decodeString("") + e);
			appad = null;
			deleteFilesByTimeStampOfAdFile(file);
		} catch (Throwable e) {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e1) {
				AppLog.e("", AppExceptionHandler.decodeString("") + e1);
			}
			throw e;
		}
		try {
			if (ois != null) {
				ois.close();
			}
		} catch (IOException e) {
			AppLog.e("", AppFileEncryption.decodeString("")
					+ e);
		}
		return appad;
	}
	

	public static boolean deleteFilesByTimeStampOfAdFile(File file) {
		File parentDir = new File(file.getParent());
		String fileName = file.getName();
		String[] tokenizedFileName = fileName.split(separator);
		if ((tokenizedFileName != null)
				&& (tokenizedFileName.length == 3)) {
			final String timeStamp = tokenizedFileName[1];
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					String[] tokenizedFileName = name.split(separator);
					return (tokenizedFileName != null)
								&& (tokenizedFileName.length == 3)
								&& (tokenizedFileName[1].equals(timeStamp));
				}
			};
			File[] files = parentDir.listFiles(filter);
			for (File f : files) {
				f.delete();
			}
			return true;
		}
		return false;
	}
	
	static boolean saveAdToFile(File file, AppAd ad) {
		boolean result = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream ost;
			ost = new ObjectOutputStream(baos);
			ost.writeObject(ad);
			ost.close();
		} catch (Exception e) {
			AppLog.e("",
					AppFileEncryption.decodeString("") + e);
			return result;
		}

		byte[] bytes = null;
		try {
			bytes = encryptDataWithKey(baos.toByteArray());
		} catch (Exception e) {
			AppLog.e("", AppExceptionHandler.decodeString("") + e);
			return result;
		}
		
		if (bytes == null) {
			AppLog.e("", AppFileEncryption.decodeString(""));
		} else {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(bytes);
				fos.close();
				result = true;
			} catch (Exception e) {
				AppLog.e("", AppExceptionHandler.decodeString("") + e);
				deleteFilesByTimeStampOfAdFile(file);
			}
		}

		return result;
	}
	
	/**
	 * Delete files that aren't properly tied to an AppAd file
	 * 
	 * @param files
	 *            - Files in cache dir
	 */
	private static void deleteOrphanFiles(File[] files) {
		for (File file : files) {
			if (!isAdFile(file)) {
				String fileName = file.getName();
				String[] tokenizedFileName = fileName.split(separator);
				String correspondingAdFile = tokenizedFileName[0]
						+ separator + tokenizedFileName[1] + separator
						+ fileSuffix;
				if ((tokenizedFileName != null)
						&& (tokenizedFileName.length == 3) 
						&& (!AppVideoModuleController.isVideoDownloading(tokenizedFileName[0], tokenizedFileName[1]))) {
					// continue to verify it's an orphan file
					boolean containsAdFile = false;
					for (File nextFile : files) {
						if (nextFile.getName().equals(correspondingAdFile)) {
							containsAdFile = true;
						}
					}
					if (!containsAdFile) {
						File adFile = new File(file.getParent()
								+ File.separator + correspondingAdFile);
						// delete orphan file
						if (!adFile.exists()) {
							file.delete();
						}
					}
				}
			}
		}
	}
	
	static boolean isAdFile(File file) {
		return (file.getName().endsWith(fileSuffix));
	}
	
	boolean writeAdToFile(File f, AppAd ad) {
		boolean written = false;
		try (FileOutputStream fos = new FileOutputStream(f)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(ad);
			oos.close();
			written = true;
		} catch (Exception e) {
		}
		return written;
	}

	AppAd deserializeAd(File file) {
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(fis);
			AppAd readAd = (AppAd) ois.readObject();
			return readAd;
		} catch (StreamCorruptedException e) {
		} catch (OptionalDataException e) {
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				fis.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Decrypt the data with key/iv
	 * 
	 * @param input
	 *            - Byte array to be decrypted
	 * @param rawkey
	 *            - the key bytes
	 * @param rawiv
	 *            - the iv bytes, at most 16 of them are used
	 * @return decrypted verion of input, or null on failure
	 */
	public static byte[] decryptData(byte[] input, byte[] rawkey, byte[] rawiv) {

		Cipher cipher;
		byte[] output = null;

		try {
			cipher = Cipher.getInstance(AppExceptionHandler.decodeString(""));
			SecretKeySpec skeySpec = new SecretKeySpec(rawkey, AppFileEncryption.decodeString(""));

			byte[] iv = new byte[16];
			System.arraycopy(rawiv, 0, iv, 0, (rawiv.length <= iv.length) ? rawiv.length : iv.length);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			output = cipher.doFinal(input);
		} catch (Exception e) {
			AppLog.e("", AppExceptionHandler
					.decodeString("") + e);
		}
		return output;
	}

	/**
	 * Encrypt the data with key/iv
	 * 
	 * @param input
	 *            - Byte array to be encrypted
	 * @param rawkey
	 *            - the key bytes
	 * @param rawiv
	 *            - the iv bytes, at most 16 of them are used
	 * 
	 * @return encrypted version of input, or null on failure
	 */
	@SuppressLint("TrulyRandom")
	public static byte[] encryptData(byte[] input, byte[] rawkey, byte[] rawiv) {
		Cipher cipher;
		byte[] output = null;

		try {
			cipher = Cipher.getInstance(AppExceptionHandler.decodeString(""));
			SecretKeySpec skeySpec = new SecretKeySpec(rawkey, AppFileEncryption.decodeString(""));

			byte[] iv = new byte[16];
			System.arraycopy(rawiv, 0, iv, 0, (rawiv.length <= iv.length) ? rawiv.length : iv.length);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
			output = cipher.doFinal(input);
		} catch (Exception e) {
			AppLog.e("", AppExceptionHandler
					.decodeString("") + e);
		}
		return output;
	}

	/**
	 * Decrypt the data with key
	 * 
	 * @param input
	 *            - Byte array to be decrypted
	 * @return decrypted version of input
	 */
	public static byte[] decryptDataWithKey(byte[] input) {
		return decryptData(input, keyString.getBytes(), ivString.getBytes());
	}

	/**
	 * Encrypt the data with key
	 * 
	 * @param input
	 *            - Byte array to be encrypted
	 * 
	 * @return encrypted version of input
	 */
	public static byte[] encryptDataWithKey(byte[] input) {
		return encryptData(input, keyString.getBytes(), ivString.getBytes());

	}
	
	/**
	 * Returns the path of the ad cache
	 * 
	 * @return cache path
	 */
	static String getCacheDirPath() {
		return cacheDir.getAbsolutePath();
	}	
}
