/*
 * Reads a file's name parts and size, checks external storage state and free space, creates
 * directories and files, and copies an InputStream into a file. The write path goes from
 * writeFile2SD or writeFile2PhoneCache, which prefix a base directory, into writeFile2Dir. That
 * method uses isFileExist and createFile, and createFile in turn calls createDir. Failures are
 * logged under LOG_TAG and returned as false, not thrown.
 */
package com.alriRo.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

public class FileUtils {
	
	
	/**
	 * 获取文件相关信息的方法
	 */
	
	//KB常量
	public static final String SHOW_KB="KB";
	
	//MB常量
	public static final String SHOW_MB="MB";
	
	//GB常量
	public static final String SHOW_GB="GB";
	
	/**
	 * Takes everything after the last dot of the name. A file that does not exist, or a name
	 * ending in a dot, yields an empty string.
	 */
	public static String getFileExt(File f)
	{
		String ext="";
		
		if(f.exists())
		{
			String fname=f.getName();
			
			int dotI=fname.lastIndexOf(".");
			
			ext=fname.substring(dotI+1);
		}
		return ext;
	}
	
	/**
	 * Cuts the name at its last dot, so "a.tar.gz" gives "a.tar". A file that does not exist gives
	 * an empty string.
	 */
	public static String getFileNameNoExt(File f)
	{
		String name="";
		
		if(f.exists())
		{
			String fname=f.getName();
			
			int dotI=fname.lastIndexOf(".");
			
			//没有后缀时返回完整文件名
			name=dotI>=0?fname.substring(0,dotI):fname;
		}
		
		return name;
	}
	
	
	/**
	 * 
	 * @param showType FileUtils.SHOW_KB,FileUtils.SHOW_MB,FileUtils.SHOW_GB
	 * @param saveDecimalLen 保留小数位数
	 */
	public static String getFileSize(File f,String showType,int saveDecimalLen)
	{
		long len=f.length();
		// "MB" selects 1024*1024 and "GB" selects 1024*1024*1024, which still fits in an int. Any
		// other showType, including null, keeps 1024.
		int unitNum=1024;//默认展示为kb
		
		if(SHOW_MB.equals(showType))
		{
			unitNum=1024*1024;
		}
		else if(SHOW_GB.equals(showType))
		{
			unitNum=1024*1024*1024;
		}
		
		//格式化文件大小，以便展示
		double fileFormatSize=(double)len/unitNum;
		
		//设置保留小数位数
		BigDecimal bd=new BigDecimal(fileFormatSize).setScale(saveDecimalLen,BigDecimal.ROUND_HALF_UP);
		
		// Half-up rounding is applied, then doubleValue drops trailing zeros: 1536 bytes in KB
		// with two places is 1.50, returned as "1.5KB".
		return bd.doubleValue()+showType;
	}
	
	

	private final static String LOG_TAG=FileUtils.class.getName();
	
	//sd卡跟目录
	private static final String SDPATH=Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * 判断sd卡是否已挂载
	 */
	public static boolean checkSDcanUse()
	{
		// Only the exact MEDIA_MOUNTED state counts as usable, so a read-only mount returns false.
		boolean canUse=false;
		if(!Environment.getExternalStorageState().
			equals(Environment.MEDIA_MOUNTED))
		{
			canUse=false;
		}
		else
		{
			canUse=true;
		}
		return canUse;
	}
	

    /**
     * 检查SD卡剩余空间是否充足
     * 
     * @return boolean
     */
    public static boolean checkSDIsAvailable(int minSpace) {
        // minSpace is in KB. With 4096-byte blocks and 1000 free blocks, 4096*1000/1024 = 4000 KB,
        // so 4000 passes and 4001 fails.
        StatFs stat = new StatFs(SDPATH);
        // block大小
        long blockSize = stat.getBlockSize();
        // 可用block数目 
        long blockNum = stat.getAvailableBlocks();
        //剩余空间 kb
        long availableSpace=blockSize*blockNum/1024;
        return availableSpace >= minSpace;
    }
	
	
	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String fileDir,String fileName)
	{
		File f=new File(fileDir+File.separator+fileName);
		return f.exists();
	}
	
	/**
	 * 创建多级文件夹
	 * @return 创建成功则 返回true ,否则fasle
	 */
	public static boolean createDir(String fileDir)
	{
		// An existing path counts as success even if it is a regular file. Otherwise mkdirs also
		// creates any missing parent directories.
		boolean success=false;
		
		File nexistFile=new File(fileDir);
		
		if(!nexistFile.exists())
		{
			success=nexistFile.mkdirs();
		}else
		{
			success=true;
		}
		return success;
	}
	
	/**
	 * 创建文件
	 */
	public static boolean createFile(String fileDir,String fileName)
	{
		boolean success=false;
		// createNewFile returns false for a file that already exists, which is why writeFile2Dir
		// calls this only when the file is absent.
		if(createDir(fileDir))
		{
			File f=new File(fileDir+File.separator+fileName);
			try {
				success=f.createNewFile();
			} catch (IOException e) {
				Log.e(LOG_TAG, "创建文件失败："+e.getMessage());
			}
		}
		return success;
	}
	
	/**
	 * 接收文件流 写入文件夹
	 * @param ins 文件流
	 * @param fileDir 文件夹目录
	 * @param fileName 文件文件名（带后缀的）
	 * @param isOver 如果存在文件，是否覆盖 ,true 覆盖 false 不覆盖
	 */
	public static boolean writeFile2Dir(InputStream ins,String fileDir,String fileName,boolean isOver)
	{
		boolean success=false;
		
		FileOutputStream fos=null;
		try {
			byte[] buffer = new byte[1024];
			
			// If the file exists and isOver is false, nothing is read or written, yet success is
			// still set to true below. Overwriting truncates the existing file.
			boolean exist=isFileExist(fileDir,fileName);
			if((!exist)
					||isOver)//文件不存在 或者 允许覆盖
			{
				if(exist||createFile(fileDir,fileName))
				{
					fos=new FileOutputStream(fileDir+File.separator+fileName);
					int length=0;
					
					// Copies in 1024-byte chunks until read returns -1. The caller's stream stays
					// open; only fos is closed in finally.
					while((length=ins.read(buffer))!=-1)
					{
						fos.write(buffer, 0, length);
					}
					fos.flush();
				}
				else
				{
					return false;
				}
			}
			success=true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "写入SD卡失败"+e.getMessage());
		}finally{
			if(fos!=null)
			{
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "关闭流失败"+e.getMessage());
				}
			}
		}
		
		return success;
	}
	
	
	/**
	 * 将文件流写入的sd卡
	 * @param ins 文件流
	 */
	public  static boolean writeFile2SD(InputStream ins,String fileDirRelative,String fileName,boolean isOver)
	{
		// fileDirRelative is joined under the external storage root, read once when the class
		// loads.
		return FileUtils.writeFile2Dir(ins,SDPATH+File.separator+fileDirRelative, fileName, isOver);
	}
	
	/**
	 * 获取手机本地缓存dir路径 
	 */
	public static String getPhoneCacheDirPath(Context ctx)
	{
		return ctx.getCacheDir().getPath();
	}
	
	/**
	 * 将文件流写入手机本地缓存
	 */
	public static boolean writeFile2PhoneCache(Context ctx,InputStream ins,String fileDirRelative,String fileName,boolean isOver)
	{
		String PHONE_CACHE_DIR=getPhoneCacheDirPath(ctx);
		
		return FileUtils.writeFile2Dir(ins, PHONE_CACHE_DIR+File.separator+fileDirRelative, fileName, isOver);
	}
	
	
	/**
	 * 从手机缓存中获取文件
	 * @param fileDirRelative 从cachedir 到目标文件夹的相对路径（例如：cachedir 下有images文件夹image为目标文件夹，则fileDirRelative=“images”）
	 * @param fileName 文件文件名（带后缀的）
	 */
	public static File getFileFromPhoneCache(Context ctx,String fileDirRelative,String fileName)
	{
		String PHONE_CACHE_DIR=getPhoneCacheDirPath(ctx);
		// Only builds the path; the returned File may not exist.
		File f=new File(PHONE_CACHE_DIR+File.separator+fileDirRelative+File.separator+fileName);
		return f;
	}
	
}
