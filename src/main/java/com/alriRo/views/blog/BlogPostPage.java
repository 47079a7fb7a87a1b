/*
 * Lets a logged-in user write a text post, optionally attach a camera photo or a gallery image,
 * and send it; the page also carries the same navigation bar as the other blog pages. The send
 * button checks the text, shows a wait dialog and posts a delayed "post" message to MyHandler. The
 * handler loads the stored default user's credentials once, runs the network call on a worker
 * thread and handles the reply that the thread sends back. After a successful post and the user's
 * OK, the first page of the index is reloaded into the local database before the page switches to
 * BlogMyPage. Navigation methods that finish this page close the DBManager first.
 */
package com.alriRo.views.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogArticle;
import com.alriRo.items.BlogLogin;
import com.alriRo.utils.DBManager;
import com.alriRo.utils.SaxManager;
import com.alriRo.utils.StaticValues;
import com.alriRo.utils.blog.BlogStaticValues;
import com.alriRo.views.R;

import java.io.InputStream;
import java.util.List;

/**
 * 微访谈发表页
 * 
 */
public class BlogPostPage extends Activity {

	// 主页按钮
	private Button buttonIndex;
	// 直播按钮
	private Button buttonLive;
	// 搜索按钮
	private Button buttonSearch;
	// 注销按钮
	private Button buttonLogout;
	// 个人中心按钮
	private Button buttonMe;
	// 发送按钮
	private Button buttonDoPost;
	// 照相机按钮
	private Button buttonStartCamera;
	// 从相册中选取图片按钮
	private Button buttonStartAlbum;
	// 清除图片按钮
	private Button buttonClearImage;
	// 显示图片
	private ImageView ImageForPost;

	// 输入字段
	private EditText content;
	private TextView title;

	/**
	 * Credentials of the stored default user, filled lazily by MyHandler on its first message and
	 * then sent with every post.
	 */
	private String userName;
	private String password;
	// 发送的信息，和图片
	private String message;
	/**
	 * Image attached to the post, either the camera thumbnail or the decoded gallery image; it is
	 * sent only while needToSendImage is true.
	 */
	private Bitmap photoCaptured;
	
	/**
	 * Server reply to the last post. The string "fail" or null marks failure; any other value is
	 * kept and later passed to the detail page as contentId.
	 */
	private String result;

	/**
	 * Stays null until MyHandler first runs; a non-null value also means userName and password are
	 * loaded. It is used for the index refresh.
	 */
	private String myId;

	// MyHandler
	private MyHandler myHandler = new MyHandler();

	// 错误信息
	private Dialog errorDialog;
	// 等待提示框
	private Dialog waitDialog;

	// 连接数据库
	private DBManager dbManager;

	// 用户是否输入了图片
	private boolean needToSendImage = false;

	// SaxManager
	private SaxManager saxManager;

	/**
	 * 初始化页面
	 */
	private void initPage() {
		// 初始化页面内容
		this.buttonIndex = (Button) this.findViewById(R.id.post_top_index);
		this.buttonLive = (Button) this.findViewById(R.id.post_top_live);
		this.buttonSearch = (Button) this.findViewById(R.id.post_top_search);
		this.buttonLogout = (Button) this.findViewById(R.id.post_top_logout);
		this.buttonMe = (Button) this.findViewById(R.id.post_top_me);
		this.buttonDoPost = (Button) this.findViewById(R.id.post_post);
		this.buttonStartCamera = (Button) this.findViewById(R.id.post_camera);
		this.buttonStartAlbum = (Button) this.findViewById(R.id.post_album);
		this.buttonClearImage = (Button) this
				.findViewById(R.id.post_clear_image);
		this.ImageForPost = (ImageView) this.findViewById(R.id.post_image);
		this.content = (EditText) this.findViewById(R.id.post_edit);
		this.title = (TextView) this.findViewById(R.id.post_type);

		// 按钮行为（主页，直播，搜索，注销，我的，发送）
		this.buttonIndex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showIndexPage();
			}
		});
		this.buttonLive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLivePage();
			}
		});
		this.buttonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSearchPage();
			}
		});

		// 退出登陆
		this.buttonLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The logout confirmation is kept in errorDialog, so a back press dismisses it as
				// well.
				errorDialog = new AlertDialog.Builder(BlogPostPage.this)
						.setTitle(R.string.dialog_logout_title)
						.setMessage(R.string.dialog_logout_message)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										logout();
									}
								})
						.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				errorDialog.show();
			}
		});
		// Default User Page
		this.buttonMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDefaultUserPage();
			}
		});
		this.buttonDoPost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				message = content.getText().toString();
				// Text that is empty or only whitespace is rejected before any network work
				// starts.
				if (message == null || message.trim().equals("")) {

					errorDialog = new AlertDialog.Builder(
							BlogPostPage.this)
							.setTitle(
									R.string.dialog_error_tilte_post_no_content)
							.setMessage(
									R.string.dialog_error_message_post_no_content)
							.setNegativeButton(
									R.string.button_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											errorDialog.dismiss();
										}
									}).create();
					errorDialog.show();
				} else {
					// The wait dialog is stored in errorDialog so that the "posted" branch can
					// dismiss it once the reply arrives.
					message = BlogStaticValues.formatURL(message);

					errorDialog = new AlertDialog.Builder(BlogPostPage.this)
							.setTitle(R.string.dialog_wait_title_wait)
							.setMessage(R.string.dialog_wait_message_wait)
							.create();
					errorDialog.show();

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("optionKey", "post");
					msg.setData(bundle);
					// The handler starts the post call on its own thread. The one-second delay
					// lets the wait dialog appear first.
					myHandler.sendMessageDelayed(msg, 1000);

				}
			}
		});
		// 使用外部事件开放摄象头
		this.buttonStartCamera.setOnClickListener(this.startCamera);
		// 清除图像
		this.buttonClearImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the preview and the flag are cleared; photoCaptured keeps the old bitmap
				// until a new image replaces it.
				ImageForPost.setImageBitmap(null);
				needToSendImage = false;
			}
		});
		// 开放相册
		this.buttonStartAlbum.setOnClickListener(this.startAlbum);

		// 初始化输入框和标题
		this.content.setText("");
		this.title.setText(R.string.text_post_title);
	}

	/**
	 * 进入主页
	 */
	public void showIndexPage() {
		// Each of these navigation methods starts the target page, closes the database and
		// finishes this one, so the post page does not stay on the back stack.
		Intent intent = new Intent(this, BlogMyPage.class);
		startActivity(intent);
		this.dbManager.close();
		BlogPostPage.this.finish();
	}

	/**
	 * 访谈预告页
	 */
	public void showLivePage() {
		Intent intent = new Intent(this, BlogLivePage.class);
		startActivity(intent);
		this.dbManager.close();
		BlogPostPage.this.finish();
	}

	/**
	 * 发表页
	 */
	public void showPostPage() {
		Intent intent = new Intent(this, BlogPostPage.class);
		startActivity(intent);
		this.dbManager.close();
		BlogPostPage.this.finish();
	}

	/**
	 * 确定返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 处理返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key dismisses any open dialog and closes the database before finishing; the
			// event is still passed on to the superclass.
			if (this.errorDialog != null)
				this.errorDialog.dismiss();
			this.dbManager.close();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 进入搜索页
	 */
	public void showSearchPage() {
		Intent intent = new Intent(this, BlogSearchPage.class);
		startActivity(intent);
		this.dbManager.close();
		BlogPostPage.this.finish();
	}

	/**
	 * Opens the detail page for the post just created, passing the server reply in result as
	 * contentId; this page stays open.
	 */
	public void showCommentPage() {
		// 利用intent传值显示出页面
		Intent intent = new Intent(BlogPostPage.this,
				BlogDetailPage.class);
		intent.putExtra("contentId", this.result);
		startActivity(intent);
	}

	/**
	 * 切换到默认用户的微访谈空间
	 */
	private void showDefaultUserPage() {
		Intent intent = new Intent(BlogPostPage.this,
				BlogUserPage.class);
		intent.putExtra("contentId","defaultUser");
		startActivity(intent);
	}

	/**
	 * 退出登陆
	 */
	private void logout() {
		// Deleting the stored default user ends the session; any exception is swallowed, and the
		// user then stays on this page.
		try {
			this.dbManager.deleteBlogDefaultUser();
			Intent intent = new Intent(this, BlogLoginPage.class);
			startActivity(intent);
			this.dbManager.close();
			this.finish();
		} catch (Exception e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 初始化
		super.onCreate(savedInstanceState);
		// 设定页面文件
		this.setContentView(R.layout.post);

		// 初始化数据
		try {
			// Any exception from opening the database or wiring the views is ignored here.
			this.dbManager = new DBManager(this);
			this.initPage();
		} catch (Exception e) {
		}
	}

	protected void onResume() {
		super.onResume();
		// Lifecycle events are forwarded to MobclickAgent in onResume and onPause.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onDestroy() {
		super.onDestroy();
		this.dbManager.close();
		this.finish();
	}

	/**
	 * 重置页面
	 */
	private void reset() {
		// Called only after a successful post, so a failed post keeps the draft; the attached
		// image and needToSendImage are left unchanged.
		this.content.setText("");
		this.message = null;
	}

	View.OnClickListener startCamera = new View.OnClickListener() {
		public void onClick(View v) {
			// Without an output URI the camera app returns only a small bitmap in the "data"
			// extra, which onActivityResult reads under START_CAMERA.
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, StaticValues.START_CAMERA);
		}
	};

	View.OnClickListener startAlbum = new View.OnClickListener() {
		public void onClick(View v) {
			// Asks any app that can open an image to return one; the result arrives under
			// START_ALBUM, with its URI in data.getData().
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, StaticValues.START_ALBUM);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 照相机
		if (requestCode == StaticValues.START_CAMERA && resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			try {
				// A missing extra or a value that is not a bitmap throws here, and a short toast
				// is shown instead.
				this.photoCaptured = (Bitmap) extras.get("data");
				this.ImageForPost.setImageBitmap(this.photoCaptured);
				this.needToSendImage = true;
			} catch (Exception e) {
				Toast.makeText(this, R.string.dialog_error_message2,
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == StaticValues.START_ALBUM && resultCode == Activity.RESULT_OK) {
			// 相册
			try {
				ContentResolver cr = this.getContentResolver();
				// The bounds are read first, and the picture is decoded scaled down so that its
				// longer side is under 1600 pixels.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream imgIS = cr.openInputStream(data.getData());
				BitmapFactory.decodeStream(imgIS, null, options);
				imgIS.close();
				// For a 3000x2000 image, 3000/800 gives 3, which BitmapFactory rounds down to the
				// power of two 2, so the result is 1500x1000. Images under 800 pixels give 0,
				// which is treated as 1, so they load at full size.
				options.inSampleSize = Math.max(options.outWidth,
						options.outHeight) / 800;
				options.inJustDecodeBounds = false;
				// The stream is opened again because the bounds pass has already read the first
				// one.
				imgIS = cr.openInputStream(data.getData());
				this.photoCaptured = BitmapFactory.decodeStream(imgIS, null, options);
				imgIS.close();
				this.ImageForPost.setImageBitmap(photoCaptured);
				this.needToSendImage = true;
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The handler is created with the activity on the main thread, so it runs there and can show
	 * dialogs, while the work in handleMessage is handed to worker threads.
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
			try {
				// If no default user is stored, me is null and the exception reaches the outer
				// catch, which shows the post error dialog.
				if (myId == null) {
					BlogLogin me = dbManager.getBlogDefaultUser();
					myId = me.getId();
					userName = me.getName();
					password = me.getPassword();
				}
				// Messages are routed by the "optionKey" string: "post" sends the text and
				// "refresh" reloads the index, each on a thread that answers with "posted" or
				// "refreshed".
				if (msg.getData().getString("optionKey") != null
						&& msg.getData().getString("optionKey").equals("post")) {
					// 网络访问不在主线程上进行，结果由 "posted" 交回本 handler
					new Thread() {
						public void run() {
							try {
								// The image upload is chosen only while the flag is set, so after
								// the preview has been cleared only the text is sent.
								if (needToSendImage) {
									saxManager = new SaxManager(79);
									result = saxManager.postBlogBlogWithImage(
											BlogPostPage.this.message,
											BlogPostPage.this.userName,
											BlogPostPage.this.password, photoCaptured);
								} else {
									saxManager = new SaxManager(79);
									result = saxManager.postBlogBlog(
											BlogPostPage.this.message,
											BlogPostPage.this.userName,
											BlogPostPage.this.password);
								}
							} catch (Exception e) {
								// Any exception becomes a null result, which the "posted" branch
								// treats as failure.
								result = null;
							}
							sendOption("posted");
						}
					}.start();
				}
				if (msg.getData().getString("optionKey") != null
						&& msg.getData().getString("optionKey").equals("posted")) {
					if (errorDialog != null)
						errorDialog.dismiss();

					// 失败
					if (result == null || result.equals("fail")) {
						errorDialog = new AlertDialog.Builder(
								BlogPostPage.this)
								.setTitle(R.string.dialog_error_tilte_post)
								.setMessage(
										R.string.dialog_error_message_post_blog)
								.setPositiveButton(
										R.string.button_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						errorDialog.show();
					} else {
						reset();
						if (errorDialog != null)
							errorDialog.dismiss();

						errorDialog = new AlertDialog.Builder(
								BlogPostPage.this)
								.setTitle(
										R.string.dialog_success_tilte_post)
								.setMessage(
										R.string.dialog_success_message_post_blog)
								.setPositiveButton(
										R.string.button_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The refresh starts only when the user taps OK on
												// the success dialog.
												waitDialog = new AlertDialog.Builder(
														BlogPostPage.this)
														.setTitle(
																R.string.dialog_wait_title_wait)
														.setMessage(
																R.string.dialog_wait_message_wait)
														.create();
												waitDialog.show();

												Message refreshMessage = new Message();
												Bundle bundle = new Bundle();
												bundle.putString("optionKey",
														"refresh");
												refreshMessage.setData(bundle);
												myHandler.sendMessageDelayed(
														refreshMessage, 1000);
											}
										}).create();
						errorDialog.show();
					}
				}
				if (msg.getData().getString("optionKey") != null
						&& msg.getData().getString("optionKey")
								.equals("refresh")) {

					new Thread() {
						public void run() {
							try {
								// Reloads the first 20 index entries for myId and stores them from
								// position 0. Errors are ignored, so "refreshed" is always sent
								// and the user still reaches the index.
								saxManager = new SaxManager(74);
								List<BlogArticle> articles = saxManager.getBlogIndex(
										myId, 0, 20);
								dbManager.saveBlogIndex(articles, 0);
							} catch (Exception e) {
							}
							sendOption("refreshed");
						}
					}.start();
				}
				if (msg.getData().getString("optionKey") != null
						&& msg.getData().getString("optionKey")
								.equals("refreshed")) {
					showIndexPage();
					if (waitDialog != null)
						waitDialog.dismiss();
				}
			} catch (Exception e) {
				// 出错时关闭等待框并提示发送失败
				if (errorDialog != null)
					errorDialog.dismiss();
				if (waitDialog != null)
					waitDialog.dismiss();
				// No new dialog is shown once the activity is finishing.
				if (!isFinishing()) {
					errorDialog = new AlertDialog.Builder(BlogPostPage.this)
							.setTitle(R.string.dialog_error_tilte_post)
							.setMessage(R.string.dialog_error_message_post_blog)
							.setPositiveButton(R.string.button_ok, null).create();
					errorDialog.show();
				}
			}
		}

		// 把 optionKey 交给本 handler
		private void sendOption(String optionKey) {
			// Sent with no delay; the message is queued on this handler's main-thread looper, so
			// worker threads use it to hand results back.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("optionKey", optionKey);
			msg.setData(bundle);
			sendMessage(msg);
		}
	}
}
