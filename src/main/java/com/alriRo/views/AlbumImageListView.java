/*
 * Shows an album as a grid of thumbnails from a local database cache, with buttons that lead to
 * news, a blog and a WAP page. On create, the cached list is read. A worker thread then compares
 * the server's update time with the stored one, and downloads and saves a fresh list when the
 * times differ or the cache is empty. Worker threads report back by posting Bundles keyed by KEY,
 * OPTION_CHOICE, SHOW or optionKey to MyHandler, which builds the grid, shows dialogs or opens
 * other pages. Once the grid is built, LoadImage fetches the missing bitmaps one row at a time
 * while flag is true, patches the matching grid entry and stores the bytes.
 */
package com.alriRo.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.AlbumImage;
import com.alriRo.items.BlogArticle;
import com.alriRo.items.BlogLogin;
import com.alriRo.utils.DBManager;
import com.alriRo.utils.SaxManager;
import com.alriRo.utils.StaticValues;
import com.alriRo.views.blog.BlogLoginPage;
import com.alriRo.views.blog.BlogMyPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片列表相关操作
 */
public class AlbumImageListView extends Activity implements View.OnClickListener {

    /**
     * Bottom navigation buttons. onClick handles item1 (news list), item3 (blog) and item4 (WAP
     * page); it has no branch for item2, so a click on item2 has no effect here.
     */
    private Button item1;
    private Button item2;
    private Button item3;
    private Button item4;
    private GridView gridView;
    /**
     * Shown by the handler for an album load with no network, that is ERROR_NETWORK without SHOW.
     */
    private Dialog errorDialog;
    /**
     * Same title as errorDialog but a different message. Shown when the download yields nothing or
     * throws, or when the database holds no images.
     */
    private Dialog errorDialog2;
    /**
     * Holds the stored update time. isTimeOut replaces it with the server time when they differ,
     * and loadAlbumImageListFromURL writes it back only after a non-empty list is saved.
     */
    private String localTime;
    private ProgressDialog waitlog;
    /**
     * Shared by the list, update-time and blog requests, each of which builds a new instance with
     * its own argument, often on a worker thread.
     */
    private SaxManager saxManager;
    private SimpleAdapter listItemAdapter;
    private PopupWindow imageWindow;
    /**
     * One map per entry of imageList, in the same order. LoadImage and the LOAD_IMAGE handler
     * branch both rely on row i matching imageList index i.
     */
    private ArrayList<HashMap<String, Object>> listItems;
    private List<AlbumImage> imageList;
    private DBManager dbManager;
    /**
     * Created during construction on the main thread, so its messages are handled on the UI
     * thread.
     */
    private MyHandler myHandler = new MyHandler();
    private LoadImage loadImage;
    /**
     * Volatile because LoadImage reads it on its own thread while the UI thread sets it, true when
     * the grid is built and false when the user leaves.
     */
    private volatile boolean flag = false;
    /**
     * Written by loadBlogPage on one worker thread and read later by showMyPage on another.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_image_list);
        try {
            // The cached list is read before loadAlbumImageList, whose worker thread uses it to
            // decide whether a download is needed. initLayout must run first because it creates
            // waitlog, which loadAlbumImageList shows at once. Any exception here is caught, so
            // the activity stays open with whatever was set up.
            dbManager = new DBManager(this);
            imageList = dbManager.getAlbumImages();
            initLayout();
            loadAlbumImageList();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume to the analytics agent, paired with the pause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 页面布局
     */
    private void initLayout() {
        this.gridView = (GridView) this.findViewById(R.id.album_image_list_gridview);
        gridView.setOnItemClickListener(new GallerySelectClickListener());
        item1 = (Button) this.findViewById(R.id.web_news_view_a);
        item2 = (Button) this.findViewById(R.id.album_image_view_a);
        item3 = (Button) this.findViewById(R.id.microblog_a);
        item4 = (Button) this.findViewById(R.id.people_view_a);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        this.createWaitDialog();
        this.createErrorDialog();
        // Built once but started only from showAlbumImageList, after listItems and the adapter
        // exist for it to update.
        loadImage = new LoadImage();/*创建加载内容图片的线程*/
    }

    /**
     * 创建等待对话框
     */
    private void createWaitDialog() {
        this.waitlog = new ProgressDialog(this);
        this.waitlog.setTitle(this.getString(R.string.dialog_wait_title));
        this.waitlog.setMessage(this.getString(R.string.dialog_wait_message));
        // Returning true consumes every key. Back only closes this dialog and never reaches
        // onKeyDown's exit dialog, and other keys are ignored while it is shown.
        this.waitlog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    waitlog.dismiss();
                }
                return true;
            }

        });
    }

    /**
     * 创建错误对话框
     */
    private void createErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumImageListView.this);
        builder.setTitle(R.string.dialog_error_tilte);
        builder.setMessage(R.string.dialog_error_message);
        builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        this.errorDialog = builder.create();

        AlertDialog.Builder builder2 = new AlertDialog.Builder(AlbumImageListView.this);
        builder2.setTitle(R.string.dialog_error_tilte);
        builder2.setMessage(R.string.dialog_error_message2);
        builder2.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        this.errorDialog2 = builder2.create();
    }

    /**
     * 从服务器获取图片数据并写入数据库
     */
    private void loadAlbumImageListFromURL() {
        try {
            // With no connection, the wait dialog is closed and errorDialog is shown. imageList
            // and the database are left as they were.
            if (!StaticValues.testConntect(this)) {

                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("KEY", "DISMISS");
                b.putString("OPTION_CHOICE", "ERROR_NETWORK");
                msg.setData(b);
                myHandler.sendMessage(msg);
            } else {
                saxManager = new SaxManager(4);/*传递分类参数获取图片数据*/
                // The result replaces imageList even when it is null or empty, and the empty case
                // ends in errorDialog2.
                imageList = saxManager.getAlbumImageLists();
                if (imageList != null && imageList.size() != 0) {
                    // The list is saved before the update time is written, so the stored time only
                    // moves forward together with its data. The handler then reads the list back
                    // from the database instead of using this in-memory copy.
                    this.dbManager.saveAlbumImages(imageList, 0);/*保存*/
                    this.dbManager.setUpdateTime("album_image_update", localTime);/*更新时间*/
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("KEY", "LOAD_ALBUM_IMAGE_LIST");
                    msg.setData(b);
                    myHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("KEY", "DISMISS");
                    b.putString("OPTION_CHOICE", "ERROR");
                    msg.setData(b);
                    myHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // Any network or database exception ends in the same ERROR message as an empty
            // download.
            sendKey("DISMISS", "ERROR");
        }
    }

    /**
     * Posts a Bundle with KEY and OPTION_CHOICE. A null option stays null, and the handler's null
     * checks skip it.
     */
    private void sendKey(String key, String option) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("KEY", key);
        b.putString("OPTION_CHOICE", option);
        msg.setData(b);
        myHandler.sendMessage(msg);
    }

    /**
     * 加载图片列表
     */
    private void loadAlbumImageList() {

        // isTimeOut() runs first on every call, on the worker thread, so the update time is checked
        // even when a cached list exists. An empty or null list triggers a download whatever the
        // time check says.
        this.waitlog.show();
        new Thread() {

            @Override
            public void run() {
                // Example: 12 cached images and an unchanged server time show the cache without a
                // download. If the server time changed, the list is downloaded. With no network,
                // isTimeOut posts ERROR_NETWORK and returns false, so a non-empty cache is still
                // shown after the error dialog, while an empty cache also makes
                // loadAlbumImageListFromURL post a second ERROR_NETWORK.
                if (isTimeOut() || imageList == null || imageList.size() == 0) {
                    loadAlbumImageListFromURL();
                } else {
                    sendKey("LOAD_ALBUM_IMAGE_LIST", null);//展示
                }
            }
        }.start();

    }

    /**
     * 检测服务器上的更新时间是否发生变化
     *
     * @return 是否需要重新加载
     */
    private boolean isTimeOut() {
        // Stays false unless a differing server time is read. A null server time throws at equals
        // and is caught, so it counts as unchanged.
        boolean isTimeOut = false;
        try {
            if (!StaticValues.testConntect(this)) {
                sendKey("DISMISS", "ERROR_NETWORK");
            } else {
                localTime = this.dbManager.getSystemValue("album_image_update");
                saxManager = new SaxManager(8);
                String updateTime = saxManager.getAlbumListsUpdateTime();/*获取更新时间*/
                // A localTime that was never stored (null) and any non-null server time count as
                // changed.
                if (!(updateTime.equals(localTime))) {/*时间发生变化*/
                    // The new server time is stored only with the list it belongs to, so a failed
                    // download is tried again on the next call.
                    localTime = updateTime;
                    isTimeOut = true;
                }
            }
        } catch (Exception e) {
        }
        return isTimeOut;
    }

    /**
     * 添加图片缩略图
     */
    private void showAlbumImageList() {
        try {
            // Both the cached path and the download path display rows read from the database,
            // including bitmaps that updateImage saved earlier.
            this.imageList = this.dbManager.getAlbumImages();
            if (imageList != null && imageList.size() != 0) {
                this.listItems = new ArrayList<HashMap<String, Object>>();
                int len = imageList.size();
                for (int i = 0; i < len; i++) {
                    AlbumImage albumImageList = imageList.get(i);
                    HashMap<String, Object> mapItem = new HashMap<String, Object>();
                    // If the value put here is null, MyViewBinder clears the ImageView until
                    // LoadImage posts a bitmap for this row.
                    mapItem.put("album_image_item_image", StaticValues.getImage(albumImageList.getImageData()));//封面图片
                    mapItem.put("album_image_item_txt", albumImageList.getImageTxt());//标题
                    this.listItems.add(mapItem);
                }
                this.listItemAdapter = new SimpleAdapter(this, listItems, R.layout.album_image_list_item, StaticValues.ALBUM_IMAGE_LIST_ITEM_KEYS, StaticValues.ALBUM_IMAGE_LIST_ITEM_VALUES);
                this.listItemAdapter.setViewBinder(new MyViewBinder());
                gridView.setAdapter(listItemAdapter);
                // flag must be true before the thread starts, or its first check would end the
                // loop at once.
                flag = true;
                loadImage.start();/*加载线程开始*/
                this.waitlog.dismiss();
            } else {
                this.waitlog.dismiss();
                // Reached when the database returns no rows, for example after a download that
                // saved nothing.
                this.errorDialog2.show();
            }
        } catch (Exception e) {
        }
    }

    class MyViewBinder implements SimpleAdapter.ViewBinder {/*特定输出*/

        /**
         * Binds only ImageViews, setting a Bitmap or clearing on null. For any other pair it
         * returns false, so SimpleAdapter falls back to its default binding, such as setting the
         * title text.
         */
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            boolean isBind = false;
            if ((view instanceof ImageView) & (data instanceof Bitmap)) {/*图片特定处理*/
                ImageView iv = (ImageView) view;
                Bitmap bmp = (Bitmap) data;
                iv.setImageBitmap(bmp);
                isBind = true;
            } else if ((data == null) & (view instanceof ImageView)) {
                ((ImageView) view).setImageBitmap(null);
                isBind = true;
            }
            return isBind;
        }

    }

    /**
     * 显示大图片
     */
    private void showBigImage(Bitmap image) {
        // Inflates image_box into a popup centred over the grid, and tapping the image closes it.
        // The listener reads the imageWindow field, so it closes the most recently created popup.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);/*窗口具体操作*/
        View popView = layoutInflater.inflate(R.layout.image_box, null, true);
        ImageView largeImg = (ImageView) popView.findViewById(R.id.image_box_image);
        largeImg.setImageBitmap(image);/*填充数据*/
        largeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageWindow.dismiss();
            }
        });
        // The final true makes the popup focusable, so it receives touches and keys before the
        // activity.
        imageWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        imageWindow.showAtLocation((View) this.findViewById(R.id.album_image_list_gridview), Gravity.CENTER, 0, 0);

    }

    /**
     * 当用户按下退出键后
     *
     * @param keyCode 键码
     * @param event   KeyEvent
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens the exit dialog instead of finishing directly. Every other
        // key goes to the default handling.
        boolean reValue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showExitDialog();
        } else {
            reValue = super.onKeyDown(keyCode, event);
        }
        return reValue;
    }

    /**
     * 退出对话框
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumImageListView.this);
        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Clearing flag makes LoadImage stop at its next row check before the database is
                // closed and the activity finishes.
                flag = false;
                dbManager.close();
                AlbumImageListView.this.finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * 点击事件处理
     */
    public void onClick(View v) {
        // item1 clears flag, closes the database and finishes this page, like the exit dialog,
        // then opens the news list with its channel extras.
        if (v == this.item1) {
            flag = false;
            dbManager.close();
            AlbumImageListView.this.finish();
            Intent intent = new Intent(this, WebNewsListView.class);

            intent.putExtra("previous", "welcome");

            intent.putExtra("WEB_CHANNEL_ID", "3_1");
            this.startActivity(intent);
        }
        if (v == this.item3) {
            // A stored default blog user is logged in on a worker thread behind a wait dialog.
            // With no stored user, the login page opens directly.
            BlogLogin blogLogin = this.dbManager.getBlogDefaultUser();
            if (blogLogin != null) {
                // Replaces the waitlog field with a new, already shown dialog. Later dismiss
                // calls, from the handler and from showMyPage, close whichever dialog the field
                // holds at that moment.
                this.waitlog = ProgressDialog.show(this, this.getString(R.string.dialog_wait_title), this.getString(R.string.dialog_wait_message));
                this.waitlog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            waitlog.dismiss();
                        }
                        return true;
                    }

                });
                final String nameString = blogLogin.getName();
                final String passwordString = blogLogin.getPassword();
                new Thread() {

                    @Override
                    public void run() {
                        loadBlogPage(nameString, passwordString);// 多线程访问网络处理

                    }
                }.start();
            } else {
                this.showLoginPage();// 登录处理
            }
        }
        if (v == this.item4) {
            Uri uri = Uri.parse(StaticValues.getWapUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private void showLoginPage() {
        if (this.waitlog != null) {
            this.waitlog.dismiss();
        }
        Intent intent = new Intent(this, BlogLoginPage.class);
        startActivity(intent);
    }

    /**
     * Three outcomes. A null id posts DISMISS with ERROR_NETWORK and SHOW, so the handler shows
     * the login network error and opens the login page. "fail" posts DISMISS with SHOW, which
     * opens the login page without an error. Any other id posts optionKey fetch_user, which leads
     * to showMyPage.
     */
    private void loadBlogPage(String userName, String password) {
        saxManager = new SaxManager(70);
        userId = saxManager.getBlogLogin(userName, password);/*使用用户名和密码获取用户ID*/
        if (userId == null) {
            Message msg = new Message();

            Bundle b = new Bundle();
            b.putString("KEY", "DISMISS");
            b.putString("OPTION_CHOICE", "ERROR_NETWORK");
            b.putString("SHOW", "show");
            msg.setData(b);
            this.myHandler.sendMessage(msg);
            return;
        }

        if (userId.equals("fail")) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("KEY", "DISMISS");
            b.putString("SHOW", "show");
            msg.setData(b);
            this.myHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("optionKey", "fetch_user");
            msg.setData(b);
            this.myHandler.sendMessage(msg);
        }
    }

    /**
     * The handler starts this on a worker thread, so the fetch and save run off the main thread
     * before BlogMyPage is started and the wait dialog is dismissed.
     */
    private void showMyPage() {
        try {
            // The blog index and its update marker are saved before BlogMyPage starts. Any
            // exception skips the page and only closes the wait dialog.
            saxManager = new SaxManager(73);
            List<BlogArticle> indexList = saxManager.getBlogIndex(userId, 0, 20);/*获取个人博客信息*/
            this.dbManager.saveBlogIndex(indexList, 0);
            this.dbManager.saveBlogUpdate("updateIdMy");/*更新需求*/
            Intent intent = new Intent(this, BlogMyPage.class);
            this.startActivity(intent);
            if (waitlog != null) {
                waitlog.dismiss();
            }
        } catch (Exception e) {
            waitlog.dismiss();
        }
    }

    private class GallerySelectClickListener implements AdapterView.OnItemClickListener {/*事件处理*/

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent intent = new Intent(AlbumImageListView.this, GalleryImageViewActivity.class);
            // position indexes imageList directly, which matches the grid because the adapter rows
            // were built from this list in the same order.
            intent.putExtra("newsId", AlbumImageListView.this.imageList.get(position).getImageId());
            AlbumImageListView.this.startActivity(intent);

        }
    }

    /**
     * 显示消息处理器
     */
    class MyHandler extends Handler {
        public MyHandler() {
        }

        public MyHandler(Looper L) {
            super(L);
        }

        /**
         * The checks below are independent, so one message can match several of them. For example,
         * a login DISMISS with SHOW closes waitlog in the first DISMISS block and again in the
         * last one.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!(msg.getData().getString("KEY") == null) && msg.getData().getString("KEY").equals("LOAD_ALBUM_IMAGE_LIST")) {
                showAlbumImageList();
            }
            if (!(msg.getData().getString("KEY") == null) && msg.getData().getString("KEY").equals("LOAD_IMAGE")) {
                // arg1 is the row index and obj is the decoded bitmap. The map is changed in place
                // and notifyDataSetChanged makes MyViewBinder redraw that row.
                listItems.get(msg.arg1).put("album_image_item_image", msg.obj);
                listItemAdapter.notifyDataSetChanged();
            }
            if (!(msg.getData().getString("KEY") == null) && msg.getData().getString("KEY").equals("DISMISS")) {
                waitlog.dismiss();
                if (!(msg.getData().getString("OPTION_CHOICE") == null) && "ERROR".equals(msg.getData().getString("OPTION_CHOICE"))) {
                    errorDialog2.show();
                }
                // The SHOW check keeps login failures from opening errorDialog, because the last
                // block below handles them.
                if (!(msg.getData().getString("OPTION_CHOICE") == null) && "ERROR_NETWORK".equals(msg.getData().getString("OPTION_CHOICE")) && msg.getData().getString("SHOW") == null) {
                    errorDialog.show();
                }
            }
            if(!(msg.getData().getString("optionKey")==null)){
                if(msg.getData().getString("optionKey").equals("fetch_user")){
                    // showMyPage makes network calls, so it runs on a new thread instead of on the
                    // handler's thread.
                    new Thread() {

                        @Override
                        public void run() {
                            showMyPage();
                        }
                    }.start();
                }
            }
            // 只处理微博登录的消息（带SHOW），图片列表的消息由上面处理
            if (!(msg.getData().getString("KEY")==null)&&msg.getData().getString("KEY").equals("DISMISS")&&msg.getData().getString("SHOW")!=null){
                if (waitlog!=null){
                    waitlog.dismiss();
                }
                if (!(msg.getData().getString("OPTION_CHOICE")==null)&&"ERROR_NETWORK".equals(msg.getData().getString("OPTION_CHOICE"))){
                    new AlertDialog.Builder(AlbumImageListView.this)
                            .setTitle(R.string.dialog_error_tilte_longin)
                            .setMessage(R.string.dialog_error_message_login_net)
                            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                }

                            }).show();
                }
                // SHOW is only ever set to "show" by loadBlogPage, so every login failure ends on
                // the login page.
                if (!(msg.getData().getString("SHOW") == null) && "show".equals(msg.getData().getString("SHOW"))) {
                    showLoginPage();
                }
            }
        }


    }

    class LoadImage extends Thread {
        public void run() {
            try {
                // Index i addresses both imageList and listItems, which showAlbumImageList built
                // in step. The map is changed and the adapter refreshed on the handler's thread.
                int len = imageList.size();
                // Rows are processed in order, and the loop breaks at the first check after flag
                // becomes false.
                for (int i = 0; i < len; i++) {
                    if (flag) {
                        AlbumImage image = imageList.get(i);
                        // Only entries with no stored bitmap and a non-empty URL are fetched.
                        if (image.getImageData() == null && image.getImageUrl() != null && image.getImageUrl().equals("") == false) {
                            // A row whose download returns null is skipped and keeps its empty
                            // image. Each download blocks this thread before the next row starts.
                            byte[] imgBytes = StaticValues.getImageBytes(image.getImageUrl());
                            if (!(imgBytes == null)) {
                                Message msg = new Message();
                                msg.arg1 = i;
                                msg.obj = StaticValues.getImage(imgBytes);
                                Bundle b = new Bundle();
                                b.putString("KEY", "LOAD_IMAGE");
                                msg.setData(b);
                                myHandler.sendMessage(msg);
                                // The bitmap is posted for display before the bytes are stored, so
                                // a later showAlbumImageList reads this image from the database
                                // and does not fetch it again.
                                dbManager.updateImage(imgBytes, image.getImageId(), null, "album_image");
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
