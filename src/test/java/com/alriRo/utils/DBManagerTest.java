/*
 * Exercises DBManager on the Robolectric application context, opening a manager before each test
 * and closing it after. Small helpers build bare news, channel, detail and image rows, write them
 * through the manager and read them back. The tests pin down replace-or-append paging, per-channel
 * top news, the split of channels into bar and more columns, what clearWeb removes, and how images
 * are keyed and copied into album rows.
 */
package com.alriRo.utils;

import static org.junit.Assert.*;

import com.alriRo.items.AlbumImage;
import com.alriRo.items.WebChannelList;
import com.alriRo.items.WebNewsDetail;
import com.alriRo.items.WebNewsList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	private DBManager db;

	@Before
	public void open() {
		db = new DBManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Builds news rows carrying only an id and a channel, in argument order, so the expected id
	 * lists below read straight off the calls.
	 */
	private static List<WebNewsList> news(String channel, String... ids) {
		List<WebNewsList> list = new ArrayList<WebNewsList>();
		for (String id : ids) {
			WebNewsList n = new WebNewsList();
			n.setNewsId(id);
			n.setNewsChannel(channel);
			list.add(n);
		}
		return list;
	}

	private static List<String> newsIds(List<WebNewsList> list) {
		List<String> ids = new ArrayList<String>();
		for (WebNewsList n : list)
			ids.add(n.getNewsId());
		return ids;
	}

	private static List<String> channelIds(List<WebChannelList> list) {
		List<String> ids = new ArrayList<String>();
		for (WebChannelList c : list)
			ids.add(c.getChannelId());
		return ids;
	}

	private void saveDetail(String id, String channel) {
		WebNewsDetail d = new WebNewsDetail();
		d.setDetailId(id);
		d.setDetailChannel(channel);
		db.saveWebNewsDetail(d);
	}

	@Test
	public void newsListsReplaceOrAppendPerChannelInOrder() {
		// Page 0 replaces a channel's stored list and page 1 appends to it: 3_1 holds b, a, then c
		// after the second page, saving d as page 0 leaves only d, and 3_2 keeps x throughout.
		db.saveWebNewsLists(news("3_1", "b", "a"), 0);
		db.saveWebNewsLists(news("3_2", "x"), 0);
		db.saveWebNewsLists(news("3_1", "c"), 1);
		assertEquals(Arrays.asList("b", "a", "c"), newsIds(db.getWebNewsLists("3_1")));
		db.saveWebNewsLists(news("3_1", "d"), 0);
		assertEquals(Arrays.asList("d"), newsIds(db.getWebNewsLists("3_1")));
		assertEquals(Arrays.asList("x"), newsIds(db.getWebNewsLists("3_2")));

		// 头条: 替换本频道的, 不混入列表; 没有时是空的
		assertTrue(db.getWebNewsTop("3_1").isEmpty());
		// The second top save replaces t1 and t2 with t3, and the 3_1 list still holds only d.
		db.saveWebNewsTop(news("3_1", "t1", "t2"));
		db.saveWebNewsTop(news("3_1", "t3"));
		assertEquals(Arrays.asList("t3"), newsIds(db.getWebNewsTop("3_1")));
		assertEquals(Arrays.asList("d"), newsIds(db.getWebNewsLists("3_1")));
	}

	@Test
	public void channelsSplitIntoBarAndMoreAndMove() {
		List<WebChannelList> service = new ArrayList<WebChannelList>();
		for (int i = 1; i <= 10; i++) {
			WebChannelList c = new WebChannelList();
			c.setChannelId("c" + i);
			service.add(c);
		}
		db.saveWebChannelLists(service);
		// With ten saved channels, the first eight in save order land in the bar and c9, c10 in
		// the more column.
		assertEquals(Arrays.asList("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8"), channelIds(db.getWebChannelTopColumn()));
		assertEquals(Arrays.asList("c9", "c10"), channelIds(db.getWebChannelMoreColumn()));

		// true moves a channel into the bar and false into more; the expected lists keep the
		// original save order, so c10 follows c8 and c2 comes before c9.
		db.updateWebChannelColumn("c10", true);
		db.updateWebChannelColumn("c2", false);
		assertEquals(Arrays.asList("c1", "c3", "c4", "c5", "c6", "c7", "c8", "c10"), channelIds(db.getWebChannelTopColumn()));
		assertEquals(Arrays.asList("c2", "c9"), channelIds(db.getWebChannelMoreColumn()));
	}

	@Test
	public void clearWebKeepsListsAndKeptEntriesOnly() {
		db.saveWebNewsLists(news("3_1", "a", "b"), 0);
		db.saveWebNewsLists(news("3_1", "c"), 1);
		saveDetail("a", "3_1");
		saveDetail("c", "3_1");
		saveDetail("y", "3_2");
		byte[] pic = { 1 };
		// The album image with a null channel must survive the clearing of a news channel.
		db.updateImage(pic, "u1", "3_1", "webnews_image");
		db.updateImage(pic, "u2", "3_1", "webnews_image");
		db.updateImage(pic, "u3", "3_2", "webnews_image");
		db.updateImage(pic, "i1", null, "album_image");

		// 追加一页后只传入新的一页
		db.clearWeb("3_1", Arrays.asList("c"), Arrays.asList("u2"));
		assertEquals(Arrays.asList("a", "b", "c"), newsIds(db.getWebNewsLists("3_1")));
		assertNull(db.getWebNewsDetail("a"));
		assertNotNull(db.getWebNewsDetail("c"));
		assertNotNull(db.getWebNewsDetail("y"));
		assertNull(db.getImageData("u1", "3_1", "webnews_image"));
		assertNotNull(db.getImageData("u2", "3_1", "webnews_image"));
		assertNotNull(db.getImageData("u3", "3_2", "webnews_image"));
		assertNotNull(db.getImageData("i1", null, "album_image"));

		// Empty kept lists remove every detail and news image left in 3_1.
		db.clearWeb("3_1", new ArrayList<String>(), new ArrayList<String>());
		assertNull(db.getWebNewsDetail("c"));
		assertNull(db.getImageData("u2", "3_1", "webnews_image"));
	}

	@Test
	public void imagesUpsertByKeyAndTypeAndFillAlbums() {
		db.updateImage(new byte[] { 1 }, "k", "3_1", "webnews_image");
		// Saving k again with an empty channel overwrites the 3_1 entry, so reads match on URL and
		// type only: the 3_1 read returns {2}, and the album read with an empty channel returns
		// the {3} stored under null.
		db.updateImage(new byte[] { 2 }, "k", "", "webnews_image");
		db.updateImage(new byte[] { 3 }, "k", null, "album_image");
		assertArrayEquals(new byte[] { 2 }, db.getImageData("k", "3_1", "webnews_image"));
		assertArrayEquals(new byte[] { 3 }, db.getImageData("k", "", "album_image"));

		List<AlbumImage> albums = new ArrayList<AlbumImage>();
		for (String id : new String[] { "x", "k" }) {
			AlbumImage a = new AlbumImage();
			a.setImageId(id);
			albums.add(a);
		}
		// Saving album rows fills each row's image data from the stored album image with the same
		// id: x has none and stays null, while k gets {3}. Saving one row as page 0 then replaces
		// the list.
		db.saveAlbumImages(albums, 0);
		List<AlbumImage> saved = db.getAlbumImages();
		assertEquals("x", saved.get(0).getImageId());
		assertNull(saved.get(0).getImageData());
		assertArrayEquals(new byte[] { 3 }, saved.get(1).getImageData());
		db.saveAlbumImages(albums.subList(0, 1), 0);
		assertEquals(1, db.getAlbumImages().size());
	}
}
