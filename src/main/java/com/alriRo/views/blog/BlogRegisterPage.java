/*
 * Shows a sign-up form with name, password, confirmation and nickname fields and two buttons. Back
 * finishes the page, and the register button only shows a long toast that sends the user to the
 * website to register. MyHandler holds the code that sends the trimmed name, the password and the
 * formatted nickname through SaxManager and maps the reply code to an error or success dialog.
 * Three check methods test field lengths and the characters allowed in the name.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.alriRo.utils.SaxManager;
import com.alriRo.utils.blog.BlogStaticValues;
import com.alriRo.views.R;

public class BlogRegisterPage extends Activity implements
		View.OnClickListener {
	private TextView name;
	private TextView password;
	private TextView nickName;
	private TextView confirm;

	private Button login;
	private Button back;

	private Dialog errorDialog;

	private SaxManager saxManager;

	/**
	 * Reply code from the register call; handleMessage maps null or empty, "-1" or "1", "2" and
	 * "0" to separate dialogs.
	 */
	private String userId;

	public void onCreate(Bundle savedInstanceState) {
		// 初始化
		super.onCreate(savedInstanceState);

		// 设定页面文件
		this.setContentView(R.layout.register);

		this.name = (TextView) this.findViewById(R.id.register_name);
		this.password = (TextView) this.findViewById(R.id.register_password);
		this.confirm = (TextView) this.findViewById(R.id.register_confirm);
		this.nickName = (TextView) this.findViewById(R.id.register_nickname);
		this.login = (Button) this.findViewById(R.id.register_login);
		this.back = (Button) this.findViewById(R.id.register_back);

		this.login.setOnClickListener(this);
		this.back.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestory() {
		super.onDestroy();
		this.finish();
	}

	/**
	 * 确定返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key dismisses any open dialog and finishes the page, and the event is still
			// passed on to the superclass.
			if (this.errorDialog != null)
				this.errorDialog.dismiss();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		if (v == this.back) {
			finish();
		} else if (v == this.login) {
			
				// No fields are read and no request is made here; the button only shows the toast.
				Toast.makeText(BlogRegisterPage.this, "请到www.news-portal.example注册",
						Toast.LENGTH_LONG).show();		
		}
	}

	/**
	 * 检验姓名格式 1、是否由字母、数字组成 2、是否符合长度要求
	 * 
	 */
	private boolean checkName() {
		// The trimmed name must be 4 to 16 bytes long, and each byte must be an ASCII letter or
		// digit, so "user01" passes while "user_01" fails at the underscore.
		byte[] bName = this.name.getText().toString().trim().getBytes();
		if (bName.length < 4 || bName.length > 16)
			return false;
		for (int i = 0, size = bName.length; i < size; i++) {
			// 小写字母
			if (bName[i] >= 97 && bName[i] <= 122) {
				continue;
				// 大写字母
			} else if (bName[i] >= 65 && bName[i] <= 90) {
				continue;
				// 数字
			} else if (bName[i] >= 48 && bName[i] <= 57) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检验密码格式 1、是否符合长度要求
	 * 
	 */
	private boolean checkPassword() {
		// The trimmed password is accepted at 6 to 15 bytes, with no rule on its characters;
		// confirm is not compared here.
		byte[] bPassword = this.password.getText().toString().trim().getBytes();
		if (bPassword.length < 6 || bPassword.length > 15)
			return false;
		return true;
	}

	/**
	 * 检验昵称格式 1、是否符合长度要求
	 * 
	 */
	private boolean checkNickName() {
		// Length is counted in bytes of the default charset, so under UTF-8 a nickname of two
		// Chinese characters is 6 bytes and passes, one such character is 3 bytes and fails, and
		// four ASCII letters pass.
		byte[] bNickName = this.nickName.getText().toString().trim()
				.getBytes();
		if (bNickName.length < 4 || bNickName.length > 16)
			return false;
		return true;
	}

	/**
	 * Handles an "optionKey" of "login" by calling the register service on the thread of the
	 * handler's looper and then replacing errorDialog with the dialog that matches the reply.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 提交注册
			if (msg.getData().getString("optionKey") != null
					&& msg.getData().getString("optionKey").equals("login")) {

				saxManager = new SaxManager(717);
				// Only the nickname goes through formatURL; the name and password are sent
				// trimmed.
				userId = saxManager.getBlogRegister(
						BlogRegisterPage.this.name.getText().toString()
								.trim(),
						BlogRegisterPage.this.password.getText()
								.toString().trim(),
						BlogStaticValues.formatURL(BlogRegisterPage.this.nickName
								.getText().toString().trim()));

				// Every branch dismisses the current errorDialog before replacing it, so a dialog
				// must already exist when this message is handled.
				if (userId == null || userId.equals("")) {
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(
							BlogRegisterPage.this)
							.setTitle(R.string.dialog_error_tilte_register)
							.setMessage(
									R.string.dialog_error_message_register_null)
							.setPositiveButton(R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					errorDialog.show();
				} else if (userId.equals("-1") || userId.equals("1")) {
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(
							BlogRegisterPage.this)
							.setTitle(R.string.dialog_error_tilte_register)
							.setMessage(
									R.string.dialog_error_message_register_username)
							.setNegativeButton(R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					errorDialog.show();
				} else if (userId.equals("2")) {
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(
							BlogRegisterPage.this)
							.setTitle(R.string.dialog_error_tilte_register)
							.setMessage(
									R.string.dialog_error_message_register_nickname)
							.setNegativeButton(R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create();
					errorDialog.show();
				} else if (userId.equals("0")) {
					errorDialog.dismiss();
					errorDialog = new AlertDialog.Builder(
							BlogRegisterPage.this)
							.setTitle(R.string.dialog_success_tilte_register)
							.setMessage(
									R.string.dialog_error_message_register_success)
							.setNegativeButton(R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											BlogRegisterPage.this.finish();
										}
									}).create();
					errorDialog.show();
				}

			}
		}
	}
}
