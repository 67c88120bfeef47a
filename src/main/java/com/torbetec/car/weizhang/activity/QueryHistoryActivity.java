/*
 * Shows the saved query history as a list, opens CheckResultActivity for a tapped entry, and
 * deletes entries after a confirmation dialog. onCreate loads every history row through
 * DatabaseUtil into historyList, and initView attaches the inner HistoryAdapter, which reads that
 * field on each call. A row's delete button calls showDeleteTip. Confirming removes the row by its
 * lsprefixNum and sends message 0 through mHandler, which reloads historyList and runs initView
 * again so the list shows the new contents.
 */
package com.torbetec.car.weizhang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.activity.BaseActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.weizhang.bean.CarOrgResponse;
import com.torbetec.car.weizhang.bean.QueryHistory;
import com.torbetec.car.weizhang.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryActivity extends BaseActivity {

    private ListView historyListView;

    /**
     * Backing data for HistoryAdapter. A reload replaces it rather than changing it, so the
     * adapter has to read the field on every call instead of keeping its own copy.
     */
    private List<QueryHistory> historyList = new ArrayList<QueryHistory>();

    private DatabaseUtil mDbUtils = null;

    private Context mContext = null;
    
    private Custom_AlertDialog mdialog;

    /**
     * Message 0 is the only case handled: reload all history rows, then rebuild the list view and
     * its adapter. It is sent only from the delete confirmation in showDeleteTip.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    historyList = mDbUtils.queryAllHistory();
                    initView();
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mContext = this;
        // mContext must be set before DatabaseUtil is built and before any click handler runs,
        // because the intent and the dialog both use it.
        mDbUtils = new DatabaseUtil(mContext);
        historyList = mDbUtils.queryAllHistory();
        initView();
    }

    /**
     * Called once from onCreate and again after each delete. Each call sets the top bar title
     * again and attaches a fresh adapter, which is how the list picks up the reloaded historyList.
     */
    private void initView() {
        initTopBarForLeft(getResources().getString(R.string.history_title));
        historyListView = (ListView) findViewById(R.id.weizhang_list);

        final HistoryAdapter mHistoryAdapter = new HistoryAdapter();
        historyListView.setAdapter(mHistoryAdapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // position indexes historyList directly, the same way getItem does.
                QueryHistory mCarOrg = (QueryHistory) mHistoryAdapter.getItem(position);
                Intent intent = new Intent(mContext, CheckResultActivity.class);
                intent.putExtra("carorg", mCarOrg.getCarorg());
                intent.putExtra("lsprefix", mCarOrg.getLsprefix());
                intent.putExtra("lsnum", mCarOrg.getLsnum());
                intent.putExtra("engineno", mCarOrg.getEngineno());
                intent.putExtra("frameno", mCarOrg.getFrameno());
                // The frame and engine length values come from the car-org row matched by this
                // entry's prefix, not from the history row. That row's frameno and engineno fields
                // are sent as framenolen and enginenolen.
                CarOrgResponse rule = mDbUtils.queryByLsprefix(mCarOrg.getLsprefix());
                intent.putExtra("framenolen", rule.getFrameno());
                intent.putExtra("enginenolen", rule.getEngineno());
                System.out
                        .println("hhistory >>>  item click  carorg " + mCarOrg.getCarorg() + "  lsprefix  "
                                + mCarOrg.getLsprefix() + " lsnum" + mCarOrg.getLsnum());
                startActivity(intent);

            }
        });

    }

    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the view shows no rows.
            return historyList == null ? 0 : historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return historyList.indexOf(historyList.get(position));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(QueryHistoryActivity.this);
            ViewHolder holder;
            // Row views are recycled. A new row inflates item_history and caches its five views in
            // a ViewHolder stored as the tag; a recycled row only reads the tag back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_history, null);
                holder.chePai = (TextView) convertView.findViewById(R.id.chepai_text);
                holder.kouFen = (TextView) convertView.findViewById(R.id.koufen_text);
                holder.faKuan = (TextView) convertView.findViewById(R.id.fakuan_text);
                holder.weiChuLiState = (TextView) convertView
                        .findViewById(R.id.weichuli_text);
                holder.weiguiShanchuBtn = ((ImageButton) convertView
                        .findViewById(R.id.weigui_shanchu_btn));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.chePai.setText(historyList.get(position).getLsprefixNum());

            holder.kouFen.setText(historyList.get(position).getScore());
            holder.faKuan.setText(historyList.get(position).getPrice());
            holder.weiChuLiState.setText(historyList.get(position).getCount());

            // The listener is set again on every bind, so a recycled row's button deletes the
            // entry now at this position, not the one the row first showed.
            holder.weiguiShanchuBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showDeleteTip(historyList.get(position).getLsprefixNum());
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView chePai;
            TextView kouFen;
            TextView faKuan;
            TextView weiChuLiState;
            ImageButton weiguiShanchuBtn;
        }
    }

    /**
     * Builds a two-button dialog for the given lsprefixNum. Cancel only closes it. Confirm closes
     * it and deletes every history row whose lsprefixNum equals num exactly. It then calls
     * dispatchMessage, which runs handleMessage on the current thread without queueing, so the
     * list is rebuilt before onClick returns.
     */
    private void showDeleteTip(final String num) {
        try {
            mdialog = new Custom_AlertDialog(mContext);
            mdialog.setTitle("删除？");
            mdialog.setMessage( "确认要删除该条记录？");
            mdialog.setNegativeButton( "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mdialog.dismiss();
                        }
                    });
            mdialog.setPositiveButton( "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          mdialog.dismiss();
                            mDbUtils.Delete(num);
                            Message msg = mHandler.obtainMessage();
                            msg.what = 0;
                            mHandler.dispatchMessage(msg);

                        }
                    });
            mdialog.show();
        } catch (Exception e) {
            mdialog.dismiss();
        }
    }

}
