/*
 * Checks the parsing and network helpers against the stub news service started before each test.
 * It covers news detail and paper page fetches through StaticValues, and blog sign-in and posting
 * through SaxManager with the service up or cut off. It also covers a compressed read that must
 * end, SAX parsing of an indented channel list, and a download with no service.
 */
package com.alriRo.utils;

import static com.alriRo.TestSupport.withoutService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alriRo.items.PeopleDailyNewsChannel;
import com.alriRo.items.PeopleDailyNewsDetail;
import com.alriRo.stub.NewsServer;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class SaxManagerTest {

	@Before
	public void startService() {
		NewsServer.start();
	}

	@Test
	public void unreadableDetailIsNull() {
		// An id the stub can't serve yields null rather than an empty detail.
		assertNull(StaticValues.getWebNewsDetail("3_1", "404"));
	}

	@Test
	public void paperPagesAndOnePagesArticles() {
		List<PeopleDailyNewsChannel> pages = StaticValues.getNewsChannelLists();
		assertEquals(2, pages.size());
		PeopleDailyNewsChannel page = pages.get(1);
		// Each page's article count is a string, so the fetched list size is compared as text.
		List<PeopleDailyNewsDetail> articles = StaticValues.getNewsLists(page.getDate(), page.getPageNum());
		assertEquals(page.getArticleNum(), String.valueOf(articles.size()));
		assertTrue(articles.get(0).getTitle().length() > 0);
	}

	@Test
	public void loginGivesIdFailOrNullWhenUnreachable() throws Exception {
		SaxManager saxManager = new SaxManager(70);
		// Sign-in returns the user id on success, fail on a wrong password and null when the
		// service can't be reached, while posting reports fail instead.
		assertEquals("101", saxManager.getBlogLogin("reader01", "pass123"));
		assertEquals("fail", saxManager.getBlogLogin("reader01", "wrong"));
		withoutService(() -> {
			assertNull(saxManager.getBlogLogin("reader01", "pass123"));
			assertEquals("fail", saxManager.postBlogBlog("x", "reader01", "pass123"));
		});
	}

	@Test
	public void truncatedCompressedDataEnds() throws Exception {
		// The read runs on a daemon thread so a read that never ends can't hold the test; the join
		// waits at most ten seconds before asserting it finished.
		Thread read = new Thread(() -> StaticValues.getXML(new byte[] { 0x78, (byte) 0x9c }));
		read.setDaemon(true);
		read.start();
		read.join(10000);
		assertFalse(read.isAlive());
	}

	@Test
	public void indentedChannelListKeepsFieldsClean() throws Exception {
		WebChannelListSaxHandler handler = new WebChannelListSaxHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The whitespace text between the indented tags must not be appended to channel_id.
		factory.newSAXParser().parse(new InputSource(new StringReader(
				"<root>\n <item>\n  <channel_id>3_1</channel_id>\n </item>\n</root>")), handler);
		assertEquals("3_1", handler.getWebChannelLists().get(0).getChannelId());
	}

	@Test
	public void downloadWithoutServiceIsAnError() throws Exception {
		// With the service cut off, the download returns 0.
		withoutService(() -> assertEquals(0,
				HttpDownloadUtil.downloadFileToSDCard("http://mobile.newsapp.example/pic/1.png", "news", "1.png", true, 0)));
	}
}
