/*
 * Shows one web news item. onCreate reads the channel and news ids from the launching intent and
 * looks the item up through DBManager. If a stored copy is found, the views are filled at once; if
 * not, a wait dialog is shown and the item is fetched on a worker thread. That thread reports back
 * through string-keyed messages to MyHandler, which on the main thread fills the views, closes the
 * wait dialog or shows the error dialog. Horizontal flings move to a neighbouring item of the same
 * channel, and back closes the database and finishes.
 */
package com.alriRo.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.WebNewsDetail;
import com.alriRo.utils.DBManager;
import com.alriRo.utils.StaticValues;

public class WebNewsDetailView extends Activity {
	/**
	 * Id of the item on screen; getNextNews replaces it after a swipe, and it is the anchor for
	 * the next neighbour lookup.
	 */
	private String newsId;
	private String channelId;
	private DBManager dbManager;
	private MyHandler myHandler = new MyHandler();
	/**
	 * Null until an item is found; written by the fetch thread and read on the main thread when
	 * MyHandler calls showNewsDetail.
	 */
	private WebNewsDetail detail;
	private TextView titleView;
	private TextView dateView;
	private TextView sourceView;
	private TextView contentView;
	private ImageView picView;
	/**
	 * Only created when showDetail starts a fetch, so it can be null and every use checks for
	 * that.
	 */
	private ProgressDialog waitlog;
	private String previousView;
	private Button goBackButton;
	private Dialog errorDialog;
	private ScrollView scrollView;
	private LinearLayout fliper;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_news_detail);
		try {
			dbManager=new DBManager(this);
			Intent intent = getIntent();
			previousView = intent.getStringExtra("previous");
			channelId=intent.getStringExtra("WEB_CHANNEL_ID");
			newsId=intent.getStringExtra("WEB_NEWS_ID");
			// A null result here is what makes showDetail fetch the item from the network instead
			// of showing it.
			detail=dbManager.getWebNewsDetail(newsId);
			// Must run before showDetail, because showNewsDetail writes to these views and
			// MyHandler may show errorDialog.
			initLayout();
			showDetail();
		} catch (Exception e) {
		}
	}

	 @Override
	    protected void onResume(){
	        super.onResume();
	        // Analytics session calls are paired: onResume here, onPause below.
	        MobclickAgent.onResume(this);
	    }
	    @Override
	    protected void onPause(){
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }

	private void initLayout() {
		titleView=(TextView)findViewById(R.id.web_news_detail_title);
		dateView=(TextView)findViewById(R.id.web_news_detail_date);
		sourceView=(TextView)findViewById(R.id.web_news_detail_source);
		picView=(ImageView)findViewById(R.id.web_news_detail_pic);
		contentView=(TextView)findViewById(R.id.web_news_detail_content);
		goBackButton=(Button)findViewById(R.id.web_news_detail_goback);
		goBackButton.setOnClickListener(new ButtonClickListener());
		scrollView=(ScrollView)findViewById(R.id.ScrollView);
		fliper=(LinearLayout)findViewById(R.id.fliper);
		createErrorDialog();
		// Fed from dispatchTouchEvent, so flings are seen even when they start over the
		// ScrollView.
		mGestureDetector = new GestureDetector(new MyGuestureListener());
	}
	
	private void createErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_error_tilte);
		builder.setMessage(R.string.dialog_error_message);
		builder.setNegativeButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		// Built once here and reused; MyHandler shows it for network errors.
		errorDialog = builder.create();
	}
	private  void showDetail(){
		if(detail==null){
			waitlog = ProgressDialog.show(
					this,
					this.getString(R.string.dialog_wait_title
							),
					this.getString(R.string.dialog_wait_message
							));
			// Returns true for every key, so the wait dialog consumes all keys; back also closes
			// the database and finishes the activity.
			waitlog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						waitlog.dismiss();
						dbManager.close();
						finish();
					}
					return true;
				}
			});
			// The fetch does network work, so it runs off the main thread and reports only through
			// myHandler.
			Thread loadNewsThread=new Thread(){
				public void run(){
					loadNewsDetailFromURL();
				}
			};
			loadNewsThread.start();
		}else{
			showNewsDetail();
		}
		
	}
	/**
	 * Runs on the worker thread, so it never touches views and reports through myHandler.
	 * myHandler is created with the activity on the main thread, so its messages are handled
	 * there. No network sends DISMISS with ERROR_NETWORK, which shows the error dialog. A null
	 * fetch or a failure sends a bare DISMISS, so no dialog appears. Success sends LOAD_NEWS_DETAIL.
	 */
	private void loadNewsDetailFromURL(){
		try {
			if (!StaticValues.testConntect(this)) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("KEY", "DISMISS");
				b.putString("OPTION_CHOICE", "ERROR_NETWORK");
				msg.setData(b);
				myHandler.sendMessage(msg);
			}else{
				// Assigns the shared field from the worker thread; the main thread reads it after
				// LOAD_NEWS_DETAIL arrives.
				detail=StaticValues.getWebNewsDetail(channelId, newsId);
				if(detail==null){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("KEY", "DISMISS");
					msg.setData(b);
					myHandler.sendMessage(msg);
					
				}else{
					// The item is stored before LOAD_NEWS_DETAIL is sent.
					dbManager.saveWebNewsDetail(detail);
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("KEY", "LOAD_NEWS_DETAIL");
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("KEY", "DISMISS");
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}
	private void showNewsDetail(){
		
		titleView.setText(detail.getDetailTitle());
		dateView.setText(detail.getDetailDate());
		sourceView.setText(detail.getDetailSource());
		contentView.setText(detail.getDetailContent());
		// An empty picture string means no picture; for example "" hides picView, while any other
		// value starts loadPic.
		if(!detail.getDetailPic().equals("")){
			picView.setVisibility(View.VISIBLE);
			loadPic();
		}else{
			// Clears the previous item's image, so a swipe to an item without a picture does not
			// keep the old bitmap.
			picView.setImageDrawable(null);
			picView.setVisibility(View.GONE);
		}
		// waitlog stays set after the first fetch, so later calls may dismiss a dialog that is
		// already closed.
		if(waitlog!=null){
			waitlog.dismiss();
		}
	}
	private void loadPic() {
		// Captured so the thread loads this item's picture and can later tell whether the screen
		// still shows it.
		final WebNewsDetail shown = detail;
		new Thread() {
			public void run() {
				try {
					// 看看本地DB里有没有
					byte[] data = dbManager.getImageData(shown.getDetailPic(),
							"", "webnews_image");
					if (data == null) {
						// 从服务器获取
						data = StaticValues.getImageBytes(shown.getDetailPic());
						if (data != null) {
							// 保存到本地
							dbManager.updateImage(data, shown.getDetailPic(), "", "webnews_image");
						}
					}
					final Bitmap bitmap=StaticValues.getImage(data);
					// set on the main thread, unless a swipe has shown another item since
					runOnUiThread(new Runnable() {
						public void run() {
							if (shown == detail) {
								picView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
				}
			}
		}.start();
	}
	private class ButtonClickListener implements android.view.View.OnClickListener {

		public void onClick(View v) {
			if(v==goBackButton){
				dbManager.close();
				finish();
			}
		}
		
	}
	/**
	 * Back closes the database and finishes, then the key still goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
            if( keyCode == KeyEvent.KEYCODE_BACK ) {
            	dbManager.close();
            	finish();
            }

        return super.onKeyDown(keyCode, event);
	}
	 /**
	  * Dispatches on the KEY string. A KEY of ERROR_NETWORK shows the error dialog without
	  * dismissing the wait dialog, unlike DISMISS with OPTION_CHOICE ERROR_NETWORK.
	  */
	 class MyHandler extends Handler {
			public MyHandler() {
			}

			public MyHandler(Looper L) {
				super(L);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.getData().getString("KEY") != null
						&& msg.getData().getString("KEY")
								.equals("LOAD_NEWS_DETAIL")) {
					showNewsDetail();
				}
				if (msg.getData().getString("KEY") != null
						&& msg.getData().getString("KEY")
								.equals("DISMISS")) {
					if (waitlog != null) {
						waitlog.dismiss();
					}
					if (msg.getData().getString("OPTION_CHOICE") != null
							&& msg.getData().getString("OPTION_CHOICE")
									.equals("ERROR_NETWORK")) {
						errorDialog.show();
					}
				}
				if (msg.getData().getString("KEY") != null
						&& msg.getData().getString("KEY")
								.equals("ERROR_NETWORK")) {
					errorDialog.show();
				}
				
			}
		}
	 @Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// The detector sees each touch first, but the event is always passed on, so scrolling
			// and the button keep working.
			mGestureDetector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}
	 private class MyGuestureListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean result = false;
				// swipe left shows the next news, swipe right the previous one
				if (e1.getX() - e2.getX() > 120.0F
						&& Math.abs(velocityX) > 0.0F) {
					getNextNews(1);
					result=true;
				} else if (e2.getX() - e1.getX() > 120.0F
						&& Math.abs(velocityX) > 0.0F) {
					getNextNews(0);
					result=true;
				}
				
				return result;
			}

		}
	/**
	 * next is 1 or 0 as chosen by the fling listener. If no neighbour id is found, a centred toast
	 * is shown and the current item stays.
	 */
	private void getNextNews(int next) {
		String id=dbManager.getWebNewsDetailIdNearBy(newsId,channelId, next);
		if(id!=null){
			detail=dbManager.getWebNewsDetail(id);
			// newsId is updated before showDetail, so a fetch for an item not stored locally uses
			// the new id.
			newsId=id;
			// Fade-out and fade-in are started back to back on the same layout around the content
			// change.
			fliper.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeout));
			showDetail();
			fliper.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadein));
		}else{
			Toast toast = Toast.makeText(this, getText(R.string.web_news_nomore_text), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
