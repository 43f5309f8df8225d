/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent turns downward drags at the top
 * into header height, divided by the damping factor, and on release either starts a refresh or
 * collapses the header. The footer starts loading when clicked, or when scrolling stops with the
 * last row visible. mPullRefreshing and mPullLoading block repeat callbacks until the caller ends
 * them with stopRefresh or stopLoadMore.
 */
package com.welrinia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带下拉刷新头部和加载更多底部的 ListView。头部总占第0行（下拉关闭时高度为0），
 * 所以列表项的 position 比数据下标大1。
 * 下拉超过头部内容高度后松手调用 onRefresh；滚动到底部或点击底部调用 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private final static float OFFSET_RADIO = 1.8f; // 下拉阻尼
    private final static int HEADER_HEIGHT_DP = 60; // 与 xlistview_header 内容高度一致

    /**
     * This field is public, so outside code can change the header directly.
     */
    public XListViewHeader mHeaderView;
    private XListViewFooter mFooterView;
    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;

    /**
     * -1 means no gesture baseline yet; the next touch event sets it.
     */
    private float mLastY = -1;
    /**
     * Converts the dp value to pixels; 60 dp at density 2 is 120 px.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Registers this as the real scroll listener. The overridden setOnScrollListener below
        // only stores the caller's listener, so both keep receiving events.
        super.setOnScrollListener(this);
        mHeaderViewHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mHeaderView = new XListViewHeader(context);
        // 头部不可选中，点击不会触发 onItemClick
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部最后加入，保证在所有行之后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
            // Applies any earlier setPullLoadEnable choice now that the footer is in the list.
            setPullLoadEnable(mEnablePullLoad);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mHeaderView.setVisiableHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Re-enabling clears a load in progress and puts the footer back into its idle state.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        } else {
            mFooterView.hide();
        }
        mFooterView.setClickable(enable);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            mHeaderView.setVisiableHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // Repeated triggers from scroll stops or clicks are ignored until stopLoadMore resets
        // mPullLoading.
        if (!mEnablePullLoad || mPullLoading) return;
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Raw screen coordinates are used because resizing the header shifts the list's own
            // coordinates during the drag.
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
                mHeaderView.setVisiableHeight(mHeaderView.getVisiableHeight() + (int) (deltaY / OFFSET_RADIO));
                mHeaderView.setState(mHeaderView.getVisiableHeight() > mHeaderViewHeight
                        ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                // Keeps the list pinned to its first row while the header changes size.
                setSelection(0);
                // Consuming the move stops the list from also scrolling.
                return true;
            }
            break;
        default:
            // Any action other than down or move ends the gesture, so the next one starts a fresh
            // baseline.
            mLastY = -1;
            if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > 0) {
                // 这次手势是下拉，不能再被当成点击列表项
                ev.setAction(MotionEvent.ACTION_CANCEL);
                if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                    // 松手时超过头部高度：停在头部高度并刷新
                    mPullRefreshing = true;
                    mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                    mHeaderView.setVisiableHeight(mHeaderViewHeight);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else {
                    // The header was released short of its full height: collapse it without
                    // refreshing.
                    mHeaderView.setVisiableHeight(0);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 只在用户滚动停下且底部可见时加载，避免列表较短时一显示就触发
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Callers must answer onRefresh with stopRefresh and onLoadMore with stopLoadMore; until they
     * do, further callbacks of that kind are suppressed.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
