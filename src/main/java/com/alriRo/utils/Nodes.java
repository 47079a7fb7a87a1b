/*
 * Holds string key constants, grouped by comments into general, channel, item, theme, site, PDN,
 * message and other sections. The values mix lowercase, camelCase, snake_case and uppercase
 * spellings. String matching is case-sensitive, so CREATE_TIME ("createTime") and CREATETIME
 * ("createtime") are distinct keys, as are TITLE ("title") and PDNTITLE ("TITLE"). Several
 * constant names differ from their values, so compare against the value, not the name.
 */
package com.alriRo.utils;

public class Nodes {
	//所有节点
	public static final String ROOT = "root";
	/**
	 * This block mixes all-lowercase values such as "parentid" with camelCase ones such as
	 * "postTitle", and a key must match the exact spelling.
	 */
	public static final String PARENTID = "parentid";
	public static final String BOARDID = "boardid";
	public static final String THREADID = "threadid";
	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final String CODE = "code";
	public static final String POSTTITLE = "postTitle";
	public static final String NICK_NAME = "nickName";
	public static final String HOME_CITY_NAME = "homeCityName";
	public static final String LEVELNUM = "levelnum";
	public static final String SEX = "sex";
	public static final String CREATE_TIME = "createTime";
	public static final String FOCUSON_NUM = "focusonNum";
	public static final String USER_HEAD_SMALL = "userHeadSmall";
	public static final String RESULT = "result";
	public static final String ERROR_CODE = "errorCode";
	public static final String USER = "user";
	public static final String USERNICK = "usernick";
	public static final String USER_HEAD = "userHead";
	public static final String USER_ID = "userId";
	public static final String FOLLOWER_NUM = "followerNum";
	public static final String IS_ME = "isMe";
	public static final String IS_MY_FOCUSON = "isMyFocuson";
	public static final String USER_VALIDATE = "userValidate";
	public static final String YES_DEL = "yesDel";
	public static final String IS_VALIDATE = "isValidate";
	public static final String IS_CLOSE = "isclose";
	public static final String VALID_STATUS = "validStatus";
	
	//频道
	public static final String CHANNELNAME = "channel_name";
	/**
	 * Channel and news values use snake_case, unlike the camelCase keys above.
	 */
	public static final String CHANNELID = "channel_id";
	public static final String CHANNEL = "channel";
	public static final String CHANNELURL = "channel_url";
	public static final String CHANNELPIC = "channel_pic";
	public static final String CHANNELEN = "channel_en";
	public static final String NEWSID = "news_id";
	public static final String NEWSPIC = "news_pic";
	public static final String NEWSCONTENT = "news_content";
	public static final String NEWSLINK = "news_link";
	public static final String NEWSTITLE = "news_title";
	public static final String NEWSDATE = "news_date";
	public static final String NEWSSOURCE = "news_source";
	public static final String NEWSURL = "news_url";
	
	//条目
	public static final String ITEM = "item";
	public static final String DESCRIPTION = "description";

	/**
	 * PUBDATE and LASTBUILDDATE are camelCase, while ITEM and DESCRIPTION are lowercase.
	 */
	public static final String PUBDATE = "pubDate";
	public static final String LASTBUILDDATE = "lastBuildDate";
	
	
	//theme
	public static final String NEWSCOUNT = "NEWSCOUNT";
	public static final String PICCOUNT = "PICCOUNT";
	public static final String PICNAME = "PICNAME";
	public static final String PICTXT = "PICTXT";
	public static final String PICURL = "PICURL";
	public static final String NSDATE = "NSDATE";
	
	public static final String NSID = "NSID";
	public static final String SOURCE = "SOURCE";

	
	//网站
	public static final String TRS = "TRS";
	
	//栏目标题
	public static final String PAGENAME = "PAGENAME";
	public static final String PAGENUM = "PAGENUM";
	
	//PDN
	public static final String PDNTITLE = "TITLE";
	/**
	 * PDNTITLE holds "TITLE" and PDNPUBDATA holds "PUBDATA", so the PDN prefix is not part of the
	 * value.
	 */
	public static final String PDNPUBDATA = "PUBDATA";
	
	//doc
	public static final String CONTENT = "CONTENT";
	
	//channel
	public static final String LANGUAGE = "language";
	
	//PDFLink
	public static final String PDFLINK = "PDFLINK";
	
	public static final String RSS = "rss";
	public static final String TIME = "time";
	
	public static final String IS_PICTURE = "isPicture";
	
	//REC 
	public static final String REC = "REC";
	
	public static final String DATA = "data";

	//references
	public static final String PIC = "pic";
	/**
	 * IMAGEURL is "imageURL", with the suffix in capitals.
	 */
	public static final String IMAGEURL = "imageURL";
	public static final String DAT = "dat";
	public static final String INFO = "info";
	
	//album
	public static final String ALBUMPICURL = "picurl";
	/**
	 * ALBUMTXT is "txt" and ALBUMPICURL is "picurl", which is distinct from PICURL ("PICURL").
	 */
	public static final String ALBUMTXT = "txt";
	public static final String COMMENT = "comment";
	public static final String CREATETIME = "createtime";

	//authors
	public static final String AUTHOR="AUTHOR";
	
	//positions
	public static final String BOARDNAME = "boardname";
	public static final String BOARDURL = "boardurl";
	public static final String USER_INFO = "userInfo";
	public static final String ORDER = "order";
	public static final String ID = "id";

//消息-------------	
		//文本内容
		public static final String CONTENTTEXT = "contentText";
		//回复人id
		public static final String REPLY_ID = "replyId";
		//回复内容id
		public static final String CONTENT_ID = "contentId";
		//回复内容
		public static final String REPLY_BODY = "replyBody";
		public static final String CONTENT_BODY = "contentBody";
		
		//发布时间
		public static final String SHOW_TIME= "showTime";
		//消息是否显示图片
		public static final String MSG_IMAGE = "msgImage";
		//用户是否显示图片
		public static final String MSG_USER_IMAGE= "msgUserImage";

		/**
		 * The value "isOnLine" has a capital L, unlike the constant's spelling.
		 */
		public static final String IS_ONLINE= "isOnLine";
		
		//消息展示类型
		public static final String SHOW_TYPE = "showType";
		public static final String MSG_NUM = "msgNum";
		/**
		 * "msg" is a prefix of MSG_NUM's "msgNum" but is a separate key.
		 */
		public static final String MSG = "msg";

}
