/*
 * Supplies grid cells for the apps that AppManager holds, and keeps them current through a local
 * "ACTION_APP_CHANGED" broadcast. Construction registers the receiver and then loads the first
 * list. Each broadcast makes the receiver fetch the whole list again and call notifyDataSetChanged
 * so the cells rebind. onDestory must be called to unregister the receiver.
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

import com.privarex.xiaoy.XYApp;
import com.privarex.xiaoy.mgr.AppManager;
import com.privarex.xiaoy.mgr.domain.App;
import com.privarex.xiaoy.ui.item.MyAppItem;
import com.privarex.xiaoy.utils.LOG;

import java.util.List;

public class MyAppAdapter extends BaseAdapter{

    private List<App> mApps;
    private Context mContext;
    private AppManager mAppManager;

    public boolean isSelect = false;

    public MyAppAdapter(Context context) {
        mContext = context;
        mAppManager = AppManager.getInstance(mContext);
        registerBroadcast();
        mApps = mAppManager.getAll();
    }

    @Override
    public int getCount()
    {
        return mApps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it does not stay fixed across reloads.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        MyAppItem view;
        final App app = mApps.get(position);
        if (convertView == null) {
        	view = new MyAppItem(mContext);
        } else 
            view = (MyAppItem) convertView;

        // Layout params are rebuilt on every bind, so recycled cells also get the fixed width and
        // the scaled height of int4scalX(122).
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, XYApp.int4scalX(122));
        // Both tags are reset to GONE first; the prepare tag is then set from the App, and the
        // multi tag stays hidden.
        view.setPrepareSelectTagVisibility(View.GONE);
        view.setMultiTagVisibility(View.GONE);
        view.setLayoutParams(lp);
        view.setIcon(app.getIcon());
        view.setName(app.getName());
        view.setPrepareSelectTagVisibility(app.getPrepareTagVisibility());
        return view;
    }
    
	public void onDestory(){
		unRegisterBroadcast();
	}

    /**
     * Static, so the scaled width is computed once when the class loads and is shared by every
     * instance.
     */
    private static final int itemWidth = XYApp.int4scalX(90);
    
    public int getItemWidth(){
    	return itemWidth;
    }

	private void registerBroadcast(){
		LOG.i("MyAppAdapter.registerBroadcast()");
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_APP_CHANGED");
		XYApp.get().registerLocalReceiver(filter, receiver);
	}
	
	private void unRegisterBroadcast(){
		LOG.i("MyAppAdapter.unRegisterBroadcast()");
		XYApp.get().unregisterLocalReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LOG.i("MyAppAdapter.receiver :"+intent.getAction());
			if(intent.getAction().equals("ACTION_APP_CHANGED")){
				List<App> apps = AppManager.getInstance(context).getAll();
				for(App app : apps){
					LOG.i("MyAppAdapter.app:"+app.getName()+"  "+app.getPackagName());
				}
				// Replaces the list reference before notifying, so the next getCount and getView
				// calls read the reloaded apps.
				MyAppAdapter.this.mApps = apps;
				MyAppAdapter.this.notifyDataSetChanged();
				return;
			}
		}
	};

}
