/*
 * Shows the medical-record categories of the current patient inside a view pager page, first from
 * the local cache and then from the server. The view is inflated once in onCreate and returned by
 * onCreateView. onActivityCreated then builds the list, its adapter and the model, and calls
 * refreshData. refreshData fills dataList from cache and starts a request. That request's callback
 * replaces dataList, rewrites the cache and toggles the empty-state tip. Tapping a row opens
 * MedicalTypeInfoListActivity with the row's type code and display name.
 */
package com.welrinia.cpicprivatedoctor.activity.medical;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.adapter.MedicalLibItemAdapter;
import com.welrinia.cpicprivatedoctor.bean.MedicalLibTypeVO;
import com.welrinia.cpicprivatedoctor.bean.MedicalTypeData;
import com.welrinia.cpicprivatedoctor.bean.MedicalTypeDictVo;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.interfaces.ICallBackNoParam;
import com.welrinia.cpicprivatedoctor.interfaces.IRefresh;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.welrinia.cpicprivatedoctor.model.CaseModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class MedicalLibFragment extends Fragment implements IRefresh{
	
	private Context mContext;
	
	private View mMainView;
	
	private ListView listView;
	
	private List<MedicalLibTypeVO> dataList;
	
	private MedicalLibItemAdapter medicalTypeAdapter;
	
	private CaseModel model;
	
	private MedicalTypeData typeMap;
	
	private TextView tv;
	private Button btn;
	
	/**
	 * Called unconditionally on every row click, so the host must register it through
	 * setHidePhotoMenuCallBack before the user can tap a row.
	 */
	private ICallBackNoParam callParentHidePhotoMenu;
	
	private LinearLayout defautNodataTip;
	
	public void setHidePhotoMenuCallBack(ICallBackNoParam callBack) {
		this.callParentHidePhotoMenu = callBack;
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so the hidden tip takes no space in the layout.
	 */
	private void hidaShowNodaTip(boolean isShow) {
		int visibleStatus=isShow?View.VISIBLE:View.GONE;
		defautNodataTip.setVisibility(visibleStatus);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listView = (ListView)mMainView.findViewById(R.id.medicalList);
		dataList = new ArrayList<MedicalLibTypeVO>();
		medicalTypeAdapter = new MedicalLibItemAdapter(getActivity(), dataList);
		listView.setAdapter(medicalTypeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Lets the host hide its photo menu before the category screen is launched.
				callParentHidePhotoMenu.callBack();
				Intent intent = new Intent(getActivity(), MedicalTypeInfoListActivity.class);
				MedicalLibTypeVO vo = dataList.get(position);
				int currenttype = vo.getCaseType();
				// The dictionary is keyed by the type code as a string, so type 3 is looked up as
				// "3"; the entry's name becomes the title of the next screen.
				MedicalTypeDictVo dictVo = typeMap.getMedicalDictVoByType("" + currenttype);
				// These two extra keys are the ones MedicalTypeInfoListActivity.initData reads; a
				// type of -1 there means the type extra was absent.
				intent.putExtra("com.welrinia.privatedoctor.medical.type", currenttype);
				intent.putExtra("com.welrinia.privatedoctor.medical.typeName", dictVo.getName());
				startActivity(intent);
			}
		});
		super.onActivityCreated(savedInstanceState);
		// The model must exist before refreshData, because refreshData sends its request through
		// it.
		model = new CaseModel(getActivity());
		refreshData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getActivity();
		LayoutInflater inflater = this.getActivity().getLayoutInflater();

		// The view pager only supplies layout parameters here (attach is false), and this single
		// View is reused every time onCreateView runs.
		mMainView = inflater.inflate(R.layout.fragment_medical_lib,
				(ViewGroup)getActivity().findViewById(R.id.viewpager), false);
		
		defautNodataTip = (LinearLayout) mMainView.findViewById(R.id.defautNoDataTip);
		typeMap = new MedicalTypeData();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mMainView outlives the fragment's view, so an earlier container may still hold it; a
		// View that already has a parent cannot be added to another, hence the detach.
		ViewGroup parent = (ViewGroup) mMainView.getParent();

		if (parent != null) {
			parent.removeView(mMainView);
		}

		return mMainView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void refreshData() {
		// Cached categories appear at once so the screen is not blank while the request runs; the
		// server response then replaces them.
		fillDataByCache();
		String patientId = GlobalVarManage.getPatientID(getActivity());
		model.findImageDicLabel(patientId,findImageDicLabelCallBack);
	}

	private void fillDataByCache() {
		// A null or empty cache result leaves dataList empty, which shows the no-data tip.
		List<MedicalLibTypeVO> cacheList = CachManager.getInstance(mContext).findAllUserCache(MedicalLibTypeVO.class);
		dataList.clear();
		if(cacheList!=null && cacheList.size()>0){
			dataList.addAll(cacheList);
		}
		hidaShowNodaTip(dataList.size()==0);
		medicalTypeAdapter.notifyDataSetChanged();
	}
	
	/** 
	 * 功能描述：查询所有的类型
	 */
	private RequestCallBack<String> findImageDicLabelCallBack=new RequestCallBack<String>() {
		// One callback instance serves every refresh; each onStart replaces load with a fresh
		// modal dialog that the matching onSuccess or onFailure dismisses.
		Dialog load = null;
		@Override
		public void onStart() {
			load = new Dialog(mContext, R.style.dialog_untran);
			View view = View.inflate(mContext, R.layout.dialog_loading, null);
			load.setContentView(view);
			ProgressBar progress = (ProgressBar) view
					.findViewById(R.id.pb_loading);
			progress.setVisibility(ProgressBar.VISIBLE);
			load.setCanceledOnTouchOutside(false);
			load.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			load.dismiss();
			// dataList is emptied before the result code is checked, so a non-success code leaves
			// the list empty, shows the tip and reports the server message, while a network
			// failure keeps the cached rows.
			dataList.clear();
			JsonObject jrslt = ErrorCodeManage.resultToJson(responseInfo.result);
			if (ErrorCodeManage.isSuccess(jrslt.getCode())) {
				// The same raw response is parsed a second time, now into typed category objects.
				JsonObject<List<MedicalLibTypeVO>> jsonObject = model.resultToMedicalLibTypeVOList(responseInfo.result);
				//删除所有标签缓存
				CachManager.getInstance(mContext).removeCache(MedicalLibTypeVO.class);
				List<MedicalLibTypeVO> list = jsonObject.getData();
				dataList.addAll(list);
				hidaShowNodaTip(dataList.size()==0);
				
				// Each category is stamped with the response time before it is written back to the
				// cache.
				for (MedicalLibTypeVO medicalLibTypeVO : dataList) {
					medicalLibTypeVO.setFullTime(jsonObject.getTime());
				}
				CachManager.getInstance(mContext).addAll(dataList);
				medicalTypeAdapter.notifyDataSetChanged();
			} else {
				hidaShowNodaTip(dataList.size()==0);
				medicalTypeAdapter.notifyDataSetChanged();
				ToastUtils.showErrorToast(mContext, ErrorCodeManage.getCodeMes(jrslt));
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			load.dismiss();
			ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
		}
	};
	
}
