package com.alriRo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alriRo.items.AlbumImage;
import com.alriRo.items.BlogArticle;
import com.alriRo.items.GalleryImages;
import com.alriRo.items.PeopleDailyNewsChannel;
import com.alriRo.items.PeopleDailyNewsDetail;
import com.alriRo.items.WebChannelList;
import com.alriRo.items.WebNewsDetail;
import com.alriRo.items.WebNewsList;
import com.alriRo.stub.NewsServer;
import com.alriRo.utils.blog.BlogStaticValues;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaxManagerTest {

	@Before
	public void startService() {
		NewsServer.start();
	}

	@Test
	public void compressedNewsListPagesTwentyAtATime() {
		List<WebNewsList> first = StaticValues.getWebNewsLists("3_1", null);
		assertEquals(20, first.size());
		WebNewsList newest = first.get(0);
		assertEquals("3_1", newest.getNewsChannel());
		assertEquals(newest.getNewsPubDate(), new SaxManager(7).getNewsListsUpdateTime("3_1"));
		assertTrue(newest.getNewsPubDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(first.get(4).getNewsUrl().startsWith("http://wap.newsapp.example/"));
		assertEquals("", first.get(1).getNewsPic());

		List<WebNewsList> second = StaticValues.getWebNewsLists("3_1", first.get(19).getNewsId());
		assertEquals(20, second.size());
		assertEquals(Integer.parseInt(first.get(19).getNewsId()) - 1, Integer.parseInt(second.get(0).getNewsId()));
		assertEquals(5, StaticValues.getWebNewsLists("3_1", second.get(19).getNewsId()).size());

		List<WebNewsList> top = StaticValues.getWebNewsTop("3_1");
		assertEquals(3, top.size());
		assertEquals(newest.getNewsPic(), top.get(0).getNewsPic());
		assertTrue(StaticValues.getImage(StaticValues.getImageBytes(newest.getNewsPic())) != null);
	}

	@Test
	public void detailAndChannels() {
		WebNewsDetail detail = StaticValues.getWebNewsDetail("3_1", "1045");
		assertEquals("1045", detail.getDetailId());
		assertEquals("3_1", detail.getDetailChannel());
		assertEquals(StaticValues.getWebNewsLists("3_1", null).get(0).getNewsTitle(), detail.getDetailTitle());
		assertTrue(detail.getDetailContent().length() > 0);
		assertNull(StaticValues.getWebNewsDetail("3_1", "404"));

		List<WebChannelList> channels = StaticValues.getWebChannelLists();
		assertEquals(10, channels.size());
		assertEquals("3_1", channels.get(0).getChannelId());
		assertEquals("要闻", channels.get(0).getChannelName());
		assertEquals("http://wap.newsapp.example/2012lh/", channels.get(2).getChannelEn());
	}

	@Test
	public void albumListAndGallery() {
		SaxManager saxManager = new SaxManager(4);
		assertTrue(saxManager.getAlbumListsUpdateTime().startsWith("2012-"));
		List<AlbumImage> albums = saxManager.getAlbumImageLists();
		assertEquals(2, albums.size());
		assertEquals("春到京城", albums.get(0).getImageTxt());
		List<GalleryImages> gallery = saxManager.getAlbumGalleryImages(albums.get(1).getImageId());
		assertEquals(3, gallery.size());
		assertEquals(albums.get(1).getImageUrl(), gallery.get(0).getImageUrl());
		assertEquals(0, saxManager.getAlbumGalleryImages("0").size());
	}

	@Test
	public void paperPagesAndOnePagesArticles() {
		List<PeopleDailyNewsChannel> pages = StaticValues.getNewsChannelLists();
		assertEquals(2, pages.size());
		PeopleDailyNewsChannel page = pages.get(1);
		List<PeopleDailyNewsDetail> articles = StaticValues.getNewsLists(page.getDate(), page.getPageNum());
		assertEquals(page.getArticleNum(), String.valueOf(articles.size()));
		assertTrue(articles.get(0).getTitle().length() > 0);
	}

	@Test
	public void loginGivesIdFailOrNullWhenUnreachable() throws Exception {
		SaxManager saxManager = new SaxManager(70);
		assertEquals("101", saxManager.getBlogLogin("reader01", "pass123"));
		assertEquals("fail", saxManager.getBlogLogin("reader01", "wrong"));
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// 经过一个不通的代理: 连不上服务
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			assertNull(saxManager.getBlogLogin("reader01", "pass123"));
			assertEquals("fail", saxManager.postBlogBlog("x", "reader01", "pass123"));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void postIsStoredListedSearchedAndShown() {
		SaxManager saxManager = new SaxManager(79);
		String text = "春天的消息" + System.nanoTime();
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);

		assertEquals("fail", saxManager.postBlogBlog(BlogStaticValues.formatURL(text), "reader02", "wrong"));
		String id = saxManager.postBlogBlogWithImage(BlogStaticValues.formatURL(text), "reader02", "pass456", picture);
		BlogArticle mine = saxManager.getBlogIndex("102", 0, 20).get(0);
		assertEquals(id, mine.getId());
		assertEquals(text, mine.getContentText());
		assertEquals("读者乙", mine.getNickName());
		assertArrayEquals(png.toByteArray(), StaticValues.getImageBytes(mine.getMsgImage()));

		List<BlogArticle> found = saxManager.getBlogSearch(text);
		assertEquals(1, found.size());
		assertEquals(id, found.get(0).getId());
		assertEquals(text, saxManager.getBlogDetail(id).getContentText());
		assertEquals(2, saxManager.getBlogLive().size());

		String name = "user" + System.nanoTime() % 100000;
		String nickName = BlogStaticValues.formatURL("新人" + name);
		assertEquals("0", saxManager.getBlogRegister(name, "secret1", nickName));
		assertEquals("1", saxManager.getBlogRegister(name, "secret1", nickName));
	}
}
