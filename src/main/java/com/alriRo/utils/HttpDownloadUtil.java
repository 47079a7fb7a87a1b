/*
 * Opens URLs with URL.openStream and turns the response into a Drawable, a String or a file on
 * external storage. Image loading funnels through loadImageFromUrlIfWrite, which can first save
 * the bytes with FileUtils.writeFile2Dir and then decode from the saved file. The public image
 * overloads only fix its arguments and surface failures as RuntimeException. readTextFromUrl and
 * downloadFileToSDCard instead log failures and return text or a status code.
 */
package com.alriRo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Http下载工具类
 */
public class HttpDownloadUtil {
	
	private final static String LOG_TAG=HttpDownloadUtil.class.getName();

	/**
	 * 打开url的InputStream流
	 * @return 返回null则代表打开失败
	 */
	private static InputStream getHttpInputStream(String url)
	{
		// Returns null on any failure, including a malformed URL, so callers must check before
		// reading.
		InputStream ins=null;
		try {
			URL httpUrl=new URL(url);
			ins=httpUrl.openStream();
		} catch (Exception e) {
			Log.e(LOG_TAG, "打开网络连接失败："+e.getMessage());
		} 
		return ins;
	}
	
	
	/**
	 * 从网络获取图片
	 * @param sampleSize 采样率，为0时不采样
	 * @param write2Cache 是否将图片写入缓存【true 写入｜false 不写入】
	 * @param fileDirPath 文件目录路径
	 * @param fileName 文件名称（带后缀的）
	 * @param replace 如果存在文件，是否覆盖
	 */
	public static Drawable loadImageFromUrlIfWrite(String url,int sampleSize,boolean write2Cache,String fileDirPath,String fileName,boolean replace)
	{
		InputStream is=null;
		
		try {
			is = new URL(url).openStream();
			
			if(write2Cache)//需要缓存图片
			{
				
				//写入文件夹
				boolean isWriteSuccess=FileUtils.writeFile2Dir(is, fileDirPath, fileName, replace);
				
				if(isWriteSuccess)//写入成功 重新获取文件流
				{
					// The copy has consumed the network stream, so decoding has to reopen the
					// saved file.
					is.close();
					is=new FileInputStream(new File(fileDirPath+File.separator+fileName));
				}
			}
			
			if(sampleSize==0)
			{
				Drawable draw = Drawable.createFromStream(is, "image.png");
				return draw;
			}
			else
			{
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inJustDecodeBounds=false;
				// inSampleSize 4 decodes a 400x400 image as 100x100, one sixteenth of the pixels.
				opts.inSampleSize=sampleSize;
				
				//获取缩小后的图片
				Bitmap bitmap=BitmapFactory.decodeStream(is,null,opts);
				
				Drawable d=new BitmapDrawable(bitmap);
				
				return d;
			}
		} catch (Exception e) {
			// Failures become unchecked exceptions; the finally block still closes whichever
			// stream is open.
			throw new RuntimeException(e);
		}
		finally{
			if(is!=null)
			{
				try {
					is.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "关闭流失败:"+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 从网络获取图片
	 * 如果需要用到缩小后的图片，那么采样率必须大于1
	 * @param sampleSize 采样率，为0时不采样
	 */
	public static Drawable loadImageFromUrl(String url,int sampleSize)
	{
		try {
			// The null directory and file name are never used because write2Cache is false.
			return loadImageFromUrlIfWrite(url, sampleSize, false, null, null, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 从网络获取图片
	 */
	public static Drawable loadImageFromUrl(String url)
	{
		try {
			return loadImageFromUrlIfWrite(url, 0, false, null, null, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 从网络上获取图片  并且写入指定目录  返回原图大小的图片
	 * @param fileDirPath 文件目录路径
	 * @param fileName 文件名称
	 */
	public static Drawable loadImageFromUrlWrite2Cache(String url,String fileDirPath,String fileName,boolean replace)
	{
		try {
			return loadImageFromUrlIfWrite(url, 0, true, fileDirPath, fileName, replace);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 从网络上获取图片  并且写入指定目录  返回的图片将按采样率(sampleSize)压缩
	 * @param sampleSize 采样率，为0时不采样
	 * @param fileDirPath 文件目录路径
	 * @param fileName 文件名称
	 */
	public static Drawable loadImageFromUrlWrite2Cache(String url,int sampleSize,String fileDirPath,String fileName,boolean replace)
	{
		try {
			return loadImageFromUrlIfWrite(url, sampleSize, true, fileDirPath, fileName, replace);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * 从网络上获取文本数据 
	 * 实现原理是将网络读入的文本数据写入的String中，如果文本数据过多可能会导致内存溢出
	 * @param charset 字符集
	 */
	public static String readTextFromUrl(String url,String charset)
	{
		//使用StringBuilder 以便后续多个字符串拼接
		StringBuilder text=new StringBuilder();
		
		BufferedReader reader=null;
		
		try {
			
			InputStream ins=getHttpInputStream(url);
			
			if(ins!=null)
			{
				//一行一行的读
				reader=new BufferedReader(new InputStreamReader(ins,charset));
				
				String line;
				
				while((line=reader.readLine())!=null)
				{
					// readLine strips line endings, so the lines "a" and "b" are joined as "ab".
					text.append(line);
				}
			}
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "下载失败："+e.getMessage());
		} finally
		{
			if(reader!=null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "关闭流失败："+e.getMessage());
				}
			}
		}
		// On failure this returns the text read so far, or an empty string.
		return text.toString();
	}
	
	/**
	 * 从网络中下载文件写入SD卡目录
	 * @param fileDirPath 文件目录路径 
	 * @param fileName 文件名称(带后缀)
	 * @param replace 是否替换sd卡文件
	 * @param needSDSpaceSize sd卡剩余最小空间
	 * @return 1 执行完成，0 下载出错，-1 sd卡空间不足
	 * 
	 */
	public static int downloadFileToSDCard(String url,String fileDirPath,String fileName,boolean replace,int needSDSpaceSize)
	{
		InputStream ins=null;
		
		//检查sd卡空间
		boolean isAble=FileUtils.checkSDIsAvailable(needSDSpaceSize);
		
		if(!isAble)//如果空间不足 返回
		{
			return -1;
		}
		
		try {
			ins=getHttpInputStream(url);
			
			//写入sd卡
			if(ins==null||!FileUtils.writeFile2SD(ins, fileDirPath, fileName, replace))
			{
				return 0;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "下载文件失败："+e.getMessage());
			return 0;
		} finally{
			if(ins!=null)
			{
				try {
					ins.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "关闭流失败："+e.getMessage());
				}
			}
		}
		
		return 1;
		
	}
	
}
