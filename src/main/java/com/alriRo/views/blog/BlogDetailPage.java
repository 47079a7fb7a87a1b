/*
 * Shows one blog entry. The contentId extra is passed to SaxManager on a background thread, the
 * result is stored in the article field, and an empty message to MyHandler brings control back to
 * the UI thread. MyHandler then either shows an error dialog when nothing came back, or fills the
 * name, content and time views and, if the entry has an image address, loads that picture
 * asynchronously.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogArticle;
import com.alriRo.utils.AsyncImageLoader;
import com.alriRo.utils.SaxManager;
import com.alriRo.views.R;

/**
 * 微访谈详细页
 * 
 */
public class BlogDetailPage extends Activity {

	// 微访谈
	private BlogArticle article;

	// MyHandler
	private MyHandler myHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.detailpage);

		// 返回按钮
		this.findViewById(R.id.detail_top_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		final String contentId = this.getIntent().getStringExtra("contentId");
		// 多线程访问网络
		new Thread() {
			@Override
			public void run() {
				// The field is written before the message is sent, so the handler reads it only
				// after the fetch has finished.
				article = new SaxManager(78).getBlogDetail(contentId);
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

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 取不到
			if (article == null) {
				new AlertDialog.Builder(BlogDetailPage.this)
						.setTitle(R.string.dialog_error_tilte_detail)
						.setMessage(R.string.dialog_error_message_detail)
						.setPositiveButton(R.string.button_ok, null).create()
						.show();
				// Returns with the detail views left empty; the dialog's OK button only closes the
				// dialog.
				return;
			}
			((TextView) findViewById(R.id.detail_name)).setText(article
					.getNickName());
			((TextView) findViewById(R.id.detail_content)).setText(article
					.getContentText());
			((TextView) findViewById(R.id.detail_time)).setText(article
					.getShowTime());
			// 有图片时加载
			if (!article.getMsgImage().equals(""))
				new AsyncImageLoader(BlogDetailPage.this).loadDrawable(
						article.getMsgImage(), 1,
						new AsyncImageLoader.AsyncImageLoaderCallback() {
							public void imageLoaded(Drawable imageDrawable) {
								((ImageView) findViewById(R.id.detial_image))
										.setImageDrawable(imageDrawable);
							}
						});
		}
	}
}
