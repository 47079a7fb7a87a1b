/*
 * Home page of the signed-in blog user. It shows the entries saved in the database and switches to
 * the post, live, search, user or login page from its buttons. Switching finishes this page,
 * except for the user page, which opens on top with the defaultUser marker. showArticles is the
 * list renderer shared with the live, search and user pages: it turns entries into adapter rows,
 * loads pictures asynchronously and opens the detail page for a tapped entry.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogArticle;
import com.alriRo.utils.AsyncImageLoader;
import com.alriRo.utils.DBManager;
import com.alriRo.views.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的微访谈主页：显示数据库中保存的微访谈
 * 
 */
public class BlogMyPage extends Activity implements View.OnClickListener {

	// 列表项的键和控件
	private static final String[] ARTICLE_KEYS = { "article_name",
			"article_content", "article_time", "article_content_image" };
	/**
	 * Paired with ARTICLE_KEYS by index, so the n-th key's value is shown in the n-th view; both
	 * arrays must keep the same order and length.
	 */
	private static final int[] ARTICLE_VALUES = { R.id.article_name,
			R.id.article_content, R.id.article_time,
			R.id.article_content_image };

	// 写微访谈按钮
	private Button buttonAdd;
	// 直播按钮
	private Button buttonLive;
	// 搜索按钮
	private Button buttonSearch;
	// 个人中心按钮
	private Button buttonMe;
	// 注销按钮
	private Button buttonLogout;

	// 确认框
	private Dialog errorDialog;

	// 连接数据库
	private DBManager dbManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myindexpage);
		this.dbManager = new DBManager(this);

		this.buttonAdd = (Button) this.findViewById(R.id.index_top_add);
		this.buttonLive = (Button) this.findViewById(R.id.index_top_live);
		this.buttonSearch = (Button) this.findViewById(R.id.index_top_search);
		this.buttonMe = (Button) this.findViewById(R.id.index_top_me);
		this.buttonLogout = (Button) this.findViewById(R.id.index_top_logout);
		this.buttonAdd.setOnClickListener(this);
		this.buttonLive.setOnClickListener(this);
		this.buttonSearch.setOnClickListener(this);
		this.buttonMe.setOnClickListener(this);
		this.buttonLogout.setOnClickListener(this);

		// 显示保存的微访谈
		showArticles(this, (ListView) this.findViewById(R.id.index_article_list),
				this.dbManager.getBlogIndex());
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.dbManager.close();
	}

	public void onClick(View v) {
		if (v == this.buttonAdd) {
			showPage(BlogPostPage.class);
		} else if (v == this.buttonLive) {
			showPage(BlogLivePage.class);
		} else if (v == this.buttonSearch) {
			showPage(BlogSearchPage.class);
		} else if (v == this.buttonMe) {
			// 默认用户的微访谈空间
			Intent intent = new Intent(this, BlogUserPage.class);
			intent.putExtra("contentId", "defaultUser");
			startActivity(intent);
		} else if (v == this.buttonLogout) {
			errorDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_logout_title)
					.setMessage(R.string.dialog_logout_message)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除保存的用户，回到登录页
									dbManager.deleteBlogDefaultUser();
									// The saved user is deleted before leaving, so the login page
									// starts with no default user stored.
									showPage(BlogLoginPage.class);
								}
							}).setNegativeButton(R.string.button_cancel, null)
					.create();
			errorDialog.show();
		}
	}

	/**
	 * 切换页面
	 */
	private void showPage(Class<?> page) {
		startActivity(new Intent(this, page));
		this.finish();
	}

	/**
	 * 在列表中显示微访谈（布局article），图片异步加载，点击进入详细页
	 */
	static void showArticles(final Activity activity, ListView listView,
			final List<BlogArticle> articles) {
		// Builds one map per entry, keyed as in ARTICLE_KEYS; row order follows the order of
		// articles, which the click handler below relies on.
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (BlogArticle article : articles) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("article_name", article.getNickName());
			item.put("article_content", article.getContentText());
			item.put("article_time", article.getShowTime());
			item.put("article_content_image", article.getMsgImage());
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(activity, items,
				R.layout.article, ARTICLE_KEYS, ARTICLE_VALUES);
		// A single loader serves every row of this list.
		final AsyncImageLoader imageLoader = new AsyncImageLoader(activity);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Returning false hands text views to SimpleAdapter's default binding, which sets
				// the mapped string as their text.
				if (!(view instanceof ImageView))
					return false;
				final ImageView image = (ImageView) view;
				// Rows are reused as the list scrolls, so the old picture is cleared first;
				// otherwise a recycled row would show the previous entry's image until the new one
				// loads, or keep it when the new entry has no image.
				image.setImageDrawable(null);
				// 有图片地址时加载图片
				if (!"".equals(data))
					imageLoader.loadDrawable((String) data, 1,
							new AsyncImageLoader.AsyncImageLoaderCallback() {
								public void imageLoaded(Drawable imageDrawable) {
									image.setImageDrawable(imageDrawable);
								}
							});
				// Returning true marks the image view as handled, so the adapter does not attempt
				// its own image binding with the address string.
				return true;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(activity, BlogDetailPage.class);
				// The entry's id travels as the contentId extra that BlogDetailPage reads; for
				// example, tapping row 3 opens articles.get(3).
				intent.putExtra("contentId", articles.get(position).getId());
				activity.startActivity(intent);
			}
		});
	}
}
