/*
 * Lists upcoming interviews. A background thread fetches them through SaxManager into the articles
 * field and signals MyHandler, which renders them with BlogMyPage.showArticles on the UI thread
 * and then removes the item click listener that helper installs. The two top buttons switch to the
 * home page or the post page and finish this one.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogArticle;
import com.alriRo.utils.SaxManager;
import com.alriRo.views.R;

import java.util.List;

/**
 * 访谈预告页
 * 
 */
public class BlogLivePage extends Activity implements View.OnClickListener {

	// 主页按钮
	private View buttonIndex;
	// 发表按钮
	private View buttonAdd;

	// 访谈预告
	private List<BlogArticle> articles;

	// MyHandler
	private MyHandler myHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.livepage);

		this.buttonIndex = this.findViewById(R.id.live_top_index);
		this.buttonAdd = this.findViewById(R.id.live_top_add);
		this.buttonIndex.setOnClickListener(this);
		this.buttonAdd.setOnClickListener(this);

		// 多线程访问网络
		new Thread() {
			@Override
			public void run() {
				articles = new SaxManager(75).getBlogLive();
				// The message carries no data; the handler reads the articles field instead.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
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
		// Any view other than the index button opens the post page; only the two top buttons are
		// registered with this listener.
		startActivity(new Intent(this, v == this.buttonIndex ? BlogMyPage.class
				: BlogPostPage.class));
		this.finish();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ListView list = (ListView) findViewById(R.id.live_article_list);
			BlogMyPage.showArticles(BlogLivePage.this, list, articles);
			// 访谈预告不是微博，点击不进入详细页
			list.setOnItemClickListener(null);
		}
	}
}
