/*
 * Searches blog entries by keyword. A click on search trims the input and shows an error dialog
 * when it is empty; otherwise it fetches matches through SaxManager on a background thread into
 * the articles field. MyHandler then renders the matches with BlogMyPage.showArticles, so tapping
 * a result opens the detail page. The index and post buttons switch pages and finish this one.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogArticle;
import com.alriRo.utils.SaxManager;
import com.alriRo.views.R;

import java.util.List;

/**
 * 微访谈搜索页
 * 
 */
public class BlogSearchPage extends Activity implements View.OnClickListener {

	// 主页按钮
	private View buttonIndex;
	// 发表按钮
	private View buttonAdd;
	// 搜索按钮
	private View buttonSearch;
	// 关键字
	private EditText keyword;

	// 搜索结果
	private List<BlogArticle> articles;

	// MyHandler
	private MyHandler myHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.searchpage);

		this.buttonIndex = this.findViewById(R.id.search_top_index);
		this.buttonAdd = this.findViewById(R.id.search_top_add);
		this.buttonSearch = this.findViewById(R.id.search_search);
		this.keyword = (EditText) this.findViewById(R.id.search_text);
		this.buttonIndex.setOnClickListener(this);
		this.buttonAdd.setOnClickListener(this);
		this.buttonSearch.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		// Every view except the search button switches pages: the index button goes home, and the
		// post button goes to BlogPostPage.
		if (v != this.buttonSearch) {
			startActivity(new Intent(this,
					v == this.buttonIndex ? BlogMyPage.class : BlogPostPage.class));
			this.finish();
			return;
		}
		final String keywordString = this.keyword.getText().toString().trim();
		// 没有输入关键字
		if (keywordString.equals("")) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_error_tilte_search)
					.setMessage(R.string.dialog_error_message_search)
					.setPositiveButton(R.string.button_ok, null).create().show();
			return;
		}
		// 多线程访问网络
		new Thread() {
			@Override
			public void run() {
				// Each search overwrites articles, and the handler replaces the whole list
				// adapter, so the page shows the results of the last search to finish.
				articles = new SaxManager(76).getBlogSearch(keywordString);
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BlogMyPage.showArticles(BlogSearchPage.this,
					(ListView) findViewById(R.id.search_article_list),
					articles);
		}
	}
}
