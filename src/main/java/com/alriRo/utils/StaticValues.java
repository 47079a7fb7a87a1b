/*
 * Holds the app's shared constants and static helpers: string keys for views and message options,
 * parallel key/view-id arrays for list rows, menu ids, refresh intervals and the remote endpoints,
 * along with networking, decoding and freshness checks. The endpoint builders feed the fetch
 * helpers. getSource or getImageBytes download raw bytes, getXML inflates them into a reader when
 * they are zlib data, and the SaxManager wrappers return parsed item lists. The freshness checks
 * compare a stored millisecond timestamp with the current time to decide whether to fetch again.
 * No state is kept between calls, since every member is a constant or a static method.
 */
package com.alriRo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.alriRo.items.PeopleDailyNewsChannel;
import com.alriRo.items.PeopleDailyNewsDetail;
import com.alriRo.items.WebChannelList;
import com.alriRo.items.WebNewsDetail;
import com.alriRo.items.WebNewsList;
import com.alriRo.views.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Inflater;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class StaticValues {
	
	public static final String VIEW_WELCOME="welcome";
	public static final String VIEW_WEB_NEWS_LIST="web_news_list";
	public static final String VIEW_WEB_CHANNEL_LIST="web_channel_list";
	public static final String VIEW_CHANNEL_MORE="channel_more";
	public static final String VIEW_WEB_NEWS_DETAIL="web_news_detail";
	public static final String VIEW_ALBUM_IMAGE_LIST="album_image_list";
	public static final String VIEW_COLLECTION="collection";
	public static final String VIEW_PREVIOUS="previous";
	
	
	public static final String OPTION_WEB_NEWS_ID="WEB_NEWS_ID";
	public static final String OPTION_WEB_CHANNEL_ID="WEB_CHANNEL_ID";
	public static final String OPTION_PDN_NEWS_DATE="NEWS_DATE";
	public static final String OPTION_PDN_NEWS_PAGENUM="PDN_NEWS_PAGENUM";
	public static final String OPTION_PDN_NEWS_ID="PDN_NEWS_ID";
	public static final String OPTION_PDN_DETAIL_IMAGE_NUM="DETAIL_IMAGE_NUM";
	public static final String OPTION_PDN_DETAIL_RANK_TYPE="RANK_TYPE";
	public static final String OPTION_PDN_DETAIL_RANK_PEOPLENUM="PEOPLENUM";
	public static final String OPTION_PDN_DETAIL_RANK_AVERAGESCORE="AVERAGESCORE";
	public static final String OPTION_PDN_DETAIL_RANK_SHOW="RANK_SHOW";
	public static final String OPTION_NEWS_PAGENAME="NEWS_PAGENAME";
	public static final String OPTION_SDCARDPATH="SDCARDPATH";
	public static final String OPTION_SDCARD="SDCARD";
	public static final String OPTION_LOGINWINDOW="LOGINWINDOW";
	public static final String OPTION_CHECK_UPDATE="CHECK_UPDATE";
	public static final String OPTION_ERROR="ERROR";
	public static final String OPTION_ERROR_NETWORK="ERROR_NETWORK";
	public static final String OPTION_UPDATE="UPDATE";
	public static final String OPTION_DISMISS="DISMISS";
	public static final String OPTION_SUCCESS="success";
	public static final String OPTION_FAIL="fail";
	public static final String OPTION_CHOICE="OPTION_CHOICE";
	public static final String OPTION_KEY="KEY";
	public static final String OPTION_OK="OK";
	
	public static final String OPTION_UPDATETOPIMAGE="UPDATETOPIMAGE";
	public static final String OPTION_UPDATELISTIMAGE="UPDATELISTIMAGE";
	
	public static final String OPTION_SHOWCHANNEL="SHOWCHANNEL";
	public static final String OPTION_SHOW="SHOW";
	
	public static final String OPTION_LOAD_WEB_CHANNEL_LIST="LOAD_WEB_CHANNEL_LIST";
	public static final String OPTION_LOAD_WEB_NEWS_LIST="LOAD_NEWS_LIST";
	public static final String OPTION_LOAD_WEB_NEWS_DETAIL="LOAD_NEWS_DETAIL";
	public static final String OPTION_LOAD_IMAGE="LOAD_IMAGE";
	
	public static final String OPTION_LOAD_PDN_CHANNEL_LIST="LOAD_PDN_CHANNEL_LIST";
	public static final String OPTION_LOAD_PDN_NEWS_LIST="LOAD_PDN_NEWS_LIST";	
	public static final String OPTION_LOAD_PDN_NEWS_RANK="LOAD_PDN_NEWS_RANK";
	public static final String OPTION_LOAD_PDN_NEWS_IMAGE="LOAD_PDN_NEWS_IMAGE";
	public static final String OPTION_LOAD_PDN_DETAIL_IMAGE="LOAD_PDN_DETAIL_IMAGE";
	
	public static final String OPTION_LOAD_ALBUM_IMAGE_LIST="LOAD_ALBUM_IMAGE_LIST";
	
	public static final String OPTION_LOAD_WEB_NEWS="LOAD_WEB_NEWS";
	public static final String OPTION_LOAD_WEB_IMAGE="LOAD_WEB_IMAGE";
	
	public static final String OPTION_BBS_BOARD_ID="BBS_BOARD_ID";
	public static final String OPTION_BBS_DO_POST="BBS_DO_POST";
	public static final String OPTION_BBS_LOAD_BOARD="BBS_LOAD_BOARD";
	public static final String OPTION_BBS_LOAD_COMMENT="BBS_LOAD_COMMENT";
	public static final String OPTION_BBS_LOAD_HOT_MESSAGE="BBS_LOAD_HOT_MESSAGE";
	public static final String OPTION_BBS_LOAD_HOT_REPLY="BBS_LOAD_HOT_REPLY";
	public static final String OPTION_BBS_LOAD_MESSAGE="BBS_LOAD_MESSAGE";
	public static final String OPTION_BBS_LOGIN="BBS_LOGIN";
	public static final String OPTION_BBS_MESSAGE_ID="BBS_MESSAGE_ID";
	public static final String OPTION_BBS_POST_COMMENT="BBS_POST_COMMENT";
	public static final String OPTION_BBS_POST_TOPIC="BBS_POST_TOPIC";
	public static final String OPTION_BBS_POST_TYPE="BBS_POST_TYPE";
	public static final String OPTION_BBS_SHOW_MESSAGE="BBS_SHOW_MESSAGE";
	
	public static final String OPTION_FORUM_DO_POST="FORUM_DO_POST";
	public static final String OPTION_FORUM_FID="FORUM_FID";
	public static final String OPTION_FORUM_LOAD_BOARD="FORUM_LOAD_BOARD";
	public static final String OPTION_FORUM_LOAD_DETAIL="FORUM_LOAD_DETAIL";
	public static final String OPTION_FORUM_LOAD_MESSAGE="FORUM_LOAD_MESSAGE";
	public static final String OPTION_FORUM_LOAD_MORE_MESSAGE="FORUM_LOAD_MORE_MESSAGE";
	public static final String OPTION_FORUM_LOGIN="FORUM_LOGIN";
	public static final String OPTION_FORUM_POST_COMMENT="FORUM_POST_COMMENT";
	public static final String OPTION_FORUM_POST_NEW_TOPIC="FORUM_POST_NEW_TOPIC";
	public static final String OPTION_FORUM_POST_TYPE="FORUM_POST_TYPE";
	public static final String OPTION_FORUM_SHOW_IMAGE="FORUM_SHOW_IMAGE";
	public static final String OPTION_FORUM_TID="FORUM_TID";
	
	/**
	 * KEYS and VALUES, like each *_KEYS and *_VALUES pair below, go together by index: the key at
	 * index i goes with the view id at index i, so reordering one array without the other pairs
	 * data with the wrong view.
	 */
	public static final String[] KEYS={"null_text"};
	public static final int[] VALUES={R.id.null_text};
	public static final String[] WEB_NEWS_LIST_ITEM_KEYS={"news_desc2","news_time1","news_title1","news_image","news_time2","top_image","news_title2"};
	public static final int [] WEB_NEWS_LIST_ITEM_VALUES={R.id.web_news_list_desc2,R.id.web_news_list_time1,R.id.web_news_list_title,R.id.web_news_list_image,R.id.web_news_list_time2};
	public static final String[] WEB_CHANNEL_LIST_ITEM_KEYS={"web_channel_list_name"};
	public static final int []WEB_CHANNEL_LIST_ITEM_VALUES={R.id.web_channel_list_name};
	public static final String[] PDN_CHANNEL_LIST_ITEM_KEYS={"pdn_channel_list_image","pdn_channel_list_date","pdn_channel_list_pagenum","pdn_channel_list_article_num","pdn_channel_list_pagename"};
	public static final int[] PDN_CHANNEL_LIST_ITEM_VALUES={R.id.pdn_page_list_item_image,R.id.pdn_page_list_item_date,R.id.pdn_page_list_item_pagenum,R.id.pdn_page_list_item_article_num,R.id.pdn_page_list_item_pagename};
	public static final String[] PDN_NEWS_LIST_ITEM_KEYS={"pdn_news_list_image","pdn_news_list_title","pdn_news_list_date","pdn_news_list_source"};
	public static final int[] PDN_NEWS_LIST_ITEM_VALUES={R.id.pdn_news_list_image,R.id.pdn_news_list_title,R.id.pdn_news_list_date,R.id.pdn_news_list_source};
	public static final String[] ALBUM_IMAGE_LIST_ITEM_KEYS={"album_image_item_image","album_image_item_txt"};
	public static final int[] ALBUM_IMAGE_LIST_ITEM_VALUES={R.id.album_image_list_item_image,R.id.album_image_list_item_text};

	public static final String[] CHANNEL_LIST_ITEM_KEYS={"channel_item"};
	
	public static final String[] MENU_ITEM_KEYS={"menu_item_image","menu_item_text"};
	public static final int[] MENU_ITEM_VALUES={R.id.menu_image,R.id.menu_text};
	public static final int MENU_REFRESH=0;
	public static final int MENU_SET=1;
	public static final int MENU_HELP=2;
	public static final int MENU_UPDATE=3;
	public static final int MENU_COLUMN=4;
	public static final int MENU_EXIT=5;
	public static final int START_CAMERA=20113241;
	public static final int START_ALBUM=20113242;
	
	/**
	 * Both intervals are in milliseconds. INTERVAL is 30*60*1000 = 1,800,000 (30 minutes) and
	 * ALBUM_INTERVAL is 5*60*60*1000 = 18,000,000 (5 hours), and isTimeOut compares elapsed time
	 * against them. The products are computed in int and stay well below its limit.
	 */
	public static final long INTERVAL=30*60*1000;
	public static final long ALBUM_INTERVAL=5*60*60*1000;
	
	public static final String VISIBLE_TYPE="VISIBLE";
	public static final String GONE_TYPE="GONE";
	public static final String YES="YES";
	public static final String NO="NO";
	
	public static final String COLUMN_NEWS_RANK="score";
	
	public static String getWebNewsRefreshUrl(String cid){
		return "http://mobile.newsapp.example/lh2012/publish_time.php?cid="+cid;
	}
	
	public static String getWebNewsVersionCodeUrl(){
		return "http://mobile.newsapp.example/lh2012/rmw_version.php?v=2012lh";
	}
	
	public static String getDownloadUrl(){
		return "http://mobile.newsapp.example/soft/2012lh.apk";
	}
	
	
	/**
	 * Adds getid only when newsId is non-empty. For example, channelId "12" with newsId null gives
	 * the base URL ending in cid=12, while newsId "345" appends &getid=345. Neither value is
	 * URL-encoded here.
	 */
	public static String getWebNewsListUrl(String channelId,String newsId){
		String url="http://mobile.newsapp.example/lh2012/list_android_201110_gzip.php?cid="+channelId;
		if(newsId!=null && !newsId.equals("")){
			url+="&getid="+newsId;
		}
		return url;
	}
	
	public static String getWebNewsTopUrl(String channelId){
		return "http://mobile.newsapp.example/lh2012/list_top_android_20111025.php?cid="+channelId;
	}
	
	public static String getWebChannelListUrl(){
		return "http://mobile.newsapp.example/lh2012/channel_android_201110.xml";		
	}
	
	public static String getWebNewsDetailUrl(String newsId){
		return "http://mobile.newsapp.example/xianshi_people_wapnews/content_android_201106.php?nid="+newsId;
	}
		
	public static String getAlbumImageUpdateUrl(){
		return "http://mobile.newsapp.example:8080/Service/pic_2011/daily/pic_list_mobile_lh_updatetime.xml";
	}
	
	public static String getAlbumImageListUrl(){
		return "http://mobile.newsapp.example:8080/Service/lhmobile.do?action=list&type=json";
	}
	
	/**
	 * The URL ends with an empty newsId parameter, so a news id string concatenated onto it
	 * completes the query.
	 */
	public static String getAlbumGalleryUrl(){
		return "http://mobile.newsapp.example:8080/Service/360picmobile.do?action=content&type=json&newsId=";
	}
	
	public static String getPeopleDailyPageListUrl(){
		return "http://mobile.newsapp.example/lh2012/rmw_peopledaily_pagelist.php";
	}
		
	/**
	 * news_date and page_id are inserted as the day and pid parameters exactly as given, without
	 * encoding.
	 */
	public static String getPeopleDailyNewsListUrl(String news_date,String page_id){
		return "http://mobile.newsapp.example/lh2012/rmrb_newslist.php?day="+news_date+"&pid="+page_id;
	}
	
	public static String getPeopleDailyImageUrl(){
		return "http://mobile.newsapp.example/lh2012/list_peopledaily_list.php";
	}
	
	public static String getWapUrl(){
		return "http://wap.newsapp.example";
	}
	
	
	/**
	 * Builds a one-row list whose only map holds message under KEYS[0], which pairs by index with
	 * the R.id.null_text id in VALUES.
	 */
	public static final ArrayList<HashMap<String, Object>> getListItems(String message){
    	ArrayList<HashMap<String, Object>> listItems=new ArrayList<HashMap<String,Object>>();
    	HashMap<String, Object> map;
       
    		map=new HashMap<String,Object>();
    		map.put(KEYS[0], message);
            listItems.add(map);
    	
        return listItems;
    }

	
	/**
	 * Returns true when no timestamp is stored, or when the channel is "album_image" and more than
	 * ALBUM_INTERVAL has passed, or "channel_web_news" and more than INTERVAL has passed. Any
	 * other channel id with a non-null timestamp never times out. For those two channels
	 * lastUpdate must be epoch milliseconds as a decimal string, or parseLong throws
	 * NumberFormatException, and channelId must be non-null. Example: a web news timestamp 31
	 * minutes old gives 1,860,000 > 1,800,000, so the result is true.
	 */
	public static boolean isTimeOut(String lastUpdate,String channelId){
		if(lastUpdate==null ||(channelId.equals("album_image") && (new Date().getTime()-Long.parseLong(lastUpdate)>ALBUM_INTERVAL)) || (channelId.equals("channel_web_news") &&  (new Date().getTime()-Long.parseLong(lastUpdate)>INTERVAL))){
			return true;
		}		
		return false;
	}
	
	/**
	 * Reports a connection only when an active network exists and is in state CONNECTED. A network
	 * that is still CONNECTING, or no network at all, yields false.
	 */
	public static boolean testConntect(Activity activity){
		ConnectivityManager conn=(ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=conn.getActiveNetworkInfo();
		if(info==null || info.getState()!=NetworkInfo.State.CONNECTED){			
			return false;
		}	
		return true;
	}
	
	
	/**
	 * Downloads the whole response body at path into memory, one byte at a time, using a new
	 * client per call. Any IOException, including a malformed URL, leaves the result null. The
	 * finally block shuts the client's connection manager down on every path so its connections
	 * are released.
	 */
	public static byte[] getImageBytes(String path){
		byte[] obtain=null;
	    HttpClient client=new DefaultHttpClient();
	    try {
			HttpGet get=new HttpGet(path);
			HttpResponse response= client.execute(get);
			HttpEntity entity=response.getEntity();
			InputStream is= entity.getContent();				
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			while (true) {
			    int data = is.read();
			    if (data == -1)
			        break;
			    outstream.write(data);
			}
			obtain = outstream.toByteArray();
		    outstream.close();
			is.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
	    return obtain;
	}
	
	/**
	 * Decodes the bytes into a Bitmap. Null input, an exception, or data BitmapFactory cannot
	 * decode (it then returns null) all give null, so callers must check the result.
	 */
	public static Bitmap getImage(byte[] array){
		Bitmap bitmap=null;
		if(array==null){
			return bitmap;
		}
		try {
			ByteArrayInputStream stream=new ByteArrayInputStream(array);
			bitmap=BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}
	
	/**
	 * This wrapper and the similar ones below each build a SaxManager with their own integer
	 * argument and return that manager method's result as is. The list created first is
	 * overwritten, never returned.
	 */
	public static List<WebChannelList> getWebChannelLists(){
		List<WebChannelList> webChannelLists=new ArrayList<WebChannelList>();
		SaxManager saxManager=new SaxManager(1);
		webChannelLists=saxManager.getChannelLists();
		return webChannelLists;
	}
	
	public static List<WebNewsList> getWebNewsLists(String url,String preId){
		List<WebNewsList> newsLists=new ArrayList<WebNewsList>();
		SaxManager saxManager=new SaxManager(0);
		newsLists=saxManager.getNewsLists(url,preId);		
		return newsLists;
		
	}
	public static WebNewsDetail getWebNewsDetail(String url,String content){
		WebNewsDetail webNewsDetail=new WebNewsDetail();
		SaxManager saxManager=new SaxManager(2);
		webNewsDetail=saxManager.getNewsDetail(url, content);
		return webNewsDetail;
	}
	
	public static List<WebNewsList> getWebNewsTop(String url){
		List<WebNewsList> newsLists=new ArrayList<WebNewsList>();
		SaxManager saxManager=new SaxManager(3);
		newsLists=saxManager.getWebNewsTop(url);		
		return newsLists;
	}
		
	
	public static List<PeopleDailyNewsChannel> getNewsChannelLists(){
		List<PeopleDailyNewsChannel> newsLists=new ArrayList<PeopleDailyNewsChannel>();
		SaxManager saxManager=new SaxManager(6);
		newsLists=saxManager.getPDNNewsChannelLists();
		return newsLists;
	}
	public static List<PeopleDailyNewsDetail> getNewsLists(String url,String pagenum){
		List<PeopleDailyNewsDetail> newsLists=new ArrayList<PeopleDailyNewsDetail>();
		SaxManager saxManager=new SaxManager(5);
		newsLists=saxManager.getPDNDetailLists(url,pagenum);
		return newsLists;
	}
	

	
	/**
	 * Works like isTimeOut but takes the interval as a string of milliseconds. A null or empty
	 * lastUpdate counts as expired. Otherwise both strings are parsed as longs, where a
	 * non-numeric value throws NumberFormatException, and the result is true only when strictly
	 * more than interval ms have passed. Example: with interval "60000", a timestamp 60,000 ms old
	 * is not expired, while one 60,001 ms old is.
	 */
	public static boolean isOutOfTime(String lastUpdate,String interval){
		if(lastUpdate==null || lastUpdate.equals("")){
			return true;
		}
		long time=Long.parseLong(lastUpdate);	
		long interval_time=Long.parseLong(interval);
		if((new Date().getTime()-time)>interval_time){
			return true;
		}
		return false;
	}
	
	/**
	 * Percent-encodes the whole string with the GBK charset, so characters such as ':' and '/' are
	 * encoded too and spaces become '+'. Returns null if the platform lacks GBK.
	 */
	public static String formatURL(String url){
		String result=null;
		try {
			result=URLEncoder.encode(url, "gbk");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
	
	
	/**
	 * Reads everything at url into a byte array, and the finally block closes the stream on every
	 * path.
	 */
	public static byte[] getSource(URL url){		
	  ByteArrayBuffer baf=null;	
	  byte[] ret=null;
	  InputStream is=null;
		try {
			url.openConnection();
			is=url.openStream();
			BufferedInputStream bis=new BufferedInputStream(is);
			// Reading the first byte before sizing the buffer makes the buffered stream fill its
			// internal buffer, so available() gives a starting capacity. ByteArrayBuffer grows
			// past that capacity as more bytes are appended.
			int data=bis.read();
			baf=new ByteArrayBuffer(bis.available());
			if(data!=-1)
				baf.append((byte)data);
			while(true){
				data=bis.read();
				if(data==-1){
					break;
				}
				baf.append((byte)data);
			}
			ret=baf.toByteArray();
		} catch (Exception e) {
			// Any exception, even one after part of the body was read, returns an empty array
			// rather than null or partial data.
			return new byte[0];
			
		} finally {
			try {
				if(is!=null)
					is.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}
	
	/**
	 * Turns downloaded bytes into a reader. Zlib-compressed input is inflated, and input the
	 * Inflater rejects is read as plain text in the catch block instead. Null input gives null.
	 * Both paths build the String with the platform default charset.
	 */
	public static StringReader getXML(byte[] xml){
		StringReader reader=null;
		if(xml==null){
			return reader;
		}
		Inflater decompressor = new Inflater();  
		try {
            decompressor.setInput(xml);  
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();    
    		// Each output chunk is four times the input length, so 1,000 compressed bytes inflate
    		// in 4,000-byte chunks. The loop runs until the stream reports finished, or until
    		// inflate makes no progress and needs more input, meaning the data ended early, in
    		// which case the partial output is kept.
    		int total=xml.length<<2;
    		while(!decompressor.finished()){
                byte[] buf=new byte[total];   
                int count=decompressor.inflate(buf);
                if(count>0)
                	bos.write(buf,0,count);                	
                else if(decompressor.needsInput())
                	break;
    		}
    		System.out.println(new String(bos.toByteArray()));
    		reader=new StringReader(new String(bos.toByteArray()));
		} catch (Exception e) {
			// not compressed: read the bytes as plain text
			reader=new StringReader(new String(xml));
		} finally {
			// end() frees the Inflater's native memory and runs on both the inflated and the
			// plain-text paths.
			decompressor.end();
		}	
		return reader;
	}
	
	/**
	 * Fetches the server's version string and decodes it as UTF-8. Any failure leaves null, which
	 * isUpdateVersion treats as different from the installed version.
	 */
	public static String getUpdateVersionCode(){
		String result=null;
		InputStream is=null;
		try {
			URL url=new URL(getWebNewsVersionCodeUrl());
			URLConnection con=url.openConnection();
			is=con.getInputStream();
			BufferedInputStream bis=new BufferedInputStream(is);
			ByteArrayBuffer baf=null;
			int data=bis.read();
			// Uses the same one-byte read before sizing the buffer as getSource.
			baf=new ByteArrayBuffer(bis.available());
			if(data!=-1)
				baf.append((byte)data);
			while(true){
				data=bis.read();
				if(data==-1){
					break;
				}
				baf.append((byte)data);
			}
			result=EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			bis.close();
		} catch (Exception e) {
			
		} finally {
			try {
				if(is!=null)
					is.close();
			} catch (IOException e) {
			}
		}
		
		return result;

	}

	/**
	 * Finds this app among the installed packages by the name in R.string.app_packname and
	 * compares its versionCode, as a decimal string, with the server value. Any mismatch,
	 * including a lower server number, surrounding whitespace or null, reports an update. If the
	 * package is not found, the installed version counts as 0. Example: installed 5 with server
	 * "6" gives true, and server "5" gives false.
	 */
	public static boolean isUpdateVersion(String versionCode,Activity act){
		//versionCode : the version code in the server。
		boolean isUpdate=false;
		List<PackageInfo> packs=act.getPackageManager().getInstalledPackages(0);
		int old_version=0;
		for(int j=0;j<packs.size();j++){
			PackageInfo p=packs.get(j);			
			if(p.packageName.equals(act.getString(R.string.app_packname))){
				old_version=p.versionCode;
				break;
			}
		}
		if(!String.valueOf(old_version).equals(versionCode)){
			isUpdate=true;
		}
		return isUpdate;
	}
	/**
	 * Classifies the screen by exact pixel size: 480x800 gives 3, 360x640 gives 2, 320x480 gives 1
	 * and anything else gives 0. Width and height are taken as reported, so the same device in
	 * landscape (800x480) gives 0.
	 */
	public static int getScreenMetrics(Context context){
		int result=0;
		DisplayMetrics dm=new DisplayMetrics();
		dm=context.getApplicationContext().getResources().getDisplayMetrics();
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		if(width==480 && height==800){
			result=3;			
		}else if(width==360 && height==640){
			result=2;
		}else if(width==320 && height==480){
			result=1;
		}
		return result;
	}


}
