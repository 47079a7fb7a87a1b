/*
 * Runs the news screen: a row of channel tabs, a news list with a top-story gallery header and a
 * footer that loads the next page, and a list of extra channels that can replace it. onCreate
 * builds views and dialogs in initLayout, then loads channels and news. Stored rows come from
 * DBManager; fresh ones come from StaticValues on worker threads, which save them and post Bundle
 * messages to MyHandler so the lists redraw on the main thread. The threads share webNewsLists,
 * listItems, webTopNews and topItems, and LoadImage fills missing bitmaps until isLoading or
 * isLoadingImage tells it to stop.
 */
package com.alriRo.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.alriRo.items.BlogArticle;
import com.alriRo.items.BlogLogin;
import com.alriRo.items.WebChannelList;
import com.alriRo.items.WebNewsList;
import com.alriRo.utils.DBManager;
import com.alriRo.utils.SaxManager;
import com.alriRo.utils.StaticValues;
import com.alriRo.views.blog.BlogLoginPage;
import com.alriRo.views.blog.BlogMyPage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the item-click listener for three adapter views (news list, extra-channel list, top
 * gallery) and as the click listener for the bottom buttons and help entries. Both callbacks tell
 * their sources apart by comparing the view object.
 */
public class WebNewsListView extends Activity implements OnItemClickListener, OnClickListener {

    /**
     * Extra-channel list, shown in place of the news list after the "more" entry is chosen.
     */
    private ListView channelListView;// 栏目listView对象
    private ListView newsListView;// 新闻listView对象
    private HorizontalScrollView columnScrollView;// 栏目scrollView
    private LayoutInflater mInflater;// Layout服务对象
    private RelativeLayout mRefreshView;// 更多RelativeLayout
    private RelativeLayout mTopView;// 新闻Top RelativeLayout
    /**
     * Channels for the tab rows, read from DBManager.getWebChannelTopColumn. If it is null or
     * empty, nothing is stored yet, and onRestart then runs the whole load again.
     */
    private List<WebChannelList> channelsTop;
    /**
     * Channels for the extra-channel list. getMoreColumnListData swaps a null result for an empty
     * list, and onItemClick indexes it directly by list position.
     */
    private List<WebChannelList> channelsMore;

    /**
     * Bottom buttons. onClick reacts to them by comparing the clicked view with each field.
     */
    private Button item1;
    private Button item2;
    private Button item3;
    private Button item4;

    /**
     * True while a next-page fetch is running: the footer button ignores presses then, and
     * LoadImage ends its loops. The UPDATE message, showHeadLine, showNewsLists and refresh set it
     * back to false.
     */
    private boolean isLoading;
    /**
     * Last next-page thread started. Nulling the field does not stop a running thread; only the
     * flags do that.
     */
    private LoadMoreNews loadNews;
    /**
     * LoadImage keeps fetching bitmaps only while this is true. Code that changes channel or
     * leaves the screen clears it first, so a running LoadImage stops after its current item.
     */
    private boolean isLoadingImage = false;
    /**
     * Last image thread started. Starting a new one does not end the earlier one; both read the
     * same flags.
     */
    private LoadImage loadImage;
    /**
     * Footer button. Its text switches to the loading text while a page loads and back to the
     * "more" text when UPDATE or SHOWCHANNEL arrives.
     */
    private Button loadingButton;// 更多Button
    private SimpleAdapter listItemAdapter;// 新闻ListView的Adapter对象
    private SimpleAdapter channelListItemAdapter;// 栏目ListView的Adapter对象
    /**
     * News id of the last row loaded. It is passed to StaticValues.getWebNewsLists as the point
     * after which the next page starts.
     */
    private String lastNewsId;
    private List<WebNewsList> webNewsLists;// 新闻列表数据
    /**
     * Row maps for the news list, built in the same order as webNewsLists. LoadImage reads both
     * with the same index, so rows must be added to both in step.
     */
    private ArrayList<HashMap<String, Object>> listItems;
    private List<WebChannelList> webChannelLists;// 栏目对象数据
    private ArrayList<HashMap<String, Object>> channelListItems;
    private List<WebNewsList> webTopNews;// 新闻Top对象数据
    /**
     * Maps for the gallery, in the same order as webTopNews. GalleryItemAdapter reads this field
     * on every call, so assigning a new list and notifying is enough to redraw.
     */
    private ArrayList<HashMap<String, Object>> topItems;
    private ImageButton scrollToLeft;// 向左滚动按钮
    private ImageButton scrollToRight;// 向右滚动按钮
    /**
     * Created with the no-argument Handler constructor while the activity is constructed. It
     * therefore binds to that thread's Looper and handles messages on the main thread.
     */
    private MyHandler myHandler = new MyHandler();// handler对象用于显示图片及栏目
    private LinearLayout columnTitleLayout;// 栏目第一行LinearLayout
    private LinearLayout columnTitleLayout2;// 栏目第二行LinearLayout
    private TextView nullTextView;// 显示无数据的TextView
    /**
     * Area around the tab rows. setColumnList hides it when there are 3 tabs or fewer.
     */
    private RelativeLayout columnNavi;
    private TextView more;// 更多TextView
    /**
     * Channel whose news is shown. Tab taps set it from the tab's tag, and extra-channel taps set
     * it from the chosen channel.
     */
    private String channelId;// 新闻栏目Id
    /**
     * Compared with channelId by reference (== and !=), not by content. onCreate, the footer
     * button and refresh (when no adapter exists yet) assign the same String object, so a match
     * leads to SHOW or to appending rows. Refresh assigns "" when an adapter exists, so the
     * comparison fails and loadNewsListFromURL posts SHOWCHANNEL.
     */
    private String moreChannelId;
    private DBManager dbManager;// 数据库管理对象
    /**
     * Shared network-error dialog, built once in createErrorDialog. checkUpdate shows it, and so
     * do the ERROR_NETWORK and DISMISS/ERROR messages.
     */
    private Dialog errorDialog;
    /**
     * The APK download loop copies data only while this is true. Back on the download dialog
     * clears it, and the SDCARD message installs only when it is still set.
     */
    private boolean downFlag;
    /**
     * Set by update() and cleared by back on the version-check dialog. A CHECK_UPDATE message that
     * arrives after a cancel therefore shows no result dialog.
     */
    private boolean checkFlag;
    /**
     * Version code fetched by update()'s worker thread. checkUpdate reads it when the delayed
     * CHECK_UPDATE message arrives.
     */
    private String updateCode;
    /**
     * Gallery adapter, recreated each time addNewsTopView runs and notified by showNewsContent and
     * the UPDATETOPIMAGE message.
     */
    private GalleryItemAdapter gAdapter;// topview的图片适配器
    /**
     * Largest horizontal scroll offset the tab-row touch listener has seen. setColumnList and
     * onScroll reset it to -1, so the next scroll past 0 counts as a new maximum.
     */
    private int toRight = 0;
    private TextView custom;
    private LinearLayout customLayout;
    /**
     * Last highlighted tab in the first row (enlarged text) and in the second row (changed color).
     * Each click listener restores both before marking the new one.
     */
    private View clickedTop = null;
    private View clicked = null;
    /**
     * Filled with the window position of the second tab row at the end of setColumnList.
     */
    private int location[] = new int[2];
    /**
     * Which view is up. "web_news_list" means the extra-channel list is showing, and
     * onPrepareOptionsMenu then adds no menu items back; news loading sets it to
     * "web_channel_list". It starts as the intent's "previous" extra.
     */
    private String previousView;// 前面显示的页面
    /**
     * "M" after the "more" entry is chosen, otherwise the tag of the last tapped tab.
     * setColumnList highlights the matching tab (the first tab when this is empty), and onRestart
     * reopens the extra-channel list when it is "M".
     */
    private String moreFlag = "";// 标记是否从"更多"转换来的
    /**
     * Set to "D" before a news item opens. onRestart then skips one reload and clears it, so the
     * list keeps its state.
     */
    private String detailString = "";// 标记是从详细页面转换过来
    /**
     * waitlog1 covers news loading, waitlog2 the version check, waitlog3 the APK download, and
     * waitlog the blog login started from a bottom button.
     */
    private ProgressDialog waitlog1;
    private ProgressDialog waitlog2;
    private ProgressDialog waitlog3;
    private ProgressDialog waitlog;
    private TextView helpTextView;// 帮助TextView
    private TextView helpAbouTextView;// 关于TextView
    private String userId;// 用户Id
    private LinearLayout menuHelpLayout;// 帮助菜单layout
    /**
     * Help popup, recreated on every showHelpDialog call and dismissed by back on its layout.
     */
    private PopupWindow helpPopupWindow;// help的PopupWindow对象
    /**
     * Guide image. Back or a tap on it stores mainGuide as false and hides it.
     */
    private ImageView mainGuideInfo;// 引导Image
    private SharedPreferences set_prefs;
    /**
     * Scroll offset of the tab row at the latest touch. onScroll checks it to decide whether the
     * left arrow can show.
     */
    private int scrollX;
    /**
     * Stored update time for channelId. isTimeOut swaps in the server's time when the two differ,
     * and loadNewsListFromURL saves that value only after a first page with rows arrives.
     */
    private String localTime;// 本地时间点
    /**
     * Receives the tab row's touch events when there are more than 8 tabs. Only onScroll acts, and
     * every callback returns false.
     */
    private GestureDetector mVfDetector = new GestureDetector(new OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {

            // A negative distanceX means the finger moved right since the last callback. toRight
            // is reset so the touch listener measures again, and the arrows are set from scrollX:
            // at 0 only the right arrow shows, otherwise both do.
            if (distanceX < 0) {

                toRight = -1;

                if (scrollX == 0) {
                    scrollToLeft.setVisibility(View.INVISIBLE);
                    scrollToRight.setVisibility(View.VISIBLE);
                } else {
                    scrollToLeft.setVisibility(View.VISIBLE);
                    scrollToRight.setVisibility(View.VISIBLE);
                }

            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_news_list_mail);
        try {
            // DBManager must exist before initLayout and the loads, which all read it. Any
            // exception during setup is swallowed and leaves the screen partly built.
            dbManager = new DBManager(this);
            Intent intent = this.getIntent();
            previousView = intent.getStringExtra("previous");
            channelId = intent.getStringExtra("WEB_CHANNEL_ID");
            // Same String object as channelId, so the first fetch compares equal in
            // loadNewsListFromURL and posts SHOW, which builds the list adapter.
            moreChannelId = channelId;
            // initLayout creates waitlog1, which loadNewsIfTimeOut shows, so it has to run before
            // loadNews.
            initLayout();
            loadChannel();
            loadNews();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // No tabs were stored when the screen first loaded, so the whole load is tried again.
        if (channelsTop == null || channelsTop.isEmpty()) {
            try {
                loadChannel();
                loadNews();
            } catch (Exception e) {
            }
        } else {
            // When returning from anything but a news item, the tabs are rebuilt, then either the
            // extra-channel list is refreshed (moreFlag "M") or the screen switches to channel id
            // 3_1 and reloads it. When returning from a news item, only the flag is cleared, so
            // the list keeps its place.
            if (detailString.equals("")) {
                showWebChannelLists();
                if (moreFlag.equals("M")) {
                    // updateMoreChannelLists reuses channelListItems and its adapter, which
                    // showChannelListView creates when the "more" entry is tapped.
                    updateMoreChannelLists();
                } else {
                    channelId = "3_1";
                    showHeadLine();
                }
            } else {
                detailString = "";
            }
        }
    }

    private void loadChannel() {
        try {
            // Tabs are read from the database first. Only when none are stored is the channel list
            // fetched on a worker thread, which posts LOAD_WEB_CHANNEL_LIST once the channels are
            // saved.
            channelsTop = dbManager.getWebChannelTopColumn();
            if (channelsTop == null || channelsTop.size() == 0) {
                new Thread() {
                    @Override
                    public void run() {
                        loadChannelListFromURL();
                    }
                }.start();
            } else {
                showWebChannelLists();
            }
        } catch (Exception e) {
        }
    }

    private void loadNews() {
        try {
            // Stored rows are loaded first so loadNewsIfTimeOut can fall back to them. SHOW then
            // has the handler build a new list adapter.
            webNewsLists = dbManager.getWebNewsLists(channelId);
            loadNewsIfTimeOut("SHOW");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHeadLine() {
        // Marks the news list as current, so the menu is filled again. Clearing both loading flags
        // makes a running LoadImage stop.
        previousView = "web_channel_list";
        isLoading = false;
        isLoadingImage = false;
        try {
            webNewsLists = dbManager.getWebNewsLists(channelId);
        } catch (Exception e) {

        }

        // SHOWCHANNEL refreshes the existing adapters in place instead of creating new ones.
        loadNewsIfTimeOut("SHOWCHANNEL");
    }

    /** Checks the publish time on a worker thread; loads the list, or has the stored one shown by showKey. */
    private void loadNewsIfTimeOut(final String showKey) {
        // Shown on the calling thread before the worker starts. DISMISS, showNewsLists or
        // showNewsContent closes it later.
        waitlog1.show();
        new Thread() {
            @Override
            public void run() {
                // isTimeOut makes network calls, so the check runs here rather than on the main
                // thread. A fetch happens when the server's time differs or nothing is stored;
                // otherwise showKey is posted and the handler draws the stored rows. When offline,
                // isTimeOut posts ERROR_NETWORK and returns false, so stored rows still show.
                if (isTimeOut() || webNewsLists == null || webNewsLists.size() == 0) {
                    loadNewsListFromURL(null, 0);
                } else {
                    sendKey(showKey);
                }
            }
        }.start();
    }

    private void initLayout() {

        newsListView = (ListView) findViewById(R.id.web_news_list_view);
        isLoading = false;
        channelListView = (ListView) findViewById(R.id.web_channel_list_view);
        nullTextView = (TextView) findViewById(R.id.web_news_null_value);
        columnNavi = (RelativeLayout) findViewById(R.id.web_news_top2);
        columnScrollView = (HorizontalScrollView) findViewById(R.id.column_scrollview);
        scrollToLeft = (ImageButton) findViewById(R.id.column_to_left);
        scrollToRight = (ImageButton) findViewById(R.id.column_to_right);
        columnTitleLayout = (LinearLayout) findViewById(R.id.column_title_layout);
        columnTitleLayout2 = (LinearLayout) findViewById(R.id.column_title_layout2);

        set_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean mainGuide = set_prefs.getBoolean("mainGuide", true);
        mainGuideInfo = (ImageView) findViewById(R.id.mainpage_guide);

        if (mainGuide) {
            mainGuideInfo.setVisibility(View.GONE);
        } else {
            mainGuideInfo.setVisibility(View.GONE);
        }

        // Tapping the guide image hides it and stores mainGuide as false. Back in onKeyDown and in
        // the loading dialog does the same.
        mainGuideInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                set_prefs.edit().putBoolean("mainGuide", false).commit();
                mainGuideInfo.setVisibility(View.GONE);
            }

        });

        // Footer entry of the extra-channel list; a tap opens CustomView.
        custom = new TextView(this);
        custom.setText(getResources().getText(R.string.edit_column));
        custom.setGravity(Gravity.CENTER);
        custom.setTextAppearance(this, R.style.list_title_480320_style);
        custom.setBackgroundResource(R.drawable.netease_big_button);
        custom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebNewsListView.this,
                        CustomView.class);
                startActivity(intent);
            }
        });

        // Wraps the footer text in a padded row as wide as the list.
        customLayout = new LinearLayout(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        customLayout.setPadding(5, 0, 10, 5);
        customLayout.addView(custom, p);

        item1 = (Button) findViewById(R.id.web_news_view);
        item2 = (Button) findViewById(R.id.album_image_view);
        item3 = (Button) findViewById(R.id.microblog);
        item4= (Button) findViewById(R.id.people_view);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        
        // Footer for the news list, inflated once. fillNewsListItemData removes and re-adds it, so
        // it is attached at most once.
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mRefreshView = (RelativeLayout) mInflater.inflate(
                R.layout.loading_bar, null);
        loadingButton = (Button) mRefreshView.findViewById(R.id.loading_button);
        loadingButton.setText(R.string.text_more_20);
        loadingButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // A press while a page is loading is ignored. moreChannelId takes the same String
                // object as channelId, so the UPDATE message can tell whether the channel changed
                // during the load. Setting isLoadingImage to false stops LoadImage while the page
                // is fetched.
                if (!isLoading) {
                    moreChannelId = channelId;
                    isLoading = true;
                    isLoadingImage = false;
                    loadingButton.setText(R.string.text_loading);
                    loadNews = new LoadMoreNews();
                    loadNews.start();
                }
            }
        });

        // Header that holds the top-story gallery; addNewsTopView adds it to the news list.
        mTopView = (RelativeLayout) mInflater
                .inflate(R.layout.web_news_top, null);
        topNewsView = (Gallery) mTopView.findViewById(R.id.web_news_top_gallery);

        // Content of the help popup. Its two text entries are routed through this activity's
        // onClick.
        menuHelpLayout = (LinearLayout) mInflater.inflate(R.layout.menu_help,
                null);
        helpTextView = (TextView) menuHelpLayout
                .findViewById(R.id.menu_help_help);
        helpAbouTextView = (TextView) menuHelpLayout
                .findViewById(R.id.menu_help_about);

        helpTextView.setOnClickListener(this);
        helpAbouTextView.setOnClickListener(this);

        // All four dialogs exist before loadChannel and loadNews run, since those may show them.
        createWaitDialog();
        createCheckVersionDialog();
        createDownLoadDialog();
        createErrorDialog();
    }

    /**
     * Returns true only when the network is up and the server's update time for channelId differs
     * from the stored one; localTime then takes the server's value. When offline it posts
     * ERROR_NETWORK and returns false. An exception, such as a null server time reaching equals,
     * also gives false.
     */
    private boolean isTimeOut() {
        boolean flag = false;
        try {
            if (!StaticValues.testConntect(this)) {
                sendKey("ERROR_NETWORK");
            } else {
                localTime = dbManager.getSystemValue("web_news_update"
                        + channelId);
                SaxManager saxManager = new SaxManager(7);
                String updateTime = saxManager.getNewsListsUpdateTime(channelId);
                // A plain string comparison: any difference, earlier or later, marks the list as
                // outdated.
                if (!updateTime.equals(localTime)) {
                    localTime = updateTime;
                    flag = true;
                }
            }

        } catch (Exception e) {
        }
        return flag;
    }

    private void createWaitDialog() {

        waitlog1 = new ProgressDialog(this);
        waitlog1.setTitle(getString(R.string.dialog_wait_title));
        waitlog1.setMessage(getString(R.string.dialog_wait_message));

        waitlog1.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Back on the loading dialog closes it and asks whether to exit; if the guide
                // image is showing, it also stores mainGuide as false. Returning true for every
                // key keeps the dialog's own key handling, cancel included, from running.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    waitlog1.dismiss();
                    if(mainGuideInfo.getVisibility()==View.VISIBLE){
                    	set_prefs.edit().putBoolean("mainGuide", false).commit();
                    }
                    showExitDialog();
                }
                return true;
            }

        });

    }

    private void createCheckVersionDialog() {

        waitlog2 = new ProgressDialog(this);
        waitlog2.setMessage(getString(R.string.update));
        waitlog2.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Clearing checkFlag makes the pending CHECK_UPDATE message skip its result
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    checkFlag = false;
                    waitlog2.dismiss();
                }
                return true;
            }

        });

    }

    private void createDownLoadDialog() {

        waitlog3 = new ProgressDialog(this);
        waitlog3.setTitle(getString(R.string.update_title));
        waitlog3.setMessage(getString(R.string.update_newversion));
        waitlog3.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Clearing downFlag ends DownLoadAPK's copy loop at the next chunk and blocks the
                // install when SDCARD arrives.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    downFlag = false;
                    waitlog3.dismiss();
                }
                return true;
            }

        });

    }

    private void createErrorDialog() {

        // Built once and reused; the OK button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_error_tilte);
        builder.setMessage(R.string.dialog_error_message);

        builder.setNegativeButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogface, int i) {
                        dialogface.dismiss();
                    }
                });
        errorDialog = builder.create();
    }

    /**
     * Wraps key under "KEY" in a Bundle. MyHandler compares that string against each known key.
     */
    private void sendKey(String key) {
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("KEY", key);
        msg.setData(b);
        myHandler.sendMessage(msg);
    }

    /**
     * May be called from worker threads. The view changes go through runOnUiThread, and the
     * loading dialog is closed with a DISMISS message.
     */
    private void setNullValue() {
        runOnUiThread(new Runnable() {
            public void run() {
                newsListView.setVisibility(View.GONE);
                channelListView.setVisibility(View.GONE);
                nullTextView.setVisibility(View.VISIBLE);
            }
        });
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("KEY", "DISMISS");
        msg.setData(b);
        myHandler.sendMessage(msg);
    }

    /**
     * Full rebuild used for SHOW: a new listItems, the header, rows and footer, then a new adapter
     * bound to them. Header and footer are attached before setAdapter runs.
     */
    private void showNewsLists() {

        listItems = new ArrayList<HashMap<String, Object>>();
        addNewsTopView();
        fillNewsListItemData();
        // With no rows, fillNewsListItemData has already shown the empty-state text. No adapter is
        // created, and waitlog1 is closed by setNullValue's DISMISS.
        if (webNewsLists == null || webNewsLists.size() == 0) {
            return;
        }
        // The last row's id becomes the cursor for the footer's next-page fetch.
        lastNewsId = webNewsLists.get(webNewsLists.size() - 1).getNewsId();

        listItemAdapter = new SimpleAdapter(this, listItems,
                R.layout.web_news_list_item,
                StaticValues.WEB_NEWS_LIST_ITEM_KEYS,
                StaticValues.WEB_NEWS_LIST_ITEM_VALUES);
        listItemAdapter.setViewBinder(new MyViewBinder());
        newsListView.setAdapter(listItemAdapter);
        newsListView.setOnItemClickListener(this);
        newsListView.setVisibility(View.VISIBLE);
        channelListView.setVisibility(View.GONE);
        nullTextView.setVisibility(View.GONE);
        isLoading = false;
        waitlog1.dismiss();
        isLoadingImage = true;

    }

    /**
     * Rebuilds listItems in place from the stored rows of channelId. Clearing the same list object
     * lets an adapter already bound to it pick up the change on notifyDataSetChanged.
     */
    private void fillNewsListItemData() {
        try {
            WebNewsList item;
            webNewsLists = dbManager.getWebNewsLists(channelId);


            if (webNewsLists != null && webNewsLists.size() != 0) {
                listItems.clear();
                int size = webNewsLists.size();
                for (int i = 0; i < size; i++) {
                    item = webNewsLists.get(i);
                    HashMap<String, Object> mapItem = new HashMap<String, Object>();
                    // Rows without a picture use the text-only fields (title, short time) and put
                    // null in the others. MyViewBinder turns those nulls into hidden views.
                    if (item.getNewsPic() == null
                            || "".equals(item.getNewsPic())) {
                        mapItem.put("news_desc2", null);
                        // substring(5, 16) keeps the eleven characters from index 5 through 15 of
                        // the publish date. A shorter string throws, and the catch stops filling
                        // the remaining rows.
                        mapItem.put("news_time1", item.getNewsPubDate()
                                .substring(5, 16));
                        String title = item.getNewsTitle();
                        // Titles longer than 12 characters are cut to their first 13. A
                        // 20-character title keeps 13, a 13-character title stays whole, and one
                        // of 12 or fewer is untouched.
                        if (title.length() > 12) {
                            title = title.substring(0, 13);
                        }
                        mapItem.put("news_title1", title);
                        mapItem.put("news_desc", null);
                        mapItem.put("news_image", null);
                        mapItem.put("news_time2", null);

                    } else {
                        // The bitmap comes only from bytes cached in the database. When none are
                        // cached it stays null, and LoadImage later downloads it.
                        Bitmap bm = null;
                        byte[] imageData = dbManager.getImageData(
                                item.getNewsPic(), item.getNewsChannel(),
                                "webnews_image");
                        if (imageData != null)
                            bm = StaticValues.getImage(imageData);
                        mapItem.put("news_desc2", null);
                        mapItem.put("news_time1", null);
                        String title = item.getNewsTitle();
                        if (title.length() > 12) {
                            title = title.substring(0, 13);
                        }
                        mapItem.put("news_title1", title);
                        String desc = item.getNewsDescription();
                        // Descriptions are cut to 15 characters; a 40-character text keeps its
                        // first 15.
                        if (desc.length() > 15) {
                            desc = desc.substring(0, 15);
                        }
                        mapItem.put("news_desc", desc);
                        mapItem.put("news_image", bm);
                        mapItem.put("news_time2", item.getNewsPubDate()
                                .substring(5, 16));

                    }
                    listItems.add(mapItem);
                }
                newsListView.setVisibility(View.VISIBLE);
                channelListView.setVisibility(View.GONE);
                nullTextView.setVisibility(View.GONE);
                // Removing before adding keeps the footer attached once across repeated fills.
                newsListView.removeFooterView(mRefreshView);
                newsListView.addFooterView(mRefreshView);
                // Starts a new LoadImage for the rows just built. isLoadingImage must be true
                // first, or its loops end at once.
                isLoadingImage = true;
                loadImage = new LoadImage();
                loadImage.start();
            } else {
                setNullValue();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gallery inside mTopView, filled from topItems; its taps go to onItemClick.
     */
    private Gallery topNewsView;// 新闻Top Gallery对象

    private void addNewsTopView() {
        // Same remove-then-add pattern, so the header appears once. topItems is filled before the
        // adapter is made, because its getCount reads that field.
        newsListView.removeHeaderView(mTopView);
        newsListView.addHeaderView(mTopView);
        fillNewsTopViewItemData();
        gAdapter = new GalleryItemAdapter(this);
        topNewsView.setAdapter(gAdapter);
        topNewsView.setOnItemClickListener(this);
    }

    private void fillNewsTopViewItemData() {
        try {
            WebNewsList item;
            // When the database returns null, topItems keeps its previous contents. Bitmaps come
            // from cached bytes only, and missing ones stay null for LoadImage.
            webTopNews = dbManager.getWebNewsTop(channelId);
            if (webTopNews != null) {
                topItems = new ArrayList<HashMap<String, Object>>();
                int size = webTopNews.size();
                for (int i = 0; i < size; i++) {
                    item = webTopNews.get(i);
                    HashMap<String, Object> mapItem = new HashMap<String, Object>();
                    Bitmap bm = null;

                    byte[] imageData = dbManager.getImageData(
                            item.getNewsPic(), item.getNewsChannel(),
                            "webnews_image");
                    if (imageData != null)
                        bm = StaticValues.getImage(imageData);

                    mapItem.put("news_top_image", bm);
                    mapItem.put("news_top_title", item.getNewsTitle());
                    topItems.add(mapItem);
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * SHOWCHANNEL path: the existing list adapter is refreshed in place rather than replaced. The
     * gallery is shown and refilled only for channel id 3_1; other channels hide it.
     */
    private void showNewsContent() {
        fillNewsListItemData();
        if ("3_1".equals(channelId)) {
            topNewsView.setVisibility(View.VISIBLE);
            fillNewsTopViewItemData();
            // gAdapter reads the topItems field directly, so the new list assigned by
            // fillNewsTopViewItemData shows after this notify.
            gAdapter.notifyDataSetChanged();
        } else {
            topNewsView.setVisibility(View.GONE);
        }
        listItemAdapter.notifyDataSetChanged();
        loadingButton.setText(R.string.text_more_20);
        waitlog1.dismiss();
    }

    private void showWebChannelLists() {

        // Rereads the tab channels from the database, then rebuilds both tab rows.
        getColumnListData();
        setColumnList();

    }

    /**
     * Runs on a worker thread. Channels are saved first, and LOAD_WEB_CHANNEL_LIST makes the
     * handler read them back from the database. An empty or null result shows the empty-state text
     * instead.
     */
    private void loadChannelListFromURL() {
        try {
            if (!StaticValues.testConntect(this)) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("KEY", "ERROR_NETWORK");
                msg.setData(b);
                myHandler.sendMessage(msg);
            } else {
                webChannelLists = StaticValues.getWebChannelLists();
                if (webChannelLists == null || webChannelLists.size() == 0) {
                    setNullValue();
                } else {
                    dbManager.saveWebChannelLists(webChannelLists);
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("KEY", "LOAD_WEB_CHANNEL_LIST");
                    msg.setData(b);
                    myHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches news for channelId on a worker thread: type 0 gets the first page (lastId null),
     * type 1 the page after lastId, which is also appended to webNewsLists. Unless an exception is
     * thrown, every path posts DISMISS to close waitlog1. When offline, DISMISS carries
     * OPTION_CHOICE ERROR, which also shows errorDialog.
     */
    private void loadNewsListFromURL(String lastId, int type) {
        try {
            if (!StaticValues.testConntect(this)) {
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("KEY", "DISMISS");
                b.putString("OPTION_CHOICE", "ERROR");
                msg.setData(b);
                myHandler.sendMessage(msg);
            } else {
                List<WebNewsList> tempNewsLists = StaticValues
                        .getWebNewsLists(channelId, lastId);
                if (tempNewsLists != null) {
                    // Appending keeps webNewsLists lined up with listItems, to which the UPDATE
                    // message adds the same rows.
                    if (1 == type) {
                        webNewsLists.addAll(tempNewsLists);
                    }
                    dbManager.saveWebNewsLists(tempNewsLists, type);
                    // The update time is saved only for a first page that returned rows. An empty
                    // reply leaves the stored time unchanged.
                    if (type == 0 && tempNewsLists.size() > 0)
                        dbManager.setUpdateTime("web_news_update" + channelId, localTime);
                    if (tempNewsLists.size() > 0)
                        lastNewsId = tempNewsLists.get(tempNewsLists.size() - 1)
                                .getNewsId();
                    // Top stories are fetched and saved on every call, next-page loads included.
                    List<WebNewsList> tempTopNews = StaticValues
                            .getWebNewsTop(channelId);
                    dbManager.saveWebNewsTop(tempTopNews);
                    // Ids and non-empty picture URLs of everything just fetched (top stories
                    // first, then list rows) go to clearWeb under the channel of the first list
                    // row. The call is skipped when the page came back empty.
                    List<String> newsId = new ArrayList<String>();
                    List<String> imageURL = new ArrayList<String>();
                    int size;
                    size = tempTopNews.size();
                    for (int i = 0; i < size; i++) {
                        newsId.add(tempTopNews.get(i).getNewsId());
                        if (!(tempTopNews.get(i).getNewsPic().equals("")))
                            imageURL.add(tempTopNews.get(i).getNewsPic());
                    }
                    size = tempNewsLists.size();
                    for (int i = 0; i < size; i++) {
                        newsId.add(tempNewsLists.get(i).getNewsId());
                        if (!(tempNewsLists.get(i).getNewsPic().equals("")))
                            imageURL.add(tempNewsLists.get(i).getNewsPic());
                    }
                    if (tempNewsLists.size() > 0)
                        dbManager.clearWeb(tempNewsLists.get(0).getNewsChannel(),
                                newsId, imageURL);
                    // Next-page rows are always built in the text-only form, even for news with a
                    // picture. LoadImage may later put a bitmap into their news_image slot.
                    if (type == 1) {
                        List<HashMap<String, Object>> moreItems = new ArrayList<HashMap<String, Object>>();
                        size = tempNewsLists.size();
                        for (int i = 0; i < size; i++) {
                            WebNewsList item = tempNewsLists.get(i);
                            HashMap<String, Object> mapItem = new HashMap<String, Object>();
                            mapItem.put("news_desc2", null);
                            mapItem.put("news_time1", item.getNewsPubDate()
                                    .substring(5, 16));
                            String title = item.getNewsTitle();
                            if (title.length() > 12) {
                                title = title.substring(0, 13);
                            }
                            mapItem.put("news_title1", title);
                            mapItem.put("news_desc", null);
                            mapItem.put("news_image", null);
                            mapItem.put("news_time2", null);
                            moreItems.add(mapItem);

                        }
                        Message msg = new Message();
                        msg.obj = moreItems;
                        Bundle b = new Bundle();
                        b.putString("KEY", "UPDATE");
                        msg.setData(b);
                        myHandler.sendMessage(msg);
                    } else {
                        // SHOW builds a new adapter; SHOWCHANNEL refreshes the existing one. SHOW
                        // is sent only when both fields hold the same String object, as after
                        // onCreate or a refresh with no adapter yet.
                        if (moreChannelId != channelId) {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("KEY", "SHOWCHANNEL");
                            msg.setData(b);
                            myHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("KEY", "SHOW");
                            msg.setData(b);
                            myHandler.sendMessage(msg);
                        }

                    }
                    // This DISMISS follows the SHOW, SHOWCHANNEL or UPDATE message. The handler
                    // takes messages in the order they were sent, so the list is drawn before
                    // waitlog1 closes.
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("KEY", "DISMISS");
                    msg.setData(b);
                    myHandler.sendMessage(msg);
                } else {
                    // With no result, the dialog closes and the empty-state text replaces both
                    // lists.
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("KEY", "DISMISS");
                    msg.setData(b);
                    myHandler.sendMessage(msg);
                    setNullValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the extra-channel list with a new adapter. The footer entry is removed and re-added
     * so it appears once.
     */
    private void showChannelListView() {
        getMoreColumnListData();
        channelListItems = new ArrayList<HashMap<String, Object>>();
        if (channelsMore != null) {
            int size = channelsMore.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, Object> mapItem = new HashMap<String, Object>();
                mapItem.put("web_channel_list_name", channelsMore.get(i)
                        .getChannelName());
                channelListItems.add(mapItem);
            }
        }
        channelListItemAdapter = new SimpleAdapter(this, channelListItems,
                R.layout.web_channel_list_item,
                StaticValues.WEB_CHANNEL_LIST_ITEM_KEYS,
                StaticValues.WEB_CHANNEL_LIST_ITEM_VALUES);
        channelListItemAdapter.setViewBinder(new MyViewBinder());
        channelListView.setAdapter(channelListItemAdapter);
        channelListView.setOnItemClickListener(this);

        channelListView.removeFooterView(customLayout);
        channelListView.addFooterView(customLayout);

    }

    /**
     * Refills channelListItems in place and notifies. It relies on showChannelListView having
     * created the list and its adapter.
     */
    private void updateMoreChannelLists() {

        getMoreColumnListData();
        channelListItems.clear();
        if (channelsMore != null) {
            int size = channelsMore.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, Object> mapItem = new HashMap<String, Object>();
                mapItem.put("web_channel_list_name", channelsMore.get(i)
                        .getChannelName());
                channelListItems.add(mapItem);
            }
        }

        channelListItemAdapter.notifyDataSetChanged();
    }

    /**
     * The detail screen receives the channel id and news id, plus "previous" set to web_news_list.
     */
    private void showNewsDetail(String newsId) {
        Intent intent = new Intent(WebNewsListView.this, WebNewsDetailView.class);
        intent.putExtra("previous", "web_news_list");
        intent.putExtra("WEB_CHANNEL_ID", channelId);
        intent.putExtra("WEB_NEWS_ID", newsId);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // The first news row arrives as position 1 and reads webNewsLists index 0. A news item
            // with a non-empty URL opens in a browser through ACTION_VIEW; otherwise the detail
            // screen opens. detailString is set first, so onRestart keeps the list as it is.
            if (parent == newsListView) {
                if (position == -1) {
                    return;
                }
                if (webNewsLists == null || webNewsLists.size() == 0) {
                    return;
                }
                // position 0 is the top news header
                WebNewsList news = webNewsLists.get(position - 1);
                if (news == null) {
                    Toast.makeText(WebNewsListView.this, "null",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    detailString = "D";
                    if (null != news.getNewsUrl()
                            && !news.getNewsUrl().equals("")) {
                        Uri uri = Uri.parse(news.getNewsUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        showNewsDetail(news.getNewsId());
                    }
                }

            }

            // The extra-channel list has no header, so position indexes channelsMore directly.
            // Choosing a channel clears both loading flags, loads its stored rows and calls
            // loadNewsIfTimeOut with SHOWCHANNEL. Drawing the rows then hides this list and shows
            // the news list again.
            if (parent == channelListView) {
                if (position == -1) {
                    return;
                }
                if (channelsMore == null || channelsMore.size() == 0) {
                    return;
                }
                previousView = "web_channel_list";

                WebChannelList channel = channelsMore.get(position);

                if (channel == null) {
                    Toast.makeText(WebNewsListView.this, "null",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    channelId = channel.getChannelId();
                    isLoadingImage = false;
                    isLoading = false;
                    webNewsLists = dbManager.getWebNewsLists(channelId);
                    loadNewsIfTimeOut("SHOWCHANNEL");
                }

            }
            // Gallery positions index webTopNews directly. The choice between browser and detail
            // screen is the same as for news rows.
            if (parent == topNewsView) {
                if (position == -1) {
                    return;
                }
                if (webTopNews == null || webTopNews.size() == 0) {
                    return;
                }
                WebNewsList news = webTopNews.get(position);
                if (news == null) {
                    Toast.makeText(WebNewsListView.this, "null",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    detailString = "D";
                    if (null != news.getNewsUrl()
                            && !news.getNewsUrl().equals("")) {
                        Uri uri = Uri.parse(news.getNewsUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        showNewsDetail(news.getNewsId());
                    }
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the file at StaticValues.getDownloadUrl() to sdFileString in 1024-byte chunks while
     * downFlag stays true, then posts SDCARD with the path. Without mounted external storage it
     * posts OK, which shows a notice instead. A cancel stops the copy early, but SDCARD is still
     * posted; the handler then skips the install because downFlag is false.
     */
    class DownLoadAPK extends Thread {
        private String sdFileString;

        public DownLoadAPK(String sdFileString) {
            this.sdFileString = sdFileString;
        }

        @Override
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    File apkFile = new File(sdFileString);

                    FileOutputStream fos = new FileOutputStream(apkFile);

                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    URL url = new URL(StaticValues.getDownloadUrl());
                    URLConnection con = url.openConnection();
                    InputStream inputStream = con.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(
                            inputStream);

                    byte[] buf = new byte[1024];
                    int data = 0;
                    while ((data = bis.read(buf, 0, buf.length)) != -1
                            && downFlag) {
                        bos.write(buf, 0, data);
                    }
                    bos.flush();
                    bis.close();
                    bos.close();

                    Message msgMessage = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY", "SDCARD");
                    bundle.putString("SDCARDPATH", sdFileString);
                    msgMessage.setData(bundle);
                    myHandler.sendMessage(msgMessage);
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY", "OK");
                    msg.setData(bundle);
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                waitlog3.dismiss();
            }
        }
    }

    /**
     * Called from MyHandler on CHECK_UPDATE, 2000 ms after update() starts. When offline it closes
     * the check dialog and shows errorDialog. Otherwise, if the check was not cancelled, it offers
     * the download when StaticValues.isUpdateVersion accepts updateCode and shows createDialog's
     * message when it does not.
     */
    public void checkUpdate() {
        if (!StaticValues.testConntect(this)) {
            waitlog2.dismiss();
            errorDialog.show();
        } else {
            if (StaticValues.isUpdateVersion(updateCode, this) && checkFlag) {
                createUpdateDialog();
            } else if (checkFlag) {
                createDialog();
            }
            waitlog2.dismiss();
        }
    }

    /**
     * OK sets downFlag before downLoad so the copy loop runs; Cancel only closes the dialog.
     */
    private void createUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_update_tilte);
        builder.setMessage(R.string.dialog_update_message);

        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogface, int i) {
                        downFlag = true;
                        downLoad();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogface, int i) {
                        dialogface.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Single-button dialog shown when isUpdateVersion returns false for a check that was not
     * cancelled.
     */
    private void createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_update_tilte);
        builder.setMessage(R.string.dialog_update_msg);

        builder.setNegativeButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogface, int i) {
                        dialogface.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * The target file sits at the root of external storage. waitlog3 is shown before the thread
     * starts, so its back handler can cancel the copy.
     */
    private void downLoad() {
        try {
            String dirString = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "PeopleClients.apk";
            waitlog3.show();
            new DownLoadAPK(dirString).start();
        } catch (Exception e) {
        }
    }

    /**
     * Closes the database helper when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbManager.close();
        finish();
    }

    /**
     * Asks the system to view the downloaded file's URI with the package-archive MIME type, which
     * the package installer handles.
     */
    private void installAPK(String filename) {
        File file = new File(filename);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        startActivity(intent);
    }

    /**
     * Back is always consumed. When the guide image is showing, back hides it and stores mainGuide
     * as false; otherwise it opens the exit dialog. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(mainGuideInfo.getVisibility()==View.VISIBLE){
        		set_prefs.edit().putBoolean("mainGuide", false).commit();
        		mainGuideInfo.setVisibility(View.GONE);
        	}else{
        		showExitDialog();
        	}
        	
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Dispatches by view identity. Each check is a separate if, so the branches do not depend on
     * one another.
     */
    @Override
    public void onClick(View v) {
    	// Stops loading before switching to the album screen: loadNews is dropped, isLoading is
    	// set so LoadImage ends, and the database is closed.
    	if(v == item2){
        	loadNews = null;
        	isLoading = true;
        	isLoadingImage = false;
        	finish();
        	dbManager.close();
        	Intent intent = new Intent(this, AlbumImageListView.class);
        	startActivity(intent);
        	
        }
        // With a stored default blog user, logs in on a worker thread behind a wait dialog that
        // back can close; the result comes back through MyHandler. Without one, the login page
        // opens directly.
        if(v == item3){
            BlogLogin login = dbManager.getBlogDefaultUser();
            if (login != null) {
                waitlog = ProgressDialog.show(this,
		                getString(R.string.dialog_wait_title),
		                getString(R.string.dialog_wait_message));
		        waitlog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
					        KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							waitlog.dismiss();
						}
						return true;
					}
		
				});
		        // Name and password are copied into finals before the thread starts, because the
		        // anonymous thread can only read final locals.
		        final String nameString = login.getName();
				final String passwordString = login.getPassword();
				new Thread() {
					
					@Override
				    public void run() {
				        loadBlogPage(nameString, passwordString);
				        
				    }
				}.start();
            }else{
            	showLoginPage();
            }
        }
        
        // Opens StaticValues.getWapUrl() in the browser.
        if(v == item4){
        	Uri uri = Uri.parse(StaticValues.getWapUrl());
    		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
    		startActivity(intent);
        }
    	
        if (v == helpTextView) {
            Intent intent = new Intent(this, Help.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        if (v == helpAbouTextView) {
            Intent intent = new Intent(this, About.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    
    /**
     * Also reached from MyHandler after a failed login. It closes the login wait dialog if one was
     * created.
     */
    private void showLoginPage(){
		
		if(waitlog != null){
	    	waitlog.dismiss();
	    }
		
		Intent intent = new Intent(this,BlogLoginPage.class);
		startActivity(intent);
	}
    
    /**
     * Runs on a worker thread started by the fetch_user message. It loads blog entries for userId
     * through getBlogIndex with 0 and 20, stores them with an update marker, then opens
     * BlogMyPage. The wait dialog is closed on success and on exception.
     */
    private void showMyPage(){
		try {
			SaxManager saxManager = new SaxManager(73);
			List<BlogArticle> blogs = saxManager.getBlogIndex(userId,0,20);
			dbManager.saveBlogIndex(blogs, 0);
			dbManager.saveBlogUpdate("updateIdMy");
			
			Intent intent = new Intent(this,BlogMyPage.class);
			startActivity(intent);
			
			if(waitlog != null){
		    	waitlog.dismiss();
		    }
			
		} catch (Exception e) {
			waitlog.dismiss();
		}
		
	}
	
    /**
     * Runs on a worker thread. A null userId posts DISMISS with ERROR_NETWORK and SHOW, which
     * gives a login error dialog and then the login page. "fail" posts DISMISS with SHOW, which
     * gives the login page only. Any other value is kept as the user id and posts optionKey
     * fetch_user, which has no KEY entry.
     */
    private void loadBlogPage(String name,String password){
		SaxManager saxManager = new SaxManager(70);
		userId = saxManager.getBlogLogin(name,password);
	    if(userId == null){
			
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("KEY", "DISMISS");
			b.putString("OPTION_CHOICE", "ERROR_NETWORK");
			b.putString("SHOW", "show");
			msg.setData(b);
			myHandler.sendMessage(msg);
		} else if(userId.equals("fail")){
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("KEY", "DISMISS");
			b.putString("SHOW", "show");
			msg.setData(b);
			myHandler.sendMessage(msg);			
	    } else{
	    	Message msg = new Message();
	    	Bundle b = new Bundle();
	    	b.putString("optionKey", "fetch_user");
	    	msg.setData(b);
	    	myHandler.sendMessage(msg);			
		}
	    
	}



    /**
     * OK stops loading (isLoading true, isLoadingImage false, so LoadImage ends), closes the
     * database and finishes. Cancel adds nothing; the button closes the dialog by itself.
     */
    public void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.dialog_exit_title);
        builder.setMessage(R.string.dialog_exit_message);

        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogface, int i) {
                    	loadNews = null;
                    	isLoading = true;
                    	isLoadingImage = false;
                        dbManager.close();
                        finish();
                        dialogface.dismiss();
                    }
                });  

        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogface, int i) {
                    }
                });
        builder.create().show();
    }

    /**
     * Makes the help layout focusable so back keys reach its listener, which dismisses the popup;
     * returning false lets further handling continue. Each call creates and shows a new focusable
     * PopupWindow at the bottom of the R.id.web view.
     */
    private void showHelpDialog() {
        menuHelpLayout.setFocusable(true);
        menuHelpLayout.setFocusableInTouchMode(true);
        menuHelpLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    helpPopupWindow.dismiss();
                }
                return false;
            }
        });
        helpPopupWindow = new PopupWindow(menuHelpLayout, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        helpPopupWindow.showAtLocation((View) findViewById(R.id.web), Gravity.BOTTOM,
                0, 0);
    }

    /**
     * Forces a first-page fetch without the isTimeOut check. moreChannelId decides which message
     * follows: with no adapter yet it matches channelId and SHOW builds one; otherwise "" differs
     * from channelId and SHOWCHANNEL refreshes in place. The channels are reloaded as well.
     */
    private void refresh() {
        previousView = "web_channel_list";
        isLoading = false;
        isLoadingImage = false;
        if (listItemAdapter == null){
            moreChannelId = channelId;
        }else{
            moreChannelId = "";
        }

        loadChannel();
        waitlog1.show();
        new Thread() {
            @Override
            public void run() {
                loadNewsListFromURL(null, 0);
            }
        }.start();
    }

    /**
     * Sets checkFlag and shows waitlog2 before the worker fetches the version code. The result
     * message is delayed 2000 ms, and back can clear checkFlag during that time.
     */
    private void update() {
        checkFlag = true;
        waitlog2.show();
        new Thread() {
            @Override
            public void run() {
                updateCode = StaticValues.getUpdateVersionCode();
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("KEY", "CHECK_UPDATE");
                msg.setData(b);
                myHandler.sendMessageDelayed(msg, 2000);
            }
        }.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Items in group Menu.NONE, the default group, are removed and inflated again on each opening.
     * On the extra-channel list none are added back.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.removeGroup(Menu.NONE);
        if (!previousView.equals("web_news_list")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every choice still passes on to the default handling afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refresh();
                break;
            case R.id.menu_set:
                startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                break;
            case R.id.menu_help:
                showHelpDialog();
                break;
            case R.id.menu_update:
                update();
                break;
            case R.id.menu_exit:
                showExitDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getColumnListData() {
        channelsTop = dbManager.getWebChannelTopColumn();
    }

    /**
     * channelsMore is never left null, so callers can read its size.
     */
    private void getMoreColumnListData() {
        channelsMore = dbManager.getWebChannelMoreColumn();
        if (channelsMore == null) {
            channelsMore = new ArrayList<WebChannelList>();
        }
    }

    /**
     * First-row tab. Both rows lose their highlight, the tab's tag becomes channelId and moreFlag,
     * showHeadLine reloads, and the tab is enlarged to 20.
     */
    private OnClickListener topClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (clickedTop != null)
                ((TextView) clickedTop).setTextSize(16);
            if (clicked != null)
                ((TextView) clicked).setTextColor(getResources().getColor(
                        R.color.slider_back));
            moreFlag = v.getTag().toString();
            channelId = v.getTag().toString();
            showHeadLine();
            ((TextView) v).setTextSize(20);
            clickedTop = v;
        }
    };

    /**
     * Second-row tab. Loading works as for the first row, but the highlight is the slider_bottom
     * color rather than a larger size.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            moreFlag = v.getTag().toString();
            channelId = v.getTag().toString();
            showHeadLine();
            if (clickedTop != null)
                ((TextView) clickedTop).setTextSize(16);
            if (clicked != null)
                ((TextView) clicked).setTextColor(getResources().getColor(
                        R.color.slider_back));
            ((TextView) v).setTextColor(getResources().getColor(
                    R.color.slider_bottom));
            clicked = v;
        }
    };

    /**
     * The "more" entry enlarges itself and sets moreFlag to "M". Unless the extra-channel list is
     * already up, it hides the news list and shows that list instead.
     */
    private OnClickListener moreClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (clickedTop != null)
                ((TextView) clickedTop).setTextSize(16);
            if (clicked != null)
                ((TextView) clicked).setTextColor(getResources().getColor(
                        R.color.slider_back));
            more.setTextSize(20);
            moreFlag = "M";
            // if not on "更多" view.
            if (!"web_news_list".equals(previousView)) {
                previousView = "web_news_list";
                newsListView.setVisibility(View.GONE);
                showChannelListView();
                channelListView.setVisibility(View.VISIBLE);
                nullTextView.setVisibility(View.GONE);
                showChannelListView();

            }
        }
    };

    /**
     * Rebuilds both tab rows from channelsTop. Up to 3 tabs hides columnNavi; 4 to 8 shows it
     * without arrows; more than 8 shows the right arrow, plus the left one if the row is already
     * scrolled. For example, 10 tabs at scroll 0 show only the right arrow.
     */
    private void setColumnList() {

        columnTitleLayout.removeAllViews();
        columnTitleLayout2.removeAllViews();

        int len = channelsTop.size();

        if (len <= 3) {
            columnNavi.setVisibility(View.GONE);
            scrollToLeft.setVisibility(View.INVISIBLE);
            scrollToRight.setVisibility(View.INVISIBLE);
        } else if (len <= 8) {
            columnNavi.setVisibility(View.VISIBLE);
            scrollToLeft.setVisibility(View.INVISIBLE);
            scrollToRight.setVisibility(View.INVISIBLE);
        } else if (columnScrollView.getScrollX() == 0) {
            columnNavi.setVisibility(View.VISIBLE);
            scrollToRight.setVisibility(View.VISIBLE);
            scrollToLeft.setVisibility(View.INVISIBLE);
        } else {
            columnNavi.setVisibility(View.VISIBLE);
            scrollToRight.setVisibility(View.VISIBLE);
            scrollToLeft.setVisibility(View.VISIBLE);
        }
        
        // Reset so the first scroll past 0 counts as a new maximum.
        toRight = -1;

        // Arrows are tracked only when there are more than 8 tabs. A scroll offset past the
        // largest seen so far shows both arrows and raises toRight; an offset at or below it shows
        // only the left arrow. Example: from toRight -1, scrolling to 40 shows both and stores 40;
        // back at 20, only the left arrow remains.
        columnScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

            	boolean result = false;
            	scrollX = v.getScrollX();
            	
            	if(channelsTop.size()> 8 ){

            		if(scrollX > 0){
            			if(scrollX > toRight){
            				scrollToLeft.setVisibility(View.VISIBLE);
            				scrollToRight.setVisibility(View.VISIBLE);
            			} else {
            				scrollToLeft.setVisibility(View.VISIBLE);
            				scrollToRight.setVisibility(View.INVISIBLE);
            			}
            			
            			if(scrollX > toRight){
                			toRight = scrollX;
                		}
            		}
            		
        			result = mVfDetector.onTouchEvent(event);
            	}
        		
                return result;
            }

        });

        // Tab j gets id j and its channel id as tag. Tabs 0 to 2 go to the first row with height
        // 50, and tab 2 opens its getChannelEn() value as a URL in the browser instead of loading
        // news. Tabs 3 and up go to the second row at width 55, handled by clickListener.
        for (int j = 0; j < len; j++) {
            try {

                TextView t = new TextView(this);
                t.setText(channelsTop.get(j).getChannelName());
                t.setTag(channelsTop.get(j).getChannelId());
                t.setGravity(Gravity.CENTER);
                t.setId(j);
                t.setPadding(8, 0, 8, 0);

                final String openUrl = channelsTop.get(j).getChannelEn();
                
                if (j < 3) {
                	if(j == 2){
                		t.setWidth(90);
                		t.setOnClickListener(new OnClickListener() {
	                        public void onClick(View v) {
	                        	Uri uri = Uri.parse(openUrl);
	                    		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	                    		startActivity(intent);
	                    		
	                        }
	                    });
                	}else{
                		t.setOnClickListener(topClickListener);
                		
                	}
                	
                	t.setHeight(50);
                	
                	t.setTextAppearance(this, R.style.column_item_480320_style2);
                    columnTitleLayout.addView(t, new ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Restores the first-row highlight. With moreFlag empty the first tab is
                    // enlarged; otherwise the first-row tab whose tag equals moreFlag is.
                    if (j == 0
                            && (moreFlag.equals("") || moreFlag.equals(t.getTag()
                                    .toString()))) {
                        t.setTextSize(20);
                        clickedTop = t;
                    }
                    if (j != 0 && moreFlag.equals(t.getTag().toString())) {
                        t.setTextSize(20);
                        clickedTop = t;
                    }

                } else {
                	t.setWidth(55);
                	
                	t.setOnClickListener(clickListener);
                	t.setTextAppearance(this, R.style.column_item_480320_style);
                	
                    // A second-row tab whose tag equals moreFlag gets the highlight color and
                    // becomes clicked.
                    if (moreFlag.equals(t.getTag().toString())) {
                        t.setTextColor(getResources().getColor(
                                R.color.slider_bottom));
                        clicked = t;
                    }
                    columnTitleLayout2.addView(t, new ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            } catch (Resources.NotFoundException e) {

                e.printStackTrace();
            }

        }

        // The "more" entry is rebuilt each time and goes last in the first row.
        more = new TextView(this);
        more.setText(R.string.more_column);
        more.setGravity(Gravity.CENTER);
        more.setHeight(50);
        more.setTextAppearance(this, R.style.column_item_480320_style2);
        more.setOnClickListener(moreClickListener);
        columnTitleLayout.addView(more);
        columnTitleLayout2.getLocationInWindow(location);

    }

    /**
     * Each message is checked against every branch in turn, so one message can run more than one
     * branch. DISMISS is handled twice: once for the news wait dialog and once for the login wait
     * dialog.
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

            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY")
                            .equals("LOAD_WEB_CHANNEL_LIST")) {
                showWebChannelLists();
            }
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("SHOW")) {
                showNewsLists();
            }

            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("SHOWCHANNEL")) {
                showNewsContent();
            }

            // The footer text and isLoading reset in every case. The rows are appended only when
            // moreChannelId is still the same object as channelId, meaning no channel switch
            // happened while the page loaded.
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("UPDATE")) {
                loadingButton.setText(R.string.text_more_20);
                isLoading = false;
                if (moreChannelId == channelId) {
                    // UPDATE carries the new row maps in msg.obj, built by loadNewsListFromURL for
                    // type 1.
                    listItems.addAll((List<HashMap<String, Object>>) msg.obj);
                    listItemAdapter.notifyDataSetChanged();
                    isLoadingImage = true;
                    loadImage = new LoadImage();
                    loadImage.start();
                }

            }
            // Sent by LoadImage after it stores a bitmap in topItems.
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("UPDATETOPIMAGE")) {
                gAdapter.notifyDataSetChanged();
            }
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("UPDATELISTIMAGE")) {
                // Sent by LoadImage after it stores a bitmap in listItems.
                listItemAdapter.notifyDataSetChanged();
            }
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("ERROR_NETWORK")) {
                errorDialog.show();
            }
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY")
                            .equals("CHECK_UPDATE")) {
                checkUpdate();
            }
            // Closes the download dialog, and installs only if the download was not cancelled.
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY")
                            .equals("SDCARD")) {
                waitlog3.dismiss();
                String sd = msg.getData().getString("SDCARDPATH");
                if (downFlag)
                    installAPK(sd);
            }
            // Sent when external storage is not mounted; shows the R.string.sdcard notice.
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("OK")) {
                waitlog3.dismiss();
                Toast.makeText(WebNewsListView.this, getString(R.string.sdcard),
                        3000).show();

            }
            // Closes the news wait dialog. OPTION_CHOICE ERROR, sent by an offline news fetch,
            // also shows errorDialog.
            if (msg.getData().getString("KEY") != null
                    && msg.getData().getString("KEY").equals("DISMISS")) {
                waitlog1.dismiss();
                if (msg.getData().getString("OPTION_CHOICE") != null
                        && "ERROR"
                                .equals(msg.getData().getString("OPTION_CHOICE"))) {
                    errorDialog.show();
                }
            }
            
            // The follow-up blog request makes network calls, so it runs on a new thread.
            if(msg.getData().getString("optionKey")!= null
	       			 && msg.getData().getString("optionKey").equals("fetch_user")){
	       		 new Thread() {
	       			 @Override
	       			 public void run() {
	       				 showMyPage();
	       			 }
	       		 }.start();
	       	 }
            // Closes the login wait dialog if there is one. ERROR_NETWORK adds an error dialog,
            // and SHOW opens the login page.
            if(msg.getData().getString("KEY") != null
	       			 && msg.getData().getString("KEY").equals("DISMISS")){
	       		 if(waitlog != null){
	       			 waitlog.dismiss();
	       		 }
	       		 
	       		if(msg.getData().getString("OPTION_CHOICE") != null
	       				 &&"ERROR_NETWORK".equals(msg.getData().getString("OPTION_CHOICE"))){
	       			 
	       			 new AlertDialog.Builder(WebNewsListView.this)
	        			.setTitle(R.string.dialog_error_tilte_longin)
	        			.setMessage(R.string.dialog_error_message_login_net)
	        			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
								
							}
						})
	        			.show();
	       			
	       		}
	       		
	       		if(msg.getData().getString("SHOW") != null
	       				 && "show".equals(msg.getData().getString("SHOW"))){
	       			 showLoginPage();
	       			
	       		}
	       		
	       		
	       	 }


        }
    }

    /**
     * Adapter for the top-story gallery. It reads the activity's topItems on every call and
     * inflates a new item view each time instead of reusing convertView.
     */
    class GalleryItemAdapter extends BaseAdapter {

        private Context ctx;
        private LayoutInflater inflater;

        public GalleryItemAdapter(Context ctx) {
            this.ctx = ctx;
            inflater = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return topItems.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself stands for the item; callers read topItems or webTopNews by that
            // index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout rel = (RelativeLayout) inflater.inflate(
                    R.layout.web_news_top_item, null);
            ImageView image = (ImageView) rel
                    .findViewById(R.id.web_news_top_image);
            TextView text = (TextView) rel.findViewById(R.id.web_news_top_title);
            ImageView left = (ImageView) rel
                    .findViewById(R.id.web_news_top_to_left);
            ImageView right = (ImageView) rel
                    .findViewById(R.id.web_news_top_to_right);
            image.setImageBitmap((Bitmap) topItems.get(position).get("news_top_image"));
            text.setText((String) topItems.get(position).get("news_top_title"));
            // The first item hides its left arrow and the last hides its right one. With 3 items,
            // position 0 shows only the right arrow, 2 only the left, and 1 both; a single item
            // shows neither.
            if (position == 0) {
                left.setVisibility(View.GONE);
            } else {
                left.setVisibility(View.VISIBLE);
            }
            if (position == (topItems.size() - 1)) {
                right.setVisibility(View.GONE);
            } else {
                right.setVisibility(View.VISIBLE);
            }
            return rel;
        }
    }

    /**
     * Next-page fetch: type 1, after lastNewsId.
     */
    private class LoadMoreNews extends Thread {
        @Override
        public void run() {
            loadNewsListFromURL(lastNewsId, 1);
        }
    }
    
    /**
     * Fills missing bitmaps on a worker thread, first for the gallery (webTopNews and topItems),
     * then for the list (webNewsLists and listItems), matching entries by index. Each loop stops
     * once isLoading turns true or isLoadingImage turns false. When offline it posts ERROR_NETWORK
     * and ends.
     */
    private class LoadImage extends Thread {

        @Override
        public void run() {
            try {
                if (webTopNews != null) {
                    int size;
                    WebNewsList item;
                    size = webTopNews.size();
                    for (int i = 0; i < size && !isLoading && isLoadingImage; i++) {
                        item = webTopNews.get(i);
                        if (!item.getNewsPic().equals("")) {
                            // Empty slot: the image is downloaded and its bitmap stored,
                            // UPDATETOPIMAGE makes the gallery redraw, and the bytes are cached in
                            // the database for the next fill.
                            if (topItems.get(i).get("news_top_image") == null) {
                                if (!StaticValues.testConntect(WebNewsListView.this)) {
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("KEY", "ERROR_NETWORK");
                                    msg.setData(b);
                                    myHandler.sendMessage(msg);
                                    return;
                                }
                                byte[] imageData = StaticValues
                                        .getImageBytes(item.getNewsPic());
                                if (null != imageData) {
                                    Bitmap bm = StaticValues.getImage(imageData);
                                    topItems.get(i).put("news_top_image",
                                            bm);
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("KEY", "UPDATETOPIMAGE");
                                    msg.setData(b);
                                    myHandler.sendMessage(msg);
                                    dbManager.updateImage(imageData,
                                            item.getNewsPic(),
                                            item.getNewsChannel(),
                                            "webnews_image");
                                }
                            } else {
                                // Filled slot: it is compared by reference with a bitmap decoded
                                // from the cache. When they differ, the slot is refilled from the
                                // cache, or downloaded and cached when nothing is cached; a failed
                                // download skips the item without posting.
                                if (topItems.get(i).get("news_top_image") != StaticValues
                                        .getImage(dbManager.getImageData(
                                                item.getNewsPic(),
                                                item.getNewsChannel(),
                                                "webnews_image"))) {
                                    if (dbManager.getImageData(item.getNewsPic(),
                                            item.getNewsChannel(),
                                            "webnews_image") == null) {
                                        byte[] imageData = StaticValues
                                                .getImageBytes(item.getNewsPic());
                                        if (imageData == null) {
                                            continue;
                                        } else {
                                            Bitmap bm = StaticValues
                                                    .getImage(imageData);
                                            topItems.get(i).put("news_top_image",
                                                    bm);
                                            dbManager.updateImage(imageData,
                                                    item.getNewsPic(),
                                                    item.getNewsChannel(),
                                                    "webnews_image");
                                        }
                                    } else {
                                        topItems.get(i).put("news_top_image",
                                                StaticValues.getImage(dbManager
                                                        .getImageData(
                                                                item.getNewsPic(),
                                                                item.getNewsChannel(),
                                                                "webnews_image")));
                                    }
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("KEY", "UPDATETOPIMAGE");
                                    msg.setData(b);
                                    myHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                    // The list pass takes its count from webNewsLists and reads listItems at the
                    // same index, so the two must match row for row.
                    int newsCount = webNewsLists.size();
                    for (int i = 0; i < newsCount && !isLoading
                            && isLoadingImage; i++) {
                        item = webNewsLists.get(i);
                        if (!item.getNewsPic().equals("")) {
                            // Same three cases as the gallery pass, posting UPDATELISTIMAGE so the
                            // news list redraws.
                            if (listItems.get(i).get("news_image") == null) {
                                if (!StaticValues.testConntect(WebNewsListView.this)) {
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("KEY", "ERROR_NETWORK");
                                    msg.setData(b);
                                    myHandler.sendMessage(msg);
                                    return;
                                }
                                byte[] imageData = StaticValues
                                        .getImageBytes(item.getNewsPic());
                                if (null != imageData) {
                                    Bitmap bm = StaticValues.getImage(imageData);
                                    listItems.get(i).put("news_image",
                                            bm);
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("KEY", "UPDATELISTIMAGE");
                                    msg.setData(b);
                                    myHandler.sendMessage(msg);
                                    dbManager.updateImage(imageData,
                                            item.getNewsPic(),
                                            item.getNewsChannel(),
                                            "webnews_image");
                                }
                            } else {
                                if (listItems.get(i).get("news_image") != StaticValues
                                        .getImage(dbManager.getImageData(
                                                item.getNewsPic(),
                                                item.getNewsChannel(),
                                                "webnews_image"))) {
                                    if (dbManager.getImageData(item.getNewsPic(),
                                            item.getNewsChannel(),
                                            "webnews_image") == null) {
                                        byte[] imageData = StaticValues
                                                .getImageBytes(item.getNewsPic());
                                        if (imageData == null) {
                                            continue;
                                        } else {
                                            Bitmap bm = StaticValues
                                                    .getImage(imageData);
                                            listItems.get(i).put("news_image",
                                                    bm);
                                            dbManager.updateImage(imageData,
                                                    item.getNewsPic(),
                                                    item.getNewsChannel(),
                                                    "webnews_image");
                                        }
                                    } else {
                                        listItems.get(i).put("news_image",
                                                StaticValues.getImage(dbManager
                                                        .getImageData(
                                                                item.getNewsPic(),
                                                                item.getNewsChannel(),
                                                                "webnews_image")));
                                    }
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("KEY", "UPDATELISTIMAGE");
                                    msg.setData(b);
                                    myHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Binds SimpleAdapter values for both lists. A Bitmap shows in an ImageView and a String in a
     * TextView; null hides either kind of view, which lets text-only and picture rows share one
     * layout. For example, a row without a picture has news_image and news_desc null, so both
     * views are gone while title and time show. Other pairs return false, so SimpleAdapter binds
     * them itself.
     */
    class MyViewBinder implements ViewBinder {

        @Override
        public boolean setViewValue(View view, Object data,
                String textRepresentation) {
            boolean flag = true;
            if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                ImageView iv = (ImageView) view;
                Bitmap bm = (Bitmap) data;
                iv.setImageBitmap(bm);
                iv.setVisibility(View.VISIBLE);
            } else if ((data == null) & (view instanceof ImageView)) {
                ImageView iv = (ImageView) view;
                iv.setVisibility(View.GONE);
            } else if ((view instanceof TextView) & (data instanceof String)) {
                TextView tv = (TextView) view;
                String s = (String) data;
                tv.setText(s);
                tv.setVisibility(View.VISIBLE);
            } else if ((data == null) & (view instanceof TextView)) {
                TextView tv = (TextView) view;
                tv.setVisibility(View.GONE);
            } else {
                flag = false;
            }
            return flag;
        }

    }
}
