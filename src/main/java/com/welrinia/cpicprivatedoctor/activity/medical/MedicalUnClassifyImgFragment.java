/*
 * List fragment for uploaded case images that have not yet been classified, paged 10 at a time
 * from the server, with the first page mirrored into a local cache. It shows the cache first, then
 * replaces it with page 1 when online; load-more appends later pages. A long press enters edit
 * mode, where taps toggle each item's selected flag and report its ID to the parent through
 * callbacks. The parent later calls deleteUnClassfyImg and cancelEditState. The root view is
 * inflated once in onCreate and reused by every onCreateView.
 */
package com.welrinia.cpicprivatedoctor.activity.medical;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.common.view.XListView;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.adapter.MedicalCaseUnClassedAdp;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.interfaces.ICallBackNoParam;
import com.welrinia.cpicprivatedoctor.interfaces.ICallBackWithParam;
import com.welrinia.cpicprivatedoctor.interfaces.IRefresh;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.welrinia.cpicprivatedoctor.model.CaseModel;
import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 待处理图片：已上传、尚未归类的病历图片。长按进入编辑状态，点击选中/取消选中，删除由父页面发起。
 * 第一页缓存在 CachManager.Module_UnClassify_List 下。
 */
public class MedicalUnClassifyImgFragment extends Fragment implements IRefresh, XListView.IXListViewListener {

	private Context mContext;
	private View mMainView;
	private XListView listView;
	private View defautNodataTip;
	private List<MedicalCaseVO> dataList;
	private MedicalCaseUnClassedAdp adapter;
	private CaseModel model;

	private final int ITEMNUMOFSIGLEPAGE = 10;// 每页条数
	private int curRefreshPage = 1;// 当前刷新的页码
	private boolean isEditMode = false;// true 编辑状态

	/**
	 * All four callbacks are invoked with no null check from the list listeners and refreshData,
	 * so the parent must set them before the list is touched.
	 */
	private ICallBackNoParam callParentHidePhotoMenu;
	private ICallBackWithParam editCallBack;// 进入/退出编辑状态 true/false
	private ICallBackWithParam selecteNumBack;// 选中图片ID
	private ICallBackWithParam unSelecteBack;// 取消选中图片ID

	public void setHidePhotoMenuCallBack(ICallBackNoParam callBack) {
		this.callParentHidePhotoMenu = callBack;
	}

	public void setEditCallBack(ICallBackWithParam callBack) {
		this.editCallBack = callBack;
	}

	public void setSelecteNumBack(ICallBackWithParam callBack) {
		this.selecteNumBack = callBack;
	}

	public void unSelecteBack(ICallBackWithParam callBack) {
		this.unSelecteBack = callBack;
	}

	/**
	 * 退出编辑状态，清除选中标记。父页面在 tabEditStatu(false) 里调用，所以这里不回调 editCallBack。
	 */
	public void cancelEditState() {
		isEditMode = false;
		// Clearing the flags on the items keeps them from showing as selected when edit mode is
		// entered again.
		for (MedicalCaseVO vo : dataList) {
			vo.selected = false;
		}
		adapter.setEditMode(false);
		adapter.notifyDataSetChanged();
	}

	private void hidaShowNodaTip(boolean isShow) {
		defautNodataTip.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		mMainView = getActivity().getLayoutInflater().inflate(R.layout.fragment_medical_un_classfy,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		defautNodataTip = mMainView.findViewById(R.id.defautNoDataTip);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		// The same view is returned each time, so it is first detached from any previous
		// container; adding a view that still has a parent throws.
		if (parent != null) {
			parent.removeView(mMainView);
		}
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listView = (XListView) mMainView.findViewById(R.id.unClassfyListRecord);
		// Pull-down refresh is off, which is why onRefresh is empty; only load-more is used.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		dataList = new ArrayList<MedicalCaseVO>();
		adapter = new MedicalCaseUnClassedAdp(getActivity(), dataList);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parent's photo menu is hidden on every press, in or out of edit mode.
				callParentHidePhotoMenu.callBack();
				if (!isEditMode) {
					isEditMode = true;
					adapter.setEditMode(true);
					adapter.notifyDataSetChanged();
					// The parent hears only the transition into edit mode, not repeated long
					// presses.
					editCallBack.callBack(true);
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				callParentHidePhotoMenu.callBack();
				if (!isEditMode) {
					return;
				}
				MedicalCaseVO vo = (MedicalCaseVO) parent.getItemAtPosition(position);
				// Selection is stored on the item so the adapter can draw it; each toggle reports
				// the single ID added or removed.
				vo.selected = !vo.selected;
				if (vo.selected) {
					selecteNumBack.callBack(vo.getID());
				} else {
					unSelecteBack.callBack(vo.getID());
				}
				adapter.notifyDataSetChanged();
			}
		});
		super.onActivityCreated(savedInstanceState);
		model = new CaseModel(getActivity());
		refreshData();
	}

	@Override
	public void refreshData() {
		// 重新加载会丢掉选中标记，先退出编辑状态，让父页面同步
		if (isEditMode) {
			// cancelEditState does not notify the parent, so the false callback is sent here.
			cancelEditState();
			editCallBack.callBack(false);
		}
		fillDataByCache();
		// Offline, the cached page stays on screen and nothing is requested.
		if (NetStatusUtils.isNetworkConnected(mContext)) {
			model.getUnSplitImageList(GlobalVarManage.getPatientID(mContext), 1,
					ITEMNUMOFSIGLEPAGE, getUnSplitImageListCallBack);
		}
	}

	private void fillDataByCache() {
		List<MedicalCaseVO> cacheList = CachManager.getInstance(mContext)
				.findAllCacheBelongModule(MedicalCaseVO.class, CachManager.Module_UnClassify_List);
		dataList.clear();
		if (cacheList != null && cacheList.size() > 0) {
			dataList.addAll(cacheList);
		}
		hidaShowNodaTip(dataList.size() == 0);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		if (!NetStatusUtils.isNetworkConnected(mContext)) {
			ToastUtils.showTextToast(mContext, R.string.tip_net_error);
			// Stops the footer's loading state even though no request was made.
			listView.stopLoadMore();
			return;
		}
		// Asks for the page after the last one the server reported, e.g. 3 after page 2 arrived.
		model.getUnSplitImageList(GlobalVarManage.getPatientID(mContext), curRefreshPage + 1,
				ITEMNUMOFSIGLEPAGE, getUnSplitImageListCallBack);
	}

	/** 获取未归类图片列表的回调 */
	private RequestCallBack<String> getUnSplitImageListCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The footer is reset before the result is checked, so it never stays loading on an
			// error.
			listView.stopLoadMore();
			JsonObject jsrst = ErrorCodeManage.resultToJson(responseInfo.result);
			if (!ErrorCodeManage.isSuccess(jsrst.getCode())) {
				ToastUtils.showErrorToast(mContext, ErrorCodeManage.getCodeMes(jsrst));
				return;
			}
			JsonObject<List<MedicalCaseVO>> jsonObject = model.resultToObjList(responseInfo.result);
			List<MedicalCaseVO> tempListVo = jsonObject.getData();
			// The page number comes from the response, not from what was requested.
			curRefreshPage = jsonObject.getCurrentPage();
			if (curRefreshPage == 1) {
				// Page 1 replaces both the list and the cache, tagging each item with the patient
				// and module so it can be found again. Later pages are appended in memory only:
				// e.g. with full pages of 10, after page 2 the list holds 20 while the cache holds
				// 10.
				dataList.clear();
				// 第一页替换缓存
				CachManager.getInstance(mContext).removeAllCacheForModule(MedicalCaseVO.class,
						CachManager.Module_UnClassify_List);
				for (MedicalCaseVO temp : tempListVo) {
					temp.userID = GlobalVarManage.getPatientID(mContext);
					temp.belongModule = CachManager.Module_UnClassify_List;
				}
				CachManager.getInstance(mContext).addAll(tempListVo);
			}
			dataList.addAll(tempListVo);
			hidaShowNodaTip(dataList.size() == 0);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			listView.stopLoadMore();
			ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
		}
	};

	/**
	 * 在服务器删除图片（ids 如 "3,15"），成功后移除列表行和缓存，再回调父页面。
	 */
	public void deleteUnClassfyImg(final String ids, final ICallBackNoParam callBack) {
		model.deleteImageByIds(ids, new RequestCallBack<String>() {
			// Created in onStart and closed in either callback.
			Dialog load = null;

			@Override
			public void onStart() {
				load = new Dialog(mContext, R.style.dialog_untran);
				View view = View.inflate(mContext, R.layout.dialog_loading, null);
				load.setContentView(view);
				ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_loading);
				progress.setVisibility(ProgressBar.VISIBLE);
				load.setCanceledOnTouchOutside(false);
				load.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				load.dismiss();
				JsonObject jsrst = ErrorCodeManage.resultToJson(responseInfo.result);
				if (!ErrorCodeManage.isSuccess(jsrst.getCode())) {
					ToastUtils.showErrorToast(mContext, ErrorCodeManage.getCodeMes(jsrst));
					return;
				}
				// IDs are matched as strings: e.g. "3,15" removes the rows whose getID() renders
				// as 3 or 15. Removal goes through the iterator to avoid a concurrent modification
				// error.
				List<String> idList = Arrays.asList(ids.split(","));
				Iterator<MedicalCaseVO> it = dataList.iterator();
				while (it.hasNext()) {
					if (idList.contains("" + it.next().getID())) {
						it.remove();
					}
				}
				for (String id : idList) {
					// Each cache delete is limited to this module, so rows with the same ID under
					// other modules stay.
					CachManager.getInstance(mContext).removeCache(MedicalCaseVO.class,
							WhereBuilder.b("belongModule", "=", CachManager.Module_UnClassify_List)
									.and("ID", "=", id));
				}
				hidaShowNodaTip(dataList.size() == 0);
				adapter.notifyDataSetChanged();
				// The parent is called back only after a successful delete.
				callBack.callBack();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				load.dismiss();
				ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
			}
		});
	}
}
