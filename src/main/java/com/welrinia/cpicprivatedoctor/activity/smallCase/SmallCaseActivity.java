/*
 * Shows the patient's small cases as a paged pull list. initData asks for page 1, pull-down
 * refresh asks for page 1 again, and pull-up asks for the page after currentPage. Every request
 * goes through getSmallCases. Its success callback either replaces the list (page 1) or appends to
 * it, then updates currentPage, the load-more switch and the empty-data tip. caseList is shared
 * with SmallCaseAdapter, so it is changed in place and the adapter is only notified. The detail
 * screen marks these same item objects as read, and onResume picks that up by redrawing.
 */
package com.welrinia.cpicprivatedoctor.activity.smallCase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.common.view.XListView;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.adapter.SmallCaseAdapter;
import com.welrinia.cpicprivatedoctor.bean.smallCase.SmallCaseItemVO;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.model.SmallCaseModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 微病历列表：患者的微病历分页显示，下拉刷新第一页，上拉加载下一页。
 */
public class SmallCaseActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageView iv_titlebar_left;
	private TextView tv_titlebar_title;
	private ProgressBar pb_title;
	private TextView tv_no_case;
	private XListView xlv_smallCase;
	private SmallCaseAdapter caseAdapter;
	/**
	 * Handed to the adapter once in initData; clear and addAll keep this same instance, so the
	 * adapter keeps seeing the current contents.
	 */
	private List<SmallCaseItemVO> caseList = new ArrayList<SmallCaseItemVO>();
	private SmallCaseModel model;
	private final int requestNum = 10;// 每页条数
	private final int isSend = 1;// 只取已发送给患者的微病历
	/**
	 * Only moves forward on a successful response, so a failed load-more asks for the same page
	 * again the next time.
	 */
	private int currentPage = 1;// 已加载到的页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_small_case);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		pb_title = (ProgressBar) findViewById(R.id.pb_title);
		tv_no_case = (TextView) findViewById(R.id.defautNoDataTip);
		xlv_smallCase = (XListView) findViewById(R.id.xlv_smallCase);
		pb_title.setVisibility(View.GONE);
		xlv_smallCase.setPullRefreshEnable(true);
		// 收到满页后才开启加载更多
		xlv_smallCase.setPullLoadEnable(false);
	}

	@Override
	protected void initData() {
		tv_titlebar_title.setText(R.string.small_case);
		caseAdapter = new SmallCaseAdapter(mContext, caseList);
		xlv_smallCase.setAdapter(caseAdapter);
		model = new SmallCaseModel(mContext);
		// model must exist before this call, since getSmallCases uses it at once.
		getSmallCases(1);
	}

	@Override
	protected void setListener() {
		iv_titlebar_left.setOnClickListener(this);
		xlv_smallCase.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 详情页把打开的病历标记为已读，回到列表时刷新已读标记
		caseAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		getSmallCases(1);
	}

	@Override
	public void onLoadMore() {
		getSmallCases(currentPage + 1);
	}

	private void getSmallCases(final int page) {
		model.getSmallCaseByPatientId(isSend, GlobalVarManage.getPatientID(mContext), requestNum, page, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				pb_title.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pb_title.setVisibility(View.GONE);
				// Both stop calls run whichever gesture started the request, so neither the header
				// nor the footer stays spinning.
				xlv_smallCase.stopRefresh();
				xlv_smallCase.stopLoadMore();
				JsonObject jsrst = ErrorCodeManage.resultToJson(responseInfo.result);
				if (ErrorCodeManage.isSuccess(jsrst.getCode())) {
					List<SmallCaseItemVO> pageList = model.resultToCaseList(responseInfo.result).getData();
					// 第一页替换已有列表，后续页追加
					if (page == 1) {
						caseList.clear();
					}
					caseList.addAll(pageList);
					currentPage = page;
					// Load-more stays on only after a full page. With requestNum 10, a page of 10
					// enables it and a page of 7 turns it off. If the last page holds exactly 10,
					// the next load returns 0 items and turns it off then.
					xlv_smallCase.setPullLoadEnable(pageList.size() >= requestNum);
					caseAdapter.notifyDataSetChanged();
					// The tip depends on the whole list, so an empty later page does not show it
					// while earlier items remain.
					tv_no_case.setVisibility(caseList.size() == 0 ? View.VISIBLE : View.GONE);
				} else {
					// On a server error code, the list, currentPage and load-more state are all
					// left as they were.
					ToastUtils.showErrorToast(mContext, ErrorCodeManage.getCodeMes(jsrst));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pb_title.setVisibility(View.GONE);
				xlv_smallCase.stopRefresh();
				xlv_smallCase.stopLoadMore();
				ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
			}
		});
	}
}
