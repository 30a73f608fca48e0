/*
 * Supplies grid rows for the APK files that ApkManager holds, and keeps them current through a
 * local "ACTION_APK_CHANGED" broadcast. The constructor registers the receiver and then loads the
 * first list. Each broadcast makes the receiver fetch the whole list again from ApkManager and
 * call notifyDataSetChanged, so getView redraws from the new list. onDestory has to be called when
 * the adapter is discarded, because it is the only place the receiver is unregistered.
 */
package com.privarex.xiaoy.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.privarex.xiaoy.R;
import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.adapter.binder.ResBinderFactory;
import com.privarex.xiaoy.mgr.ApkManager;
import com.privarex.xiaoy.mgr.domain.Apk;
import com.privarex.xiaoy.ui.item.MyApkItem;
import com.privarex.xiaoy.utils.FileUtils;
import com.privarex.xiaoy.utils.LOG;
import com.privarex.xiaoy.utils.UriHelper;

import java.util.List;

public class MyApkAdapter extends BaseAdapter{

    /**
     * Holds the current snapshot that getCount, getItem and getView read; the receiver replaces it
     * as a whole.
     */
    private List<Apk> mApks;
    private Context mContext;
    private ApkManager mApkManager;

    public MyApkAdapter(Context context) {
        mContext = context;
        mApkManager = ApkManager.getInstance(mContext);
        registerBroadcast();
        mApks = mApkManager.getAll();
        LOG.i("MyApkAdapter create size:"+mApks.size());
    }

    @Override
    public int getCount()
    {
        return mApks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mApks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is only the position, so it points to a different Apk after a reload changes the
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        MyApkItem view;
        final Apk apk = mApks.get(position);
        if (convertView == null) {
            // Only newly created rows get a width of int4scalX(160) and wrap-content height;
            // recycled rows keep the params they were created with.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(XYApp.int4scalX(160), AbsListView.LayoutParams.WRAP_CONTENT);
            view = new MyApkItem(mContext);
            view.setLayoutParams(lp);
        } else {
            view = (MyApkItem) convertView;
        }
		
        view.setName("");
        view.setFileSize("");
        view.setFilePath("");

        // The icon is loaded from a file URL built from the APK's absolute path, with ic_launcher
        // as the fallback drawable.
        ResBinderFactory.bindIconNormal(view.getIconView(), UriHelper.getFileUrl(apk.getFileAbsolutePath()), R.drawable.ic_launcher);
        view.setName(apk.getName());
        view.setFileSize(FileUtils.getFileSizeString(apk.getFileSize()));
        view.setFilePath(apk.getFileAbsolutePath());
        // Each Apk carries its own tag visibility, so a recycled row shows the state of its new
        // item.
        view.setPrepareSelectTagVisibility(apk.getPrepareTagVisibility());
        return view;
    }
	
	public void onDestory(){
		unRegisterBroadcast();
	}

	private void registerBroadcast(){
		LOG.i("MyApkAdapter.registerBroadcast()");
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_APK_CHANGED");
		XYApp.get().registerLocalReceiver(filter, receiver);
	}
	
	private void unRegisterBroadcast(){
		LOG.i("MyApkAdapter.unRegisterBroadcast()");
		XYApp.get().unregisterLocalReceiver(receiver);
	}
	
	/**
	 * Field initializers run before the constructor body, so this receiver already exists when
	 * registerBroadcast passes it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LOG.i("MyApkAdapter.receiver :"+intent.getAction());
			if(intent.getAction().equals("ACTION_APK_CHANGED")){
				List<Apk> apks = ApkManager.getInstance(context).getAll();
				for(Apk app : apks){
					LOG.i("MyApkAdapter.app:"+app.getName()+"  "+app.getPackagName());
				}
				// Assigns the fresh list and then notifies, so the view never reads a count from
				// one list and items from another.
				MyApkAdapter.this.mApks = apks;
				MyApkAdapter.this.notifyDataSetChanged();
				return;
			}
		}
	};

}
