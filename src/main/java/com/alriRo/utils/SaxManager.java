/*
 * Fetches server data over HTTP and turns it into item objects. Most endpoints return XML, which
 * ItemHandler flattens into a root map plus one map per item element. Album and gallery endpoints
 * return JSON with an array under the Nodes.DATA key. Each public method builds a URL, calls get,
 * parses the result and copies named nodes into setters, filling missing nodes with "". Failures
 * are swallowed and reported through the return value as null, an empty list or the fail marker,
 * depending on the method; post sends its form body itself instead of going through get.
 */
package com.alriRo.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import com.alriRo.items.AlbumImage;
import com.alriRo.items.BlogArticle;
import com.alriRo.items.GalleryImages;
import com.alriRo.items.PeopleDailyNewsChannel;
import com.alriRo.items.PeopleDailyNewsDetail;
import com.alriRo.items.WebChannelList;
import com.alriRo.items.WebNewsDetail;
import com.alriRo.items.WebNewsList;
import com.alriRo.utils.blog.BlogStaticValues;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 从服务器取数据并解析: XML 用 SAX, 图片列表用 JSON
 */
public class SaxManager {

	/**
	 * The type argument is ignored. The instance has no fields, so one instance can serve any
	 * number of calls.
	 */
	public SaxManager(int type) {
	}

	public List<WebChannelList> getChannelLists() {
		WebChannelListSaxHandler handler = new WebChannelListSaxHandler();
		// Returns null when the download or the parse fails.
		return parse(get(StaticValues.getWebChannelListUrl()), handler) ? handler.getWebChannelLists() : null;
	}

	public List<WebNewsList> getNewsLists(String channelId, String lastId) {
		ItemHandler handler = items(get(StaticValues.getWebNewsListUrl(channelId, lastId)));
		// Returns null on failure, unlike getWebNewsTop, which returns an empty list. channelId is
		// stamped on every entry rather than read from the feed.
		return handler == null ? null : toNews(handler, channelId);
	}

	public List<WebNewsList> getWebNewsTop(String channelId) {
		ItemHandler handler = items(get(StaticValues.getWebNewsTopUrl(channelId)));
		// Failure yields an empty list. When that list is passed to DBManager.saveWebNewsTop, the
		// stored headlines are left untouched.
		return handler == null ? new ArrayList<WebNewsList>() : toNews(handler, channelId);
	}

	public WebNewsDetail getNewsDetail(String channelId, String newsId) {
		ItemHandler handler = items(get(StaticValues.getWebNewsDetailUrl(newsId)));
		if (handler == null || handler.items.isEmpty()) {
			return null;
		}
		// Only the first item is used. The id and channel come from the arguments, not from the
		// feed.
		Map<String, String> item = handler.items.get(0);
		WebNewsDetail detail = new WebNewsDetail();
		detail.setDetailId(newsId);
		detail.setDetailChannel(channelId);
		detail.setDetailTitle(value(item, Nodes.NEWSTITLE));
		detail.setDetailDate(value(item, Nodes.NEWSDATE));
		detail.setDetailSource(value(item, Nodes.NEWSSOURCE));
		detail.setDetailContent(value(item, Nodes.NEWSCONTENT));
		detail.setDetailPic(value(item, Nodes.NEWSPIC));
		return detail;
	}

	public String getNewsListsUpdateTime(String channelId) {
		ItemHandler handler = items(get(StaticValues.getWebNewsRefreshUrl(channelId)));
		// Reads the time node from root, outside any item. Returns null on failure or when the
		// node is absent.
		return handler == null ? null : handler.root.get(Nodes.TIME);
	}

	public String getAlbumListsUpdateTime() {
		ItemHandler handler = items(get(StaticValues.getAlbumImageUpdateUrl()));
		return handler == null ? null : handler.root.get(Nodes.TIME);
	}

	public List<AlbumImage> getAlbumImageLists() {
		JSONArray data = json(StaticValues.getAlbumImageListUrl());
		if (data == null) {
			return null;
		}
		List<AlbumImage> images = new ArrayList<AlbumImage>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			AlbumImage image = new AlbumImage();
			image.setImageId(item.optString(Nodes.ID));
			image.setImageTxt(item.optString(Nodes.ALBUMTXT));
			image.setImageUrl(item.optString(Nodes.ALBUMPICURL));
			images.add(image);
		}
		return images;
	}

	public List<GalleryImages> getAlbumGalleryImages(String newsId) {
		// newsId is appended directly to the gallery base URL.
		JSONArray data = json(StaticValues.getAlbumGalleryUrl() + newsId);
		if (data == null) {
			return null;
		}
		List<GalleryImages> images = new ArrayList<GalleryImages>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			GalleryImages image = new GalleryImages();
			image.setThumbUrl(item.optString(Nodes.PIC));
			image.setImageUrl(item.optString(Nodes.ALBUMPICURL));
			images.add(image);
		}
		return images;
	}

	public List<PeopleDailyNewsChannel> getPDNNewsChannelLists() {
		ItemHandler handler = items(get(StaticValues.getPeopleDailyPageListUrl()));
		if (handler == null) {
			return null;
		}
		List<PeopleDailyNewsChannel> pages = new ArrayList<PeopleDailyNewsChannel>();
		for (Map<String, String> item : handler.items) {
			PeopleDailyNewsChannel page = new PeopleDailyNewsChannel();
			page.setDate(value(item, Nodes.PDNPUBDATA));
			page.setPageNum(value(item, Nodes.PAGENUM));
			page.setPageName(value(item, Nodes.PAGENAME));
			page.setArticleNum(value(item, Nodes.NEWSCOUNT));
			page.setImageUrl(value(item, Nodes.PICURL));
			pages.add(page);
		}
		return pages;
	}

	public List<PeopleDailyNewsDetail> getPDNDetailLists(String day, String pageId) {
		ItemHandler handler = items(get(StaticValues.getPeopleDailyNewsListUrl(day, pageId)));
		if (handler == null) {
			return null;
		}
		List<PeopleDailyNewsDetail> details = new ArrayList<PeopleDailyNewsDetail>();
		for (Map<String, String> item : handler.items) {
			PeopleDailyNewsDetail detail = new PeopleDailyNewsDetail();
			detail.setId(value(item, Nodes.NSID));
			detail.setTitle(value(item, Nodes.PDNTITLE));
			detail.setDate(value(item, Nodes.PDNPUBDATA));
			detail.setSource(value(item, Nodes.SOURCE));
			detail.setAuthor(value(item, Nodes.AUTHOR));
			detail.setContent(value(item, Nodes.CONTENT));
			detail.setImageUrl(value(item, Nodes.PICURL));
			details.add(detail);
		}
		return details;
	}

	/** 用户 id; 用户名或密码不对是 "fail"; 连不上服务是 null */
	public String getBlogLogin(String name, String password) {
		ItemHandler handler = items(get(BlogStaticValues.getBlogLoginUrl(
				BlogStaticValues.formatURL(name), BlogStaticValues.formatURL(password))));
		if (handler == null) {
			return null;
		}
		// Example: a result node equal to the success marker returns the user id node, which is
		// null if absent. Any other result, including a missing one, returns the fail marker.
		return StaticValues.OPTION_SUCCESS.equals(handler.root.get(Nodes.RESULT)) ? handler.root.get(Nodes.USER_ID) : StaticValues.OPTION_FAIL;
	}

	public List<BlogArticle> getBlogIndex(String userId, int start, int count) {
		// toArticles turns a failed request into an empty list, so callers cannot tell a failure
		// from having no messages.
		return toArticles(items(get(BlogStaticValues.getBlogIndexUrl(userId, start, count))));
	}

	/** message 已经过 formatURL; 返回新消息的 id, 失败是 "fail" */
	public String postBlogBlog(String message, String name, String password) {
		// A null image means no image parameter is added to the body.
		return post(message, name, password, null);
	}

	public String postBlogBlogWithImage(String message, String name, String password, Bitmap image) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG ignores the quality value. The bytes are encoded as Base64 without line breaks, and
		// post URL-formats them again.
		image.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return post(message, name, password, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
	}

	/** nickName 已经过 formatURL; 返回状态码 */
	public String getBlogRegister(String name, String password, String nickName) {
		ItemHandler handler = items(get(BlogStaticValues.getBlogRegisterUrl(
				BlogStaticValues.formatURL(name), BlogStaticValues.formatURL(password), nickName)));
		// Returns null on a network or parse failure. Otherwise it returns the raw result node,
		// which may itself be null if absent.
		return handler == null ? null : handler.root.get(Nodes.RESULT);
	}

	public List<BlogArticle> getBlogLive() {
		return toArticles(items(get(BlogStaticValues.getBlogLiveUrl())));
	}

	public List<BlogArticle> getBlogSearch(String keyword) {
		return toArticles(items(get(BlogStaticValues.getBlogSearchUrl(BlogStaticValues.formatURL(keyword)))));
	}

	public BlogArticle getBlogDetail(String contentId) {
		List<BlogArticle> articles = toArticles(items(get(BlogStaticValues.getBlogDetailUrl(contentId))));
		// Only the first parsed article is returned, or null when none parsed.
		return articles.isEmpty() ? null : articles.get(0);
	}

	private String post(String message, String name, String password, String image) {
		try {
			String body = "name=" + BlogStaticValues.formatURL(name) + "&password="
					+ BlogStaticValues.formatURL(password) + "&message=" + message;
			if (image != null) {
				body += "&image=" + BlogStaticValues.formatURL(image);
			}
			HttpURLConnection con = (HttpURLConnection) new URL(BlogStaticValues.getBlogPostUrl()).openConnection();
			// setDoOutput(true) makes HttpURLConnection send the request as POST.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(body.getBytes());
			os.close();
			// The response is buffered fully before parsing because items takes a byte array.
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = is.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			is.close();
			ItemHandler handler = items(bos.toByteArray());
			// Only a success result returns the new content id. Any other result, or an exception
			// anywhere above, falls through to the fail marker.
			if (handler != null && StaticValues.OPTION_SUCCESS.equals(handler.root.get(Nodes.RESULT))) {
				return handler.root.get(Nodes.CONTENT_ID);
			}
		} catch (Exception e) {
		}
		return StaticValues.OPTION_FAIL;
	}

	private byte[] get(String url) {
		try {
			return StaticValues.getSource(new URL(url));
		} catch (Exception e) {
			// Any exception, including a malformed URL, becomes null.
			return null;
		}
	}

	/** 取不到时 getSource 给出空数组, 这时不交给 getXML */
	private boolean parse(byte[] data, DefaultHandler handler) {
		if (data == null || data.length == 0) {
			return false;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which ItemHandler compares
			// against node names. Without it, localName may be empty.
			factory.setNamespaceAware(true);
			// getXML turns the bytes into a StringReader, so the character decoding is decided
			// there.
			factory.newSAXParser().parse(new InputSource(StaticValues.getXML(data)), handler);
			return true;
		} catch (Exception e) {
			// On malformed XML this returns false, and callers discard the partly filled handler.
			return false;
		}
	}

	private ItemHandler items(byte[] data) {
		ItemHandler handler = new ItemHandler();
		// null means nothing usable. Each caller decides whether that becomes null, an empty list
		// or the fail marker.
		return parse(data, handler) ? handler : null;
	}

	private JSONArray json(String url) {
		byte[] data = get(url);
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			// The same decoding used for XML produces the text, which is then read in 1024-char
			// chunks.
			StringReader reader = StaticValues.getXML(data);
			StringBuilder text = new StringBuilder();
			char[] buf = new char[1024];
			for (int n; (n = reader.read(buf)) != -1;) {
				text.append(buf, 0, n);
			}
			// Throws, and so returns null, when the text is not a JSON object or has no array
			// under Nodes.DATA.
			return new JSONObject(text.toString()).getJSONArray(Nodes.DATA);
		} catch (Exception e) {
			return null;
		}
	}

	private static String value(Map<String, String> item, String key) {
		String value = item.get(key);
		// Maps a missing node to "" so that every item field is non-null.
		return value == null ? "" : value;
	}

	private List<WebNewsList> toNews(ItemHandler handler, String channelId) {
		List<WebNewsList> lists = new ArrayList<WebNewsList>();
		for (Map<String, String> item : handler.items) {
			WebNewsList news = new WebNewsList();
			news.setNewsId(value(item, Nodes.NEWSID));
			news.setNewsChannel(channelId);
			news.setNewsTitle(value(item, Nodes.NEWSTITLE));
			news.setNewsDescription(value(item, Nodes.DESCRIPTION));
			news.setNewsPic(value(item, Nodes.NEWSPIC));
			news.setNewsUrl(value(item, Nodes.NEWSURL));
			news.setNewsPubDate(value(item, Nodes.PUBDATE));
			lists.add(news);
		}
		return lists;
	}

	private List<BlogArticle> toArticles(ItemHandler handler) {
		List<BlogArticle> articles = new ArrayList<BlogArticle>();
		if (handler == null) {
			return articles;
		}
		for (Map<String, String> item : handler.items) {
			BlogArticle article = new BlogArticle();
			article.setId(value(item, Nodes.CONTENT_ID));
			article.setNickName(value(item, Nodes.NICK_NAME));
			article.setContentText(value(item, Nodes.CONTENTTEXT));
			article.setMsgImage(value(item, Nodes.MSG_IMAGE));
			article.setShowTime(value(item, Nodes.SHOW_TIME));
			articles.add(article);
		}
		return articles;
	}

	/** 每个 item 的子节点收进一个 map, item 之外的节点收进 root */
	private static class ItemHandler extends DefaultHandler {
		/**
		 * One map per item element, in document order.
		 */
		private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		/**
		 * Holds leaf nodes found outside any item, such as the result and time values the callers
		 * above read.
		 */
		private Map<String, String> root = new HashMap<String, String>();
		/**
		 * Points at root outside items and at the newest item map inside one. Leaving any item
		 * resets it to root, so a nested item would send the rest of its parent's fields to root.
		 */
		private Map<String, String> current = root;
		/**
		 * Holds the text of the most recent element. It is cleared at every start and end tag, so
		 * a parent's end tag does not pick up its children's text.
		 */
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			if (localName.equals(Nodes.ITEM)) {
				current = new HashMap<String, String>();
				items.add(current);
			}
			// Clearing here drops whitespace between tags that came before this element's text.
			text.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (localName.equals(Nodes.ITEM)) {
				current = root;
			} else if (!current.containsKey(localName)) {
				current.put(localName, text.toString().trim());
			}
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may deliver one text node in several chunks, so each chunk is appended rather
			// than assigned.
			text.append(ch, start, length);
		}
	}
}
