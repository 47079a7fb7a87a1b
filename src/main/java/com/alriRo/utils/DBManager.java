/*
 * Wraps one SQLite database, news.db, that caches channels, news lists and headlines, article
 * bodies, image blobs, album entries, the saved blog account and blog messages. A key/value system
 * table holds update times. List saves map item objects to ContentValues and go through saveRows,
 * so a replace runs as one transaction. Reads map cursor columns back in rowid order, so lists
 * come back in the order they were written. Tables are created on first open at version 1, and
 * onUpgrade has an empty body.
 */
package com.alriRo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alriRo.items.AlbumImage;
import com.alriRo.items.BlogArticle;
import com.alriRo.items.BlogLogin;
import com.alriRo.items.WebChannelList;
import com.alriRo.items.WebNewsDetail;
import com.alriRo.items.WebNewsList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地数据库操作: 频道、新闻列表和头条、新闻正文、图片、图集、微博用户和微博的缓存.
 * 列表按写入的顺序 (rowid) 读出.
 */
public class DBManager {

	/**
	 * Created once in the constructor. db() asks it for the writable database on every call, and
	 * close releases it.
	 */
	private SQLiteOpenHelper helper;

	public DBManager(Context context) {
		// onCreate runs only when news.db does not yet exist. Editing these CREATE statements
		// therefore does not change tables on devices that already have the database.
		helper = new SQLiteOpenHelper(context, "news.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE system(k TEXT PRIMARY KEY, v TEXT)");
				// bar: 0 在"更多"里, >0 为频道栏中的顺序
				db.execSQL("CREATE TABLE channel(id TEXT PRIMARY KEY, name TEXT, en TEXT, bar INTEGER)");
				// kind: 0 新闻列表, 1 头条
				db.execSQL("CREATE TABLE news(kind INTEGER, channel TEXT, id TEXT, title TEXT, descr TEXT, pic TEXT, url TEXT, pubdate TEXT)");
				// The primary key on id means saveWebNewsDetail overwrites any earlier body with
				// the same id.
				db.execSQL("CREATE TABLE detail(id TEXT PRIMARY KEY, channel TEXT, title TEXT, date TEXT, source TEXT, content TEXT, pic TEXT)");
				// The composite key lets one key hold several images of different types.
				// updateImage replaces only the row whose key and type both match.
				db.execSQL("CREATE TABLE image(k TEXT, type TEXT, channel TEXT, data BLOB, PRIMARY KEY(k, type))");
				// album, blog_user and blog have no key, so duplicate rows are kept. Their old
				// rows are removed only by a clearing saveRows or a delete.
				db.execSQL("CREATE TABLE album(id TEXT, txt TEXT, url TEXT)");
				db.execSQL("CREATE TABLE blog_user(id TEXT, name TEXT, password TEXT)");
				db.execSQL("CREATE TABLE blog(id TEXT, nick TEXT, content TEXT, image TEXT, time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * SQLiteOpenHelper opens or creates the database on first use and returns the same open
	 * instance afterwards.
	 */
	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	// 一个事务里: clear 时先按 where 删除 (where 为 null 则全删), 再按顺序插入
	private void saveRows(String table, boolean clear, String where, String[] args, List<ContentValues> rows) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The delete runs inside the same transaction as the inserts. If an exception occurs
			// while inserting, the delete is rolled back too and the old rows survive.
			if (clear)
				db.delete(table, where, args);
			for (ContentValues cv : rows)
				db.insert(table, null, cv);
			// Without this mark, endTransaction rolls back both the delete and the inserts.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns null when the key has never been stored.
	 */
	public String getSystemValue(String key) {
		Cursor c = db().rawQuery("SELECT v FROM system WHERE k=?", new String[] { key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * CONFLICT_REPLACE on the primary key k overwrites the previous value, so each key holds one
	 * value.
	 */
	public void setUpdateTime(String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("v", value);
		db().insertWithOnConflict("system", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	// 前8个频道进栏, 其余在"更多"里
	public void saveWebChannelLists(List<WebChannelList> channels) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (int i = 0; i < channels.size(); i++) {
			WebChannelList ch = channels.get(i);
			ContentValues cv = new ContentValues();
			cv.put("id", ch.getChannelId());
			cv.put("name", ch.getChannelName());
			cv.put("en", ch.getChannelEn());
			// Example: with 10 channels, indexes 0 to 7 get bar 1 to 8, and indexes 8 and 9 get
			// bar 0.
			cv.put("bar", i < 8 ? i + 1 : 0);
			rows.add(cv);
		}
		// A null where wipes every channel, including ones moved by updateWebChannelColumn, so the
		// new list fully replaces the old set and its placement.
		saveRows("channel", true, null, null, rows);
	}

	private List<WebChannelList> readChannels(String where) {
		List<WebChannelList> list = new ArrayList<WebChannelList>();
		// where is appended as SQL text. Only fixed clauses such as the two below belong here,
		// never user input.
		Cursor c = db().rawQuery("SELECT id, name, en FROM channel " + where, null);
		while (c.moveToNext()) {
			WebChannelList ch = new WebChannelList();
			ch.setChannelId(c.getString(0));
			ch.setChannelName(c.getString(1));
			ch.setChannelEn(c.getString(2));
			list.add(ch);
		}
		c.close();
		return list;
	}

	public List<WebChannelList> getWebChannelTopColumn() {
		// rowid breaks ties when two channels share a bar value.
		return readChannels("WHERE bar>0 ORDER BY bar, rowid");
	}

	public List<WebChannelList> getWebChannelMoreColumn() {
		return readChannels("WHERE bar=0 ORDER BY rowid");
	}

	public void updateWebChannelColumn(String channelId, boolean top) {
		SQLiteDatabase db = db();
		ContentValues cv = new ContentValues();
		// Moving a channel to the bar appends it after the current maximum. Example: with bars 0
		// and 1 to 8 the channel gets 9, and with an empty table IFNULL gives 1. Moving it out
		// sets 0. An unknown id updates no row.
		cv.put("bar", top ? DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(bar), 0) + 1 FROM channel", null) : 0);
		db.update("channel", cv, "id=?", new String[] { channelId });
	}

	// 按条目的频道保存: append 为 false 时先删掉该频道原有的
	private void saveNews(int kind, List<WebNewsList> news, boolean append) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (WebNewsList n : news) {
			ContentValues cv = new ContentValues();
			cv.put("kind", kind);
			cv.put("channel", n.getNewsChannel());
			cv.put("id", n.getNewsId());
			cv.put("title", n.getNewsTitle());
			cv.put("descr", n.getNewsDescription());
			cv.put("pic", n.getNewsPic());
			cv.put("url", n.getNewsUrl());
			cv.put("pubdate", n.getNewsPubDate());
			rows.add(cv);
		}
		// The channel of the first entry decides which stored rows are replaced. An empty list
		// yields null args.
		String[] args = news.isEmpty() ? null : new String[] { String.valueOf(kind), news.get(0).getNewsChannel() };
		// An empty list never deletes anything, so an empty fetch leaves the cached list in place.
		// append true also skips the delete.
		saveRows("news", !append && args != null, "kind=? AND channel=?", args, rows);
	}

	private List<WebNewsList> readNews(int kind, String channelId) {
		List<WebNewsList> list = new ArrayList<WebNewsList>();
		Cursor c = db().rawQuery("SELECT channel, id, title, descr, pic, url, pubdate FROM news WHERE kind=? AND channel=? ORDER BY rowid",
				new String[] { String.valueOf(kind), channelId });
		while (c.moveToNext()) {
			WebNewsList n = new WebNewsList();
			n.setNewsChannel(c.getString(0));
			n.setNewsId(c.getString(1));
			n.setNewsTitle(c.getString(2));
			n.setNewsDescription(c.getString(3));
			n.setNewsPic(c.getString(4));
			n.setNewsUrl(c.getString(5));
			n.setNewsPubDate(c.getString(6));
			list.add(n);
		}
		c.close();
		return list;
	}

	public void saveWebNewsLists(List<WebNewsList> news, int type) {
		// type 1 appends, for example a further page. Any other value replaces the channel's list.
		saveNews(0, news, type == 1);
	}

	public List<WebNewsList> getWebNewsLists(String channelId) {
		return readNews(0, channelId);
	}

	public void saveWebNewsTop(List<WebNewsList> news) {
		// Headlines always replace the channel's stored headlines, unless the new list is empty.
		saveNews(1, news, false);
	}

	public List<WebNewsList> getWebNewsTop(String channelId) {
		return readNews(1, channelId);
	}

	// 清理缓存: 删除该频道不在保留之列的正文和图片, 列表不动
	public void clearWeb(String channelId, List<String> newsIds, List<String> imageUrls) {
		SQLiteDatabase db = db();
		// Each call deletes that channel's rows whose key is not in the list. An empty list
		// deletes all of the channel's rows in that table.
		deleteNotKept(db, "detail", "id", channelId, newsIds);
		deleteNotKept(db, "image", "k", channelId, imageUrls);
	}

	private static void deleteNotKept(SQLiteDatabase db, String table, String column, String channelId, List<String> kept) {
		StringBuilder where = new StringBuilder("channel=?");
		List<String> args = new ArrayList<String>();
		args.add(channelId);
		// Example: a kept list of 3 ids gives "channel=? AND id NOT IN (?,?,?)" with four
		// arguments, the channel id first.
		if (!kept.isEmpty()) {
			where.append(" AND ").append(column).append(" NOT IN (?");
			for (int i = 1; i < kept.size(); i++)
				where.append(",?");
			where.append(")");
			args.addAll(kept);
		}
		db.delete(table, where.toString(), args.toArray(new String[args.size()]));
	}

	public void saveWebNewsDetail(WebNewsDetail detail) {
		ContentValues cv = new ContentValues();
		cv.put("id", detail.getDetailId());
		cv.put("channel", detail.getDetailChannel());
		cv.put("title", detail.getDetailTitle());
		cv.put("date", detail.getDetailDate());
		cv.put("source", detail.getDetailSource());
		cv.put("content", detail.getDetailContent());
		cv.put("pic", detail.getDetailPic());
		// Replaces any stored body with the same id.
		db().insertWithOnConflict("detail", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public WebNewsDetail getWebNewsDetail(String newsId) {
		Cursor c = db().rawQuery("SELECT id, channel, title, date, source, content, pic FROM detail WHERE id=?", new String[] { newsId });
		try {
			// null means the body is not cached.
			if (!c.moveToFirst())
				return null;
			WebNewsDetail d = new WebNewsDetail();
			d.setDetailId(c.getString(0));
			d.setDetailChannel(c.getString(1));
			d.setDetailTitle(c.getString(2));
			d.setDetailDate(c.getString(3));
			d.setDetailSource(c.getString(4));
			d.setDetailContent(c.getString(5));
			d.setDetailPic(c.getString(6));
			return d;
		} finally {
			c.close();
		}
	}

	// 频道新闻列表中 newsId 的下一条 (next==1) 或上一条 (next==0), 没有则 null
	public String getWebNewsDetailIdNearBy(String newsId, String channelId, int next) {
		List<String> ids = new ArrayList<String>();
		// Only kind 0, the news list rather than headlines, is walked, in stored order.
		Cursor c = db().rawQuery("SELECT id FROM news WHERE kind=? AND channel=? ORDER BY rowid", new String[] { "0", channelId });
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		int i = ids.indexOf(newsId);
		if (i < 0)
			return null;
		// Example: with ids [a, b, c] and newsId b, next 1 gives c and next 0 gives a. At either
		// end the index leaves the list and null is returned. Any next other than 1 moves
		// backward.
		i += next == 1 ? 1 : -1;
		return i >= 0 && i < ids.size() ? ids.get(i) : null;
	}

	// 按 key 和 type 查找, 频道只供 clearWeb 使用
	public byte[] getImageData(String key, String channelId, String type) {
		// Returns null when no row matches.
		Cursor c = db().rawQuery("SELECT data FROM image WHERE k=? AND type=?", new String[] { key, type });
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public void updateImage(byte[] data, String key, String channelId, String type) {
		ContentValues cv = new ContentValues();
		cv.put("k", key);
		cv.put("type", type);
		cv.put("channel", channelId);
		cv.put("data", data);
		// Replaces any existing row with the same key and type, including its channel.
		db().insertWithOnConflict("image", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void saveAlbumImages(List<AlbumImage> images, int type) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (AlbumImage image : images) {
			ContentValues cv = new ContentValues();
			cv.put("id", image.getImageId());
			cv.put("txt", image.getImageTxt());
			cv.put("url", image.getImageUrl());
			rows.add(cv);
		}
		// type 0 replaces all stored album entries. Any other value appends.
		saveRows("album", type == 0, null, null, rows);
	}

	// 图集封面的数据取自 "album_image" 图片 (以 imageId 为 key)
	public List<AlbumImage> getAlbumImages() {
		List<AlbumImage> list = new ArrayList<AlbumImage>();
		// The LEFT JOIN keeps album rows that have no cached cover, and their data column comes
		// back null.
		Cursor c = db().rawQuery("SELECT a.id, a.txt, a.url, i.data FROM album a LEFT JOIN image i ON i.k=a.id AND i.type=? ORDER BY a.rowid",
				new String[] { "album_image" });
		while (c.moveToNext()) {
			AlbumImage image = new AlbumImage();
			image.setImageId(c.getString(0));
			image.setImageTxt(c.getString(1));
			image.setImageUrl(c.getString(2));
			image.setImageData(c.isNull(3) ? null : c.getBlob(3));
			list.add(image);
		}
		c.close();
		return list;
	}

	public BlogLogin getBlogDefaultUser() {
		// No ORDER BY is given. The first row returned is used, and null is returned when no
		// account is saved.
		Cursor c = db().rawQuery("SELECT id, name, password FROM blog_user", null);
		try {
			if (!c.moveToFirst())
				return null;
			BlogLogin login = new BlogLogin();
			login.setId(c.getString(0));
			login.setName(c.getString(1));
			login.setPassword(c.getString(2));
			return login;
		} finally {
			c.close();
		}
	}

	public void saveBlogDefaultUser(BlogLogin login) {
		ContentValues cv = new ContentValues();
		cv.put("id", login.getId());
		cv.put("name", login.getName());
		cv.put("password", login.getPassword());
		// Because saveRows deletes before inserting, exactly one account row remains after this
		// call.
		saveRows("blog_user", true, null, null, Collections.singletonList(cv));
	}

	public void deleteBlogDefaultUser() {
		db().delete("blog_user", null, null);
	}

	// start 为 0 时替换已存的微博, 否则追加
	public void saveBlogIndex(List<BlogArticle> articles, int start) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		for (BlogArticle a : articles) {
			ContentValues cv = new ContentValues();
			cv.put("id", a.getId());
			cv.put("nick", a.getNickName());
			cv.put("content", a.getContentText());
			cv.put("image", a.getMsgImage());
			cv.put("time", a.getShowTime());
			rows.add(cv);
		}
		saveRows("blog", start == 0, null, null, rows);
	}

	public List<BlogArticle> getBlogIndex() {
		List<BlogArticle> list = new ArrayList<BlogArticle>();
		// rowid order returns messages as saved, so appended pages follow earlier ones.
		Cursor c = db().rawQuery("SELECT id, nick, content, image, time FROM blog ORDER BY rowid", null);
		while (c.moveToNext()) {
			BlogArticle a = new BlogArticle();
			a.setId(c.getString(0));
			a.setNickName(c.getString(1));
			a.setContentText(c.getString(2));
			a.setMsgImage(c.getString(3));
			a.setShowTime(c.getString(4));
			list.add(a);
		}
		c.close();
		return list;
	}

	// 记下现在的时间 (毫秒)
	public void saveBlogUpdate(String key) {
		// Stored as a decimal string in the system table, and readable through getSystemValue with
		// the same key.
		setUpdateTime(key, String.valueOf(System.currentTimeMillis()));
	}
}
