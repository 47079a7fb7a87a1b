/*
 * Lets the user move channels between the channel bar and the "more" section. Both lists are read
 * from DBManager into one list, bar entries first, and topCount marks where the more entries
 * begin; each row shows the channel name and a label for its section. A click asks DBManager to
 * move that channel, then the whole list is rebuilt from the database so that positions match the
 * stored state.
 */
package com.alriRo.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alriRo.items.WebChannelList;
import com.alriRo.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑栏目: 列出栏目条和"更多"里的全部栏目及其位置, 点一个栏目就把它移到另一处.
 */
public class CustomView extends Activity implements OnItemClickListener {

    private DBManager dbManager;// 数据库管理对象
    private List<WebChannelList> channels;// 先栏目条, 后"更多"
    private int topCount;// 栏目条里的栏目数
    private ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter listItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom);
        dbManager = new DBManager(this);
        listItemAdapter = new SimpleAdapter(this, listItems,
                R.layout.custom_column_list_item, new String[] { "name", "sort" },
                new int[] { R.id.custom_column_item, R.id.custom_column_sort });
        ListView listView = (ListView) findViewById(R.id.custom_column_list);
        listView.setAdapter(listItemAdapter);
        listView.setOnItemClickListener(this);
        fillColumnList();
    }

    private void fillColumnList() {
        // Copies the bar list into a new ArrayList so that appending the more list below does not
        // change the list DBManager returned.
        channels = new ArrayList<WebChannelList>(dbManager.getWebChannelTopColumn());
        topCount = channels.size();
        channels.addAll(dbManager.getWebChannelMoreColumn());
        // The adapter holds this same list object, so it is cleared and refilled in place rather
        // than replaced, and notifyDataSetChanged then redraws it.
        listItems.clear();
        for (int i = 0; i < channels.size(); i++) {
            HashMap<String, Object> mapItem = new HashMap<String, Object>();
            mapItem.put("name", channels.get(i).getChannelName());
            mapItem.put("sort", getString(i < topCount ? R.string.menu_column
                    : R.string.more_column));
            listItems.add(mapItem);
        }
        listItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position < 3) // 栏目条的前三个固定 (第三个是链接)
            return;
        // The flag is true when the clicked channel currently sits in the more section; for
        // example, with topCount 6, position 6 passes true and position 4 passes false.
        dbManager.updateWebChannelColumn(channels.get(position).getChannelId(),
                position >= topCount);
        fillColumnList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbManager.close();
    }
}
