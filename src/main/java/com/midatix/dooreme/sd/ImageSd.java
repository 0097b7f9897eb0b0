/*
 * Keeps a disk cache of bitmaps as PNG files in an images folder under a root folder on external
 * storage. Each file name is built from the revision and the URL, so saveBitmap, isCacheImage and
 * getBitmap find the same file for the same pair. After each save the folder is trimmed, oldest
 * files first, from above 80 files down to 70. clearCacheImages empties it.
 */
package com.midatix.dooreme.sd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

import will.utils.AndroidUtils;

public class ImageSd {
	private static final String rootPath = "iSearch";
	private static String sdCachePath;
	private static String sdCachePathImage;

	/**
	 * The path is built once and cached, but the folder is re-created on any call that finds it
	 * missing.
	 */
	public static String sdCachePath(){
		if(sdCachePath == null){
			// Example: with external storage at /storage/emulated/0, this gives
			// /storage/emulated/0/iSearch.
			sdCachePath = String.format("%s%s%s", Environment.getExternalStorageDirectory().getPath(),File.separator,ImageSd.rootPath);
		}
		File path = new File(sdCachePath);
		if(!path.exists()){
			path.mkdirs();
		}
		return sdCachePath;
	}
	
	/**
	 * Built on sdCachePath(), so calling this also creates the root folder.
	 */
	private static String sdCacheImageDir(){
		if(sdCachePathImage == null){
			sdCachePathImage = String.format("%s%s%s", sdCachePath(),File.separator,"images");
		}
		File path = new File(sdCachePathImage);
		if(!path.exists()){
			path.mkdirs();
		}
		return sdCachePathImage;
	}
	
	private static String sdCacheImageFile(String url,int revision){
		return String.format("%s%s%s%s", sdCacheImageDir(),File.separator,revision >= 0 ? (revision + ""):"",URLEncoder.encode(url));
	}
	
	
	/**
	 * Encodes to PNG in memory, writes the file, then trims the cache. Any failure is swallowed,
	 * and nothing reports it; a failed write deletes its file, so a partial one never counts as cached.
	 */
	public static void saveBitmap(Bitmap bitmap,String url,int revision){
		// Without external storage, nothing is written and nothing is reported.
		if(!AndroidUtils.isExternalStorageAvailable()){
			return;
		}
		File file = new File(sdCacheImageFile(url,revision));
		OutputStream os = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
			byte[] datas = baos.toByteArray();
			os = new FileOutputStream(file);
			os.write(datas, 0, datas.length);
			
			// Trimming runs only after the write succeeds.
			checkImageNumAndRemove();
		} catch (Exception exception) {
			file.delete();
		}finally{
			if(os != null){
				try{os.close();}catch(Exception ex){}
			}
			if(baos != null){
				try{baos.close();}catch(Exception ex){}
			}
		}
	}
	
	
	/**
	 * Used by checkImageNumAndRemove to put the oldest files at the front of the array.
	 */
	private static class CompratorByLastModified implements Comparator<File> {
		@Override
		public int compare(File f1, File f2) {
			// The sign of the difference orders the files, oldest first.
			long diff = f1.lastModified() - f2.lastModified();
			if (diff > 0)
				return 1;
			else if (diff == 0)
				return 0;
			else
				return -1;
		}
		public boolean equals(Object obj) {
			return true;
		}
	}
	
	
	public static void checkImageNumAndRemove(){
		if(!AndroidUtils.isExternalStorageAvailable()){
			return;
		}
		File path = new File(sdCacheImageDir());
		if(path.exists()){
			File[] images = path.listFiles();
			// Example: with 85 entries, the loop runs for i = 0 to 14 and removes the 15 oldest,
			// leaving 70. At 80 entries or fewer, nothing is removed.
			if(images.length > 80){
				// 按修改时间排序，删除最旧的文件直到剩下 70 个
				Arrays.sort(images,new CompratorByLastModified());
				for(int i = 0; images.length - i > 70; i++){
					// Entries that are not files still use up loop steps without being removed, so
					// more than 70 entries can remain.
					if(images[i].isFile()){
						images[i].delete();
					}
				}
			}
		}
	}
	
	
	/**
	 * Only checks that the file exists; storage availability and whether the file decodes are not
	 * checked.
	 */
	public static boolean isCacheImage(String url,int revision){
		File file = new File(sdCacheImageFile(url,revision));
		return file.exists();
	}
	
	public static Bitmap getBitmap(String url,int revision){
		if(!AndroidUtils.isExternalStorageAvailable()){
			return null;
		}
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(sdCacheImageFile(url,revision));
	}

	
	/**
	 * Removes only the plain files in the images folder; subfolders and the folder itself stay.
	 */
	public static void clearCacheImages(){
		delAllFile(sdCacheImageDir());
	}
	
    // 删除指定文件夹下所有文件 
    // param path 文件夹完整绝对路径
     private static boolean delAllFile(String path) {
             boolean bea = false;
             File file = new File(path);
             if (!file.exists()) {
                     return bea;
             }
             if (!file.isDirectory()) {
                     return bea;
             }
             String[] tempList = file.list();
             File temp = null;
             for (int i = 0; i < tempList.length; i++) {
                     // A separator is added only when the path does not already end in one.
                     if (path.endsWith(File.separator)) {
                             temp = new File(path + tempList[i]);
                     } else {
                             temp = new File(path + File.separator + tempList[i]);
                     }
                     if (temp.isFile()) {
                             temp.delete();
                     }
             }
             return bea;
     }
	
}
