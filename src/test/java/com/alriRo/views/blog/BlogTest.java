/*
 * Robolectric tests of the microblog pages, run against the local stub service that is started
 * before each test. A DBManager over the application context seeds the saved default user and the
 * stored index, and it also reads back what the pages saved. Each test opens a page, fills
 * EditTexts, clicks views and then waits. waitForPage pops started intents until the expected page
 * appears, waitForDialog polls the latest alert dialog for a given string resource, and listText
 * flattens a list's rows so a known text can be found. Pages reached by an intent are rebuilt from
 * that intent with open() before they are inspected.
 */
package com.alriRo.views.blog;

import static com.alriRo.TestSupport.noNetworkOnMainThread;
import static com.alriRo.TestSupport.waitFor;
import static com.alriRo.TestSupport.withoutService;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alriRo.items.BlogArticle;
import com.alriRo.items.BlogLogin;
import com.alriRo.stub.NewsServer;
import com.alriRo.utils.DBManager;
import com.alriRo.views.R;
import com.alriRo.views.WebNewsListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 微访谈各页（任务15-20），对着 stubs 的服务 */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

	@Rule
	public final TestRule mainThread = noNetworkOnMainThread();

	private DBManager db;

	@Before
	public void start() throws Exception {
		NewsServer.start();
		// A new DBManager for each test; the tests seed data through it and check what the pages
		// stored.
		db = new DBManager(RuntimeEnvironment.getApplication());
	}

	// 等到 from 打开 page，返回它的 intent
	private static Intent waitForPage(Activity from, Class<?> page) {
		// A one-element array, because the lambda can only capture effectively final locals. Each
		// poll pops the next started intent, so intents for other pages that come first are
		// discarded.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(page.getName()))
				found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	private static void waitForDialog(int message) {
		// The resource is resolved once. String.valueOf turns a null message into the text "null",
		// so a dialog without a message keeps the wait going instead of throwing.
		String text = RuntimeEnvironment.getApplication().getString(message);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	private void storeUser(String id, String name, String password) {
		// Saved as the default user that the pages read. microblogTab passes an empty id and still
		// expects the saved name and password to reach my page.
		BlogLogin user = new BlogLogin();
		user.setId(id);
		user.setName(name);
		user.setPassword(password);
		db.saveBlogDefaultUser(user);
	}

	// 列表中所有行的文字
	private static String listText(Activity page, int listId) {
		// A list with no adapter yet yields an empty string, so a caller polling with contains()
		// waits instead of throwing. Each row adds its item's toString and a newline.
		ListAdapter list = ((ListView) page.findViewById(listId)).getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; list != null && i < list.getCount(); i++)
			text.append(list.getItem(i)).append('\n');
		return text.toString();
	}

	private static <T extends Activity> T open(Class<T> page, Intent intent) {
		// setup() takes the page through create, start and resume; microblogTab passes a null
		// intent here.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private static void login(BlogLoginPage page, String name, String password) {
		((EditText) page.findViewById(R.id.login_name)).setText(name);
		((EditText) page.findViewById(R.id.login_password)).setText(password);
		// The click runs the page's login with whatever the two fields hold at that moment.
		page.findViewById(R.id.login_login).performClick();
	}

	// 任务15：空输入、密码错各有对话框；成功保存默认用户和他的微访谈，进入我的主页；注册按钮
	@Test
	public void login() throws Exception {
		BlogLoginPage page = Robolectric.setupActivity(BlogLoginPage.class);
		// A password of a single space gets the empty-input dialog, so blank input counts as
		// empty.
		login(page, "reader01", " ");
		waitForDialog(R.string.dialog_error_message_login_null);
		login(page, "reader01", "wrong");
		waitForDialog(R.string.dialog_error_message_login_fail);
		// Copied into a final local because the lambda cannot capture page, which is reassigned
		// below.
		BlogLoginPage offline = page;
		withoutService(() -> {
			login(offline, "reader01", "pass123");
			waitForDialog(R.string.dialog_error_message_login_net);
		});
		// On success the login page starts my page and finishes. The saved default user has id
		// 101, and that user's posts are already in the stored index.
		login(page, "reader01", "pass123");
		waitForPage(page, BlogMyPage.class);
		assertTrue(page.isFinishing());
		assertEquals("101", db.getBlogDefaultUser().getId());
		assertNotNull(savedPost("今天开始关注两会"));
		// A fresh login page is needed here because the previous one is finishing.
		page = Robolectric.setupActivity(BlogLoginPage.class);
		page.findViewById(R.id.login_register).performClick();
		waitForPage(page, BlogRegisterPage.class);
	}

	// 任务16：注册按钮显示提示，返回按钮关闭
	@Test
	public void register() {
		BlogRegisterPage page = Robolectric.setupActivity(BlogRegisterPage.class);
		page.findViewById(R.id.register_login).performClick();
		assertEquals("请到www.news-portal.example注册", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.register_back).performClick();
		assertTrue(page.isFinishing());
	}

	// 任务17：新闻页的微访谈按钮：保存的用户登录后进入我的主页；被拒时进入登录页
	@Test
	public void microblogTab() throws Exception {
		// The same extras the welcome screen sends, so the news page opens as it would after the
		// welcome screen.
		Intent intent = new Intent().putExtra("previous", "welcome").putExtra("WEB_CHANNEL_ID", "3_1");
		WebNewsListView news = open(WebNewsListView.class, intent);
		// The saved user has an empty id, yet the microblog button with a valid name and password
		// still leads to my page.
		storeUser("", "reader02", "pass456");
		news.findViewById(R.id.microblog).performClick();
		waitForPage(news, BlogMyPage.class);
		// The new my page is read at once without waiting, so the click above must already have
		// stored reader02's posts.
		assertTrue(listText(open(BlogMyPage.class, null), R.id.index_article_list).contains("教育改革"));
		// Same user, now with a wrong password; this time the button leads to the login page.
		storeUser("", "reader02", "wrong");
		news.findViewById(R.id.microblog).performClick();
		waitForPage(news, BlogLoginPage.class);
	}

	// 任务18：我的主页显示保存的微访谈，点一条进入详细页，写按钮进入发表页
	@Test
	public void myPage() throws Exception {
		List<BlogArticle> articles = new ArrayList<BlogArticle>();
		// Each id is the content prefixed with "id", so the detail intent's contentId shows which
		// row was clicked.
		for (String text : new String[] { "第一条", "第二条" }) {
			BlogArticle a = new BlogArticle();
			a.setId("id" + text);
			a.setContentText(text);
			articles.add(a);
		}
		db.saveBlogIndex(articles, 0);
		BlogMyPage page = Robolectric.setupActivity(BlogMyPage.class);
		ListView list = page.findViewById(R.id.index_article_list);
		// Counted right after setup, so my page must have filled the list from the stored index by
		// then.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(listText(page, R.id.index_article_list).contains("第二条"));
		// Position 1 is the second row, so the detail page must receive id第二条.
		list.performItemClick(null, 1, 1);
		assertEquals("id第二条", waitForPage(page, BlogDetailPage.class).getStringExtra("contentId"));
		page.findViewById(R.id.index_top_add).performClick();
		waitForPage(page, BlogPostPage.class);
	}

	// 发表 text，成功后确认，重取列表并进入我的主页
	private void post(BlogPostPage page, String text) throws Exception {
		((EditText) page.findViewById(R.id.post_edit)).setText(text);
		page.findViewById(R.id.post_post).performClick();
		waitForDialog(R.string.dialog_success_message_post_blog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForPage(page, BlogMyPage.class);
	}

	private BlogArticle savedPost(String text) {
		for (BlogArticle a : db.getBlogIndex())
			if (a.getContentText().equals(text))
				return a;
		return null;
	}

	// 任务19：相册图片可清除，文字发表；照相机图片随微访谈发到服务，详细页显示它
	@Test
	public void postTextAndPicture() throws Exception {
		storeUser("101", "reader01", "pass123");
		BlogPostPage page = Robolectric.setupActivity(BlogPostPage.class);
		// Returned later as the camera result in the data extra.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3200×2400 PNG served by the content resolver at a media URI, so picking it from the
		// album hands the page a picture large enough to need a smaller decode.
		Bitmap.createBitmap(3200, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/1");
		shadowOf(page.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		page.findViewById(R.id.post_album).performClick();
		// Answers the album request the page just started with RESULT_OK and the URI, as a picker
		// would.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		ImageView preview = page.findViewById(R.id.post_image);
		assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() < 3200); // 大照片缩小解码
		page.findViewById(R.id.post_clear_image).performClick();
		// Clearing leaves a BitmapDrawable whose bitmap is null; the drawable itself is not
		// removed.
		assertNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
		post(page, "只有文字的微访谈");
		// The cleared picture is not sent, so the text-only post is stored with an empty msgImage.
		assertEquals("", savedPost("只有文字的微访谈").getMsgImage());

		page = Robolectric.setupActivity(BlogPostPage.class);
		page.findViewById(R.id.post_camera).performClick();
		// Unlike the album result, which carries a URI, the camera result carries the bitmap
		// itself under the data extra.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", picture));
		post(page, "带照片的微访谈");
		BlogArticle sent = savedPost("带照片的微访谈");
		assertNotEquals("", sent.getMsgImage());
		// The detail page is opened with the sent post's id, and the text is checked only after
		// its image has appeared.
		BlogDetailPage detail = open(BlogDetailPage.class, new Intent().putExtra("contentId", sent.getId()));
		waitFor(() -> ((ImageView) detail.findViewById(R.id.detial_image)).getDrawable() != null);
		assertEquals("带照片的微访谈", ((TextView) detail.findViewById(R.id.detail_content)).getText().toString());
	}

	// 任务19：空内容和发表失败各有对话框；注销确认后删除用户，进入登录页
	@Test
	public void postErrorsAndLogout() throws Exception {
		// The saved password is wrong, so a post with content is refused.
		storeUser("101", "reader01", "wrong");
		BlogPostPage page = Robolectric.setupActivity(BlogPostPage.class);
		// With the edit still empty, the no-content dialog is expected.
		page.findViewById(R.id.post_post).performClick();
		waitForDialog(R.string.dialog_error_message_post_no_content);
		((EditText) page.findViewById(R.id.post_edit)).setText("发不出去");
		page.findViewById(R.id.post_post).performClick();
		waitForDialog(R.string.dialog_error_message_post_blog);
		page.findViewById(R.id.post_top_logout).performClick();
		waitForDialog(R.string.dialog_logout_message);
		// Confirming the logout dialog deletes the default user and opens the login page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForPage(page, BlogLoginPage.class);
		assertNull(db.getBlogDefaultUser());
		page = Robolectric.setupActivity(BlogPostPage.class); // 没有用户时发送也有失败对话框
		((EditText) page.findViewById(R.id.post_edit)).setText("发不出去");
		page.findViewById(R.id.post_post).performClick();
		waitForDialog(R.string.dialog_error_message_post_blog);
	}

	// 任务20：发表页打开直播页（访谈预告）和搜索页（空关键字有对话框）
	@Test
	public void liveAndSearch() throws Exception {
		storeUser("101", "reader01", "pass123");
		BlogPostPage post = Robolectric.setupActivity(BlogPostPage.class);
		post.findViewById(R.id.post_top_live).performClick();
		// Rebuilt from the intent the post page fired, then polled until the interview preview is
		// listed.
		BlogLivePage live = open(BlogLivePage.class, waitForPage(post, BlogLivePage.class));
		waitFor(() -> listText(live, R.id.live_article_list).contains("谈农村教育"));
		// ListView.performItemClick returns false when no item click listener ran, so tapping a
		// preview does nothing.
		assertFalse(((ListView) live.findViewById(R.id.live_article_list)).performItemClick(null, 0, 0)); // 预告不是微博
		post = Robolectric.setupActivity(BlogPostPage.class);
		post.findViewById(R.id.post_top_search).performClick();
		BlogSearchPage search = open(BlogSearchPage.class, waitForPage(post, BlogSearchPage.class));
		// Searching with an empty keyword field gets its own dialog.
		search.findViewById(R.id.search_search).performClick();
		waitForDialog(R.string.dialog_error_message_search);
		((EditText) search.findViewById(R.id.search_text)).setText("两会");
		search.findViewById(R.id.search_search).performClick();
		// The result list is polled until the post containing the keyword appears.
		waitFor(() -> listText(search, R.id.search_article_list).contains("今天开始关注两会"));
	}

	// 任务20：我的空间显示保存的用户名和微访谈
	@Test
	public void userPage() throws Exception {
		// The user page must show the saved default user's name and the stored index.
		storeUser("102", "reader02", "pass456");
		BlogArticle a = new BlogArticle();
		a.setContentText("保存的一条");
		// Saved with no id; only its text is looked for.
		db.saveBlogIndex(java.util.Collections.singletonList(a), 0);
		BlogPostPage post = Robolectric.setupActivity(BlogPostPage.class);
		post.findViewById(R.id.post_top_me).performClick();
		BlogUserPage user = open(BlogUserPage.class, waitForPage(post, BlogUserPage.class));
		assertEquals("reader02", ((TextView) user.findViewById(R.id.user_name)).getText().toString());
		assertTrue(listText(user, R.id.user_list).contains("保存的一条"));
	}
}
