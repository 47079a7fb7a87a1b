package com.alriRo.utils;

import static com.alriRo.TestSupport.withoutService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alriRo.items.PeopleDailyNewsChannel;
import com.alriRo.items.PeopleDailyNewsDetail;
import com.alriRo.stub.NewsServer;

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
	public void unreadableDetailIsNull() {
		assertNull(StaticValues.getWebNewsDetail("3_1", "404"));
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
		withoutService(() -> {
			assertNull(saxManager.getBlogLogin("reader01", "pass123"));
			assertEquals("fail", saxManager.postBlogBlog("x", "reader01", "pass123"));
		});
	}
}
