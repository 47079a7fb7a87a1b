/*
 * Logs a user into the blog service. A click on login checks that both trimmed fields are
 * non-empty, shows a wait dialog and runs login on a background thread. Login turns the server
 * answer into one of three result strings, saving the user and their index to the database on
 * success, and sends that string in a Message bundle. MyHandler, on the UI thread, dismisses the
 * wait dialog and then either opens BlogMyPage or shows the matching error.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogLogin;
import com.alriRo.utils.DBManager;
import com.alriRo.utils.SaxManager;
import com.alriRo.views.R;

/**
 * 微访谈登录页
 * 
 */
public class BlogLoginPage extends Activity implements View.OnClickListener {

	// 输入字段
	private EditText name;
	private EditText password;
	// 登录按钮
	private Button login;
	// 注册按钮
	private Button register;

	// 错误信息
	private Dialog errorDialog;
	// 等待提示框
	private ProgressDialog waitDialog;

	// 连接数据库
	private DBManager dbManager;

	// MyHandler
	private MyHandler myHandler = new MyHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		this.dbManager = new DBManager(this);

		this.name = (EditText) this.findViewById(R.id.login_name);
		this.password = (EditText) this.findViewById(R.id.login_password);
		this.login = (Button) this.findViewById(R.id.login_login);
		this.register = (Button) this.findViewById(R.id.login_register);
		this.login.setOnClickListener(this);
		this.register.setOnClickListener(this);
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
		if (v == this.register) {
			startActivity(new Intent(this, BlogRegisterPage.class));
		} else if (v == this.login) {
			// Surrounding spaces are trimmed, so a field holding only spaces counts as empty, and
			// on success the name and password are saved without them.
			final String nameString = this.name.getText().toString().trim();
			final String passwordString = this.password.getText().toString()
					.trim();
			// 用户名或密码为空
			if (nameString.equals("") || passwordString.equals("")) {
				showErrorDialog(R.string.dialog_error_message_login_null);
				return;
			}
			// The dialog is shown before the thread starts and is dismissed in MyHandler when the
			// result message arrives.
			waitDialog = ProgressDialog.show(this,
					getString(R.string.dialog_wait_title),
					getString(R.string.dialog_wait_message));
			// 多线程访问网络
			new Thread() {
				@Override
				public void run() {
					login(nameString, passwordString);
				}
			}.start();
		}
	}

	/**
	 * 登录，成功时保存默认用户并取得他的微访谈
	 */
	private void login(String nameString, String passwordString) {
		SaxManager saxManager = new SaxManager(70);
		String userId = saxManager.getBlogLogin(nameString, passwordString);
		String result = "success";
		// Null from getBlogLogin becomes "net", the string "fail" becomes "fail", and any other
		// string is taken as the user id; for example, a reply of 42 saves user 42 and yields
		// "success".
		if (userId == null) {
			result = "net";
		} else if (userId.equals("fail")) {
			result = "fail";
		} else {
			BlogLogin user = new BlogLogin();
			user.setId(userId);
			user.setName(nameString);
			user.setPassword(passwordString);
			dbManager.saveBlogDefaultUser(user);
			// These saves finish before the message is sent, so BlogMyPage, which reads the saved
			// index in onCreate, sees the new user's entries.
			dbManager.saveBlogIndex(saxManager.getBlogIndex(userId, 0, 20), 0);
			dbManager.saveBlogUpdate("updateIdMy");
		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("optionKey", result);
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	private void showErrorDialog(int message) {
		errorDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_error_tilte_longin)
				.setMessage(message).setPositiveButton(R.string.button_ok, null)
				.create();
		errorDialog.show();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first for every result, since each branch below either leaves the page or
			// shows a separate dialog.
			waitDialog.dismiss();
			String result = msg.getData().getString("optionKey");
			if (result.equals("success")) {
				// 进入我的主页
				startActivity(new Intent(BlogLoginPage.this, BlogMyPage.class));
				BlogLoginPage.this.finish();
			} else if (result.equals("fail")) {
				showErrorDialog(R.string.dialog_error_message_login_fail);
			} else {
				showErrorDialog(R.string.dialog_error_message_login_net);
			}
		}
	}
}
