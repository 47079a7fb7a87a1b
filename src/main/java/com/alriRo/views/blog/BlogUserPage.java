/*
 * Shows a blog user's space. Only the contentId value defaultUser is handled: the saved default
 * user's name and the saved index entries from DBManager fill the page. Any other value leaves
 * only the return button working.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogLogin;
import com.alriRo.utils.DBManager;
import com.alriRo.views.R;

/**
 * 用户的微访谈空间
 * 
 */
public class BlogUserPage extends Activity {

	// 连接数据库
	private DBManager dbManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userpage);
		this.dbManager = new DBManager(this);

		// 返回按钮
		this.findViewById(R.id.user_top_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		// 默认用户：显示保存的用户名和微访谈
		if ("defaultUser".equals(this.getIntent().getStringExtra("contentId"))) {
			BlogLogin user = this.dbManager.getBlogDefaultUser();
			((TextView) this.findViewById(R.id.user_name)).setText(user
					.getName());
			// Reuses the shared renderer, so tapping an entry opens the detail page, the same as
			// on BlogMyPage.
			BlogMyPage.showArticles(this,
					(ListView) this.findViewById(R.id.user_list),
					this.dbManager.getBlogIndex());
		}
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
		// The database connection opened in onCreate stays open until the page is destroyed.
		this.dbManager.close();
	}
}
