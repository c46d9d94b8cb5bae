/*
 * Shows a device's fault history as a paged list with pull-to-refresh and load-more. onAfterViews
 * builds the adapter, creates a DataAgent that reports to this activity, and asks for page 1. A
 * header pull resets mCurrentPage to 1 and a footer pull moves it up by one before fetching.
 * Replies come back through FetchDataCallback: results for API 2403 replace the list on page 1 and
 * are appended otherwise, and a failure moves the page counter back. The inner MessageAdapter
 * holds the MessageItem rows, and Holder keeps each row's two text views.
 */
package com.talvefen.Microwell.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talvefen.Microwell.R;
import com.talvefen.Microwell.bean.ChicoDevice;
import com.talvefen.Microwell.bean.MessageItem;
import com.talvefen.sdk.api.v2.agent.DataAgent;
import com.talvefen.Microwell.ui.widget.AbPullToRefreshView;
import com.talvefen.Microwell.ui.widget.PullToRefreshView;
import com.talvefen.sdk.util.LogUtil;
import com.talvefen.sdk.volley.FetchDataCallback;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * use for display alarm message
 */
@EActivity(R.layout.activity_alarmlist)
public class AlarmListActivity extends BaseActivity
        implements AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener, FetchDataCallback {

    @ViewById
    PullToRefreshView messagePullToRefreshView;

    @ViewById
    ListView messageListView;

    /**
     * The device's id is sent with every history request.
     */
    @Extra
    ChicoDevice mDevice;

    MessageAdapter adapter;
    DataAgent mDataAgent;

    /**
     * 1-based number of the page last requested; two footer pulls from the start make it 3.
     */
    int mCurrentPage = 1;

    @AfterViews
    void onAfterViews() {
        // A null mDataAgent marks the first run, so the listeners, adapter and first fetch are set
        // up only once.
        if (mDataAgent == null) {
            setBackTitle2("设备故障");
            messagePullToRefreshView.setLoadMoreEnable(true);
            messagePullToRefreshView.setPullRefreshEnable(true);

            messagePullToRefreshView.setOnHeaderRefreshListener(this);
            messagePullToRefreshView.setOnFooterLoadListener(this);

            adapter = new MessageAdapter(this, new ArrayList<MessageItem>());
            messageListView.setAdapter(adapter);

            mDataAgent = new DataAgent(getApplicationContext());
            mDataAgent.registerAPIListener(this);

            mDataAgent.getAllHistory(mDevice.getId(), mCurrentPage);
        }
    }

    @Override
    public void OnFetchDataSuccess(int api, int responseCode, String responseBody) {
        LogUtil.d("=============" + responseBody);
        switch (api) {
            // 2403 is the only API this screen handles; replies for other APIs are ignored.
            case 2403:
                try {
                    // A parse or list error is caught below; the rows stay as they were and the
                    // pull indicators are still reset.
                    List<MessageItem> newMessage = JSON.parseArray(responseBody, MessageItem.class);

                    LogUtil.d("OnFetchDataSuccess-----" + mCurrentPage);
                    LogUtil.d("OnFetchDataSuccess--newMessage.size()--" + newMessage.size());

                    // Page 1 replaces the rows so a refresh drops stale ones, while later pages
                    // are appended below.
                    if (mCurrentPage == 1)
                        adapter.setData(newMessage);
                    else
                        adapter.addData(newMessage);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtil.d("OnFetchDataSuccess----Exception-" + e);
                    e.printStackTrace();
                }

                // Load-more stays on only while the list has rows, so an empty first page turns it
                // off until a refresh brings rows back.
                messagePullToRefreshView.setLoadMoreEnable((adapter.getCount() > 0));
                messagePullToRefreshView.onFooterLoadFinish();
                messagePullToRefreshView.onHeaderRefreshFinish();
                break;
        }

    }

    @Override
    public void OnFetchDataFailed(int api, Throwable error, String responseBody) {
        // The list is left as it was; a failed later page is asked for again by the next pull.
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
        messagePullToRefreshView.onFooterLoadFinish();
        messagePullToRefreshView.onHeaderRefreshFinish();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // The counter moves before the request, so the reply sees a page above 1 and appends.
        mCurrentPage++;
        mDataAgent.getAllHistory(mDevice.getId(), mCurrentPage);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Resetting to page 1 makes the reply replace the whole list.
        mCurrentPage = 1;
        mDataAgent.getAllHistory(mDevice.getId(), mCurrentPage);
    }

    /**
     * Holds the fault rows for the list view; setData and addData change the backing list and
     * refresh the view.
     */
    class MessageAdapter extends BaseAdapter {
        private List<MessageItem> mData;
        private Context mContext;

        public MessageAdapter(Context context, List<MessageItem> data) {
            super();
            mContext = context;
            mData = data;
        }

        /**
         * Rows are appended in arrival order, so later pages show below earlier ones.
         */
        public void addData(List<MessageItem> list) {
            mData.addAll(list);
            this.notifyDataSetChanged();
        }

        public void setData(List<MessageItem> list) {
            mData.clear();
            mData.addAll(list);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the row's position, since the rows have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            if (!mData.isEmpty()) {
                // A new row is inflated only when no recycled view is offered; a recycled view
                // reuses the Holder stored in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_alarm, null);
                    holder = new Holder();

                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.date = (TextView) convertView.findViewById(R.id.date);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                MessageItem msg = mData.get(position);

                holder.title.setText(msg.getContent());
                holder.date.setText(msg.getTimeString());
            }

            return convertView;
        }
    }

    /**
     * Keeps a row's title and date views so getView can refill a recycled row without looking them
     * up again.
     */
    class Holder {
        TextView title;
        TextView date;
    }
}
