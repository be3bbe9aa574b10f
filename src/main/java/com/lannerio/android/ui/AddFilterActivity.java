/*
 * Screen that lists a chat group's filter words and lets the user add or delete them over HTTP.
 * Three AsyncTask inner classes do the network work. GetFilterTask fills the list when it is empty
 * on resume, PostFilterTask sends the word typed in the field, and DelFilterTask removes the word
 * picked by a long press. Each request sits between two calls to showProgressDialog, which toggles
 * one shared dialog open and shut. The long-pressed FilterKey is kept in a field so that the
 * delete dialog and DelFilterTask act on the same item.
 */
package com.lannerio.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannerio.android.AppContext;
import com.lannerio.android.R;
import com.lannerio.android.bean.FilterKey;
import com.lannerio.android.net.handler.FilterKeyHandler;
import com.lannerio.android.net.handler.FilterKeysHandler;
import com.lannerio.android.net.handler.JsonHandler;
import com.lannerio.android.ui.adapter.AddFilterAdapter;
import com.lannerio.android.utils.LogUtils;
import com.lannerio.android.utils.NetUtils;
import com.lannerio.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class AddFilterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener{

    private EditText mFilterEv;
    private Button mCommitBt;
    private ListView mFilterLv;
    private AddFilterAdapter mAdapter;
    private int mGroupId;
    private String group_name;
    /**
     * Item chosen by the latest long press. The delete dialog's message, DelFilterTask's id and
     * the adapter removal all read it, so it must be set before showDeleteDialog runs.
     */
    private FilterKey key;
    private AlertDialog deleteDialog;
    private TextView mTitleNameTv;
    private TextView mFilterListTipsTv;
    private ProgressDialog mProgress;
    /**
     * Whether mProgress is showing; showProgressDialog reads it to choose between opening and
     * closing the dialog.
     */
    private boolean mProgressOpen;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_filter;
    }

    @Override
    protected void initTitle() {
        findViewById(R.id.title_class).setVisibility(View.GONE);
        mTitleNameTv = (TextView) findViewById(R.id.title_name);
        mTitleNameTv.setText(group_name);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        group_name = intent.getExtras().getString("group_name");
        mGroupId = intent.getIntExtra("group_id", 0);
        // Uses mFilterLv, so findViewById must already have run by the time this executes.
        mAdapter = new AddFilterAdapter(mCurrentActivity);
        mFilterLv.setAdapter(mAdapter);
    }

    @Override
    protected void findViewById() {
        mFilterEv = (EditText) findViewById(R.id.et_filter);
        mCommitBt = (Button) findViewById(R.id.bt_commit_filter);
        mCommitBt.setOnClickListener(this);
        mFilterLv = (ListView) findViewById(R.id.filter_list);
        mFilterLv.setOnItemLongClickListener(this);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mFilterListTipsTv = (TextView) findViewById(R.id.filter_list_tips);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while the adapter is empty, so returning to a loaded screen does not fetch
        // again, but a list that loaded empty is requested on every resume. The -1 selects the
        // default loading text, and GetFilterTask.onPostExecute makes the matching closing call.
        if(mAdapter.getCount() == 0){
            showProgressDialog(-1);
            new GetFilterTask().execute();
        }
    }
    @Override
    public void onClick(View v) {
        if(R.id.bt_commit_filter == v.getId()){
            String filter = mFilterEv.getText().toString();
            // An empty field shows a toast and sends nothing. Text made only of spaces passes this
            // check and is posted.
            if(TextUtils.isEmpty(filter)){
                ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_is_null);
            }else {
                showProgressDialog(R.string.add_filter_post);
                String nameString[] = {filter};
                new PostFilterTask().execute(nameString);
            }
        }else if(R.id.back == v.getId()){
            onBackPressed();
        }
    }

    /**
     * Toggles rather than just shows. A call while mProgressOpen is true cancels the dialog and
     * ignores stringId. Otherwise it shows the dialog with the given message, or with the loading
     * text for -1. Calls must come in pairs, one before a task starts and one in its
     * onPostExecute. An unpaired call leaves the dialog in the opposite state. The dialog is built
     * once and reused.
     */
    private void  showProgressDialog(int stringId){
        if(mProgress == null){
            mProgress = new ProgressDialog(mCurrentActivity);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(false);
        }
        if(mProgressOpen){
            mProgressOpen = false;
            mProgress.cancel();
        }else {
            mProgressOpen = true;
            if(stringId != -1){
                mProgress.setMessage(getString(stringId));
            }else {
                mProgress.setMessage(getString(R.string.add_filter_loading));
            }
            mProgress.show();
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Saves the tapped item for the delete dialog. Returning true consumes the long press, so
        // no ordinary item click follows.
        key = (FilterKey) mAdapter.getItem(position);
        showDeleteDialog();
        return true;
    }
    
    public void showDeleteDialog(){
        // The dialog is created only once; later calls just refresh its message with the current
        // key's name.
        if(deleteDialog == null){
            deleteDialog = new AlertDialog.Builder(mCurrentActivity)
            .setTitle(R.string.dialog_title_tips)
            .setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the id from key at tap time and starts the delete, then opens the
                    // progress dialog that DelFilterTask.onPostExecute closes.
                    Integer integer[] = {key.filter_word_id};
                    new DelFilterTask().execute(integer);
                    showProgressDialog(R.string.add_filter_del);
                    deleteDialog.cancel();
                }
            })
            .setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.cancel();
                }
            })
            .create();
        }
        // A call made while the dialog is already up closes it instead of showing it again.
        if(deleteDialog.isShowing()){
            deleteDialog.cancel();
        }else {
            deleteDialog.setMessage(getString(R.string.add_filter_del_dialog_message, key.name));
            deleteDialog.show();
        }
    }
  
    
    /**
     * Posts the typed word as the "name" parameter and passes the raw response text to
     * onPostExecute.
     */
    class PostFilterTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("name", params[0]);
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/filter_word", paramsMap);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closing call paired with the one in onClick. It runs before any result handling, so
            // the dialog closes on every outcome.
            showProgressDialog(R.string.add_filter_post);
            if(!TextUtils.isEmpty(result)){
                FilterKeyHandler handler = null;
                try {
                    // A malformed body leaves handler null after the toast, so none of the code
                    // branches below run.
                    handler = new Gson().fromJson(result, FilterKeyHandler.class);
                } catch (JsonParseException e) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.server_exception);
                }
                if(handler != null){
                    if("e0000".equalsIgnoreCase(handler.code)){
                        ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_success);
                        // On success the returned word goes to the top of the list and the input
                        // is cleared. The "e2026" code shows a word-exists toast and any other
                        // code a generic failure; in both cases the typed text is kept.
                        mAdapter.addTop(handler.data);
                        mAdapter.notifyDataSetChanged();
                        mFilterEv.setText("");
                    }else if("e2026".equalsIgnoreCase(handler.code)){
                        ToastUtils.showLongToast(mCurrentActivity, R.string.filter_word_exists);
                    }else {
                        ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_failed);
                    }
                    
                }
            }else {
                // An empty response gets one of two messages, depending on whether the device has
                // a network connection.
                if(NetUtils.hasNetwork(mCurrentActivity)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.server_exception);
                }else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
                }
            }
        }
    }
    
    /**
     * Parsing and removing key from the adapter happen in doInBackground. The returned Boolean
     * tells onPostExecute whether the list changed.
     */
    class DelFilterTask extends AsyncTask<Integer, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Integer... params) {
            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            // Appending "" turns the Integer id into text, so 42 is sent as "42".
            paramsMap.put("filter_word_id", params[0]+"");
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/del_filterword", paramsMap);
            LogUtils.e("chat", "del = " + result);
            if(!TextUtils.isEmpty(result)){
                JsonHandler handler = null;
                try {
                    handler = new Gson().fromJson(result, JsonHandler.class);
                } catch (JsonParseException e) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_failed);
                }
                if(handler != null){
                    if("e0000".equalsIgnoreCase(handler.code)){
                        ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_success);
                        // Only this success path returns true. Empty, unparsable or error
                        // responses all fall through to false.
                        mAdapter.removeFilterKey(key);
                        return true;
                    }else {
                        ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_failed);
                    }
                }
            }else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_failed);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Closes the dialog opened by the delete button, then redraws the list only when an
            // item was removed.
            showProgressDialog(R.string.add_filter_del);
            if(result){
                mAdapter.notifyDataSetChanged();
            }
        }
        
    }
    
    class GetFilterTask extends AsyncTask<Void, Void, FilterKeysHandler>{

        @Override
        protected FilterKeysHandler doInBackground(Void... params) {
            // Loads every filter word with a GET that has no parameters.
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/filter_words",null);
            // Stays null if parsing throws, which onPostExecute treats the same as an error code.
            FilterKeysHandler handler = null;
            try {
                handler = new Gson().fromJson(result, FilterKeysHandler.class);
            } catch (JsonParseException e) {
            }
            LogUtils.e("chat", "get = " + result);
            return handler;
        }

        @Override
        protected void onPostExecute(FilterKeysHandler result) {
            super.onPostExecute(result);
            // Closing call paired with the one in onResume.
            showProgressDialog(-1);
            if(result != null && "e0000".equalsIgnoreCase(result.code)){
                // On a success code the tip line is always shown, and its text depends on whether
                // any words came back. On failure the tip line is hidden and a toast separates no
                // network from a server error.
                mFilterListTipsTv.setVisibility(View.VISIBLE);
                if(result.data != null && result.data.size() > 0){
                    mFilterListTipsTv.setText(R.string.add_filter_list_tips);
                    mAdapter.addDatas(result.data);
                    mAdapter.notifyDataSetChanged();
                }else {
                    mFilterListTipsTv.setText(R.string.add_filter_list_null_tips);
                }
            }else {
                mFilterListTipsTv.setVisibility(View.GONE);
                if(NetUtils.hasNetwork(mCurrentActivity)){
                    ToastUtils.showLongToast(mCurrentActivity, R.string.server_exception);
                }else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
                }
            }
                    
        }
        
    }
}
