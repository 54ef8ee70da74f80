/*
 * History screen that lists stored scans, empties the store after confirmation, and exports every
 * record to a spreadsheet file for sharing. The list reloads from LocalDataStore on each resume.
 * The export runs on Constants.executor and reaches the main thread only through handler messages:
 * 0 shows the loading dialog, 1 hides it, and 2 carries the file path and offers to share it.
 * exportTask ties both sides together: a running export blocks a second one, and onDestroy cancels
 * it and clears queued messages.
 */
package com.daltalix.tools.wescan.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.analytics.agent.AnalyticsAgent;
import com.daltalix.tools.wescan.Constants;
import com.daltalix.tools.wescan.R;
import com.daltalix.tools.wescan.adapter.HistoryAdapter;
import com.daltalix.tools.wescan.adapter.ListAdapter;
import com.daltalix.tools.wescan.dialog.ConfirmDialog;
import com.daltalix.tools.wescan.dialog.LoadingDialog;
import com.daltalix.tools.wescan.dialog.listener.ConfirmListener;
import com.daltalix.tools.wescan.model.ScanRecord;
import com.daltalix.tools.wescan.util.CommonUtils;
import com.daltalix.tools.wescan.util.LocalDataStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanedCodeHistorysActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    RecyclerView recyclerView;
    HistoryAdapter historyAdapter;

    ConfirmDialog emptyConfirmDialog;
    ConfirmDialog shareDialog;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_history);

        findViewById(R.id.empty).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.previous).setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        historyAdapter = new HistoryAdapter(context);
        // A tap on an item only sets pendingReload.
        historyAdapter.setOnItemClickListener(new ListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> adapter, int position, float x, float y) {
                pendingReload = true;
            }
        });
        recyclerView.setAdapter(historyAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        bannerAdView = findViewById(R.id.smt_ad);
        bannerAdView.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadHistory();
    }

    /**
     * Built with an explicit callback on the thread that creates the activity, so worker messages
     * reach the UI thread, where dialogs can be shown.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // An export cancelled when the screen was left shows nothing on it any more.
            if(exportTask.isCancelled()){
                return true;
            }

            // Handles only the three codes sent by the export runnable; other values fall to the
            // default and are ignored.
            switch (msg.what){
                case 0:
                    if(loadingDialog == null){
                        loadingDialog = new LoadingDialog(context);
                    }
                    loadingDialog.show();
                    break;
                case 1:
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    final String path = (String) msg.obj;
                    if(!TextUtils.isEmpty(path)){
                        // The dialog is built once without a listener, and the listener is
                        // replaced on every export so that it shares the newest path.
                        if(shareDialog == null){
                            shareDialog = new ConfirmDialog(context, R.string.xls_write_success_share_ok, null);
                        }
                        shareDialog.setListener(new ConfirmListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean isConfirmed) {
                                if(isConfirmed) {
                                    //构建intent，并传递文件URI
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    // The exported file is attached as a file URI under a generic
                                    // binary type.
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                                    intent.setType("application/octet-stream");
                                    //启动Intent，开始分享
                                    startActivity(intent);
                                }
                            }
                        });
                        shareDialog.show();
                    }
                default:
                    break;
            }
            // Returning false also passes the message to Handler.handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @pub.devrel.easypermissions.AfterPermissionGranted(100)
    private void requestStoragePermissions() {
        String[] perms = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Asks again on every start while storage access is missing; the granted and denied
        // callbacks are empty, so a refusal does not disable the export button.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_tip1), 100, perms);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        requestStoragePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.previous:
                finish();
                break;
            case R.id.save:
                // A tap while an export is still running is ignored; once that export is done, a
                // new one can start.
                if(exportTask != null && !exportTask.isDone()){
                    return;
                }
                AnalyticsAgent.onEvent(context, "share_history");
                exportTask = Constants.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        // Reads the history with arguments -1, -1 for the file, whereas
                        // loadHistory passes 0, 100 for the list.
                        String path = CommonUtils.exportToXls(LocalDataStore.queryHistory(-1, -1));
                        // The hide message is sent whether or not a path came back, so the loading
                        // dialog closes after every run that returns.
                        handler.sendEmptyMessage(1);
                        if(!TextUtils.isEmpty(path)){
                            Message.obtain(handler, 2, path).sendToTarget();
                        }
                    }
                });
                break;
            case R.id.empty:
                if(emptyConfirmDialog == null){
                    emptyConfirmDialog = new ConfirmDialog(context, R.string.confirm_empty, new ConfirmListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isConfirmed) {
                            if(isConfirmed){
                                // Runs only after the user confirms; the list is then reloaded
                                // from the store so it shows what remains.
                                LocalDataStore.deleteHistory(null);

                                loadHistory();
                            }
                        }
                    });
                }
                emptyConfirmDialog.show();
                break;
        }
    }

    Future exportTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving the screen cancels an unfinished export with interruption, and drops the
        // messages it has queued, so no dialog is shown on the destroyed screen.
        if(exportTask != null){
            exportTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
    }

    private final void loadHistory(){
        // Cleared before reloading so repeated resumes do not append duplicates; a null query
        // result leaves the list empty.
        historyAdapter.clear();

        List<ScanRecord> list = LocalDataStore.queryHistory(0, 100);
        if(list != null) {
            historyAdapter.addItems(list);
        }

        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
}
