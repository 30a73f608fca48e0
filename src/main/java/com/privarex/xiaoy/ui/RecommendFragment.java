/*
 * Builds the recommendation page: a RecommendLayout filled with four bundled placeholder images.
 * Recommendation data is loaded asynchronously from Api.RECOMMEND_URL. The data-changed and error
 * listeners both end in onLoadCompleted, which tells success from failure by whether the error is
 * null. On success, the four remote images replace the placeholders.
 */
package com.privarex.xiaoy.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.privarex.xiaoy.R;
import com.privarex.xiaoy.adapter.binder.ResBinderFactory;
import com.privarex.xiaoy.data.api.Api;
import com.privarex.xiaoy.data.model.OnDataChangedListener;
import com.privarex.xiaoy.data.model.ResourcePaginatedList;
import com.privarex.xiaoy.res.RecommendGameRes;
import com.privarex.xiaoy.ui.layout.RecommendLayout;
import com.privarex.xiaoy.utils.ToastUtil;

public class RecommendFragment extends Fragment {

	private RecommendLayout mRecommendLayout;
	private ResourcePaginatedList list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRecommendLayout = new RecommendLayout(getActivity());
		
		// Loading starts before the placeholders are set; they stay visible until remote images
		// are bound.
		loadData();
		
		mRecommendLayout.setImage2(R.drawable.recommend_test_1);
		mRecommendLayout.setImage3(R.drawable.recommend_test_2);
		mRecommendLayout.setImage4(R.drawable.recommend_test_3);
		mRecommendLayout.setImage5(R.drawable.recommend_test_4);
		return mRecommendLayout;
	}
	
	private void loadData(){
		list = new ResourcePaginatedList(Api.RECOMMEND_URL, 
				true,
				true,
				false,
				false);
		list.addDataChangedListener(new OnDataChangedListener() {
			@Override
			public void onDataChanged() {
				onLoadCompleted(null);
			}
		});
		list.addErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onLoadCompleted(error);
			}
		});
		// Results arrive later through the two listeners registered above, not from this call.
		list.startLoadItems();
	}
	
    private void onLoadCompleted(VolleyError error){
    	// Success needs a null error and at least one item; an empty result is treated as a
    	// failure and shows the retry toast.
    	if (error == null && list.getCount() > 0) {
    		// Only the first list entry is read, as a RecommendGameRes.
    		RecommendGameRes res = (RecommendGameRes)list.getItem(0);
			int groupType = res.groupType;
			
			// 目前只支持四张
			if (res.itemList.length == 4) {
				RecommendGameRes.RecommendGameItemRes itemRes = res.itemList[0];
				ResBinderFactory.bindIconNormal(mRecommendLayout.getImage2(), itemRes.img, R.drawable.recommend_test_1);
				itemRes = res.itemList[1];
				ResBinderFactory.bindIconNormal(mRecommendLayout.getImage3(), itemRes.img, R.drawable.recommend_test_2);
				itemRes = res.itemList[2];
				ResBinderFactory.bindIconNormal(mRecommendLayout.getImage4(), itemRes.img, R.drawable.recommend_test_3);
				itemRes = res.itemList[3];
				ResBinderFactory.bindIconNormal(mRecommendLayout.getImage5(), itemRes.img, R.drawable.recommend_test_4);
			}
		} else {
			ToastUtil.getInstance(getActivity()).makeText("加载错误,请重试");
		}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecommendFragment"); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecommendFragment");
	}
}
