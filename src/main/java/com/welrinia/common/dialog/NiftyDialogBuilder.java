/*
 * A full-screen dialog with two modes on one inflated layout. In toast mode a message and an
 * optional icon are shown, and the dialog can close itself 1600 ms after showing. In alert mode a
 * separate message view and optional OK and Cancel buttons with callbacks are shown. Both modes go
 * through preToast, which hides the icon and buttons, installs the close callback and sets a 700
 * ms animation, and the show listener starts the entry effect. dismiss cancels any pending
 * auto-close and then fires the close callback.
 */
package com.welrinia.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.common.effects.BaseEffects;
import com.welrinia.common.effects.Effectstype;

public class NiftyDialogBuilder extends Dialog implements DialogInterface {

	public interface OnToastClosed {
		void onToastClosed();
	}

	public interface OnToastBtnClicked {
		void onToastBtnClicked();
	}

	/**
	 * The entry animation played each time the dialog is shown.
	 */
	private Effectstype curEffectType = Effectstype.Fadein;

	/**
	 * -1 keeps the animator's own duration; preToast sets 700 on every show.
	 */
	private int mDuration = -1;
	/**
	 * Set by both isCancelableOnTouchOutside and isCancelable, and whichever ran last decides
	 * whether tapping the layout dismisses.
	 */
	private boolean isCancelable = true;
	private boolean isAutoClose = true;
	private static volatile NiftyDialogBuilder instance = null;
	private View mDialogView;
	private RelativeLayout mRelativeLayoutView;
	private TextView mMessage, mAlertMsg;
	/**
	 * Points to mMessage in toast mode or mAlertMsg in alert mode. It must be assigned before
	 * withMessage runs, or setText is called on null.
	 */
	private TextView curMsgText;
	private Button okBtn, cancelBtn;
	private ImageView mIcon;
	private Context _context;
	private static int mOrientation = 1;
	private OnToastClosed onClosed;
	private OnToastBtnClicked onOkFun;
	private OnToastBtnClicked onCancelFun;
	private Handler handler;

	/**
	 * The cast holds because show only posts this runnable when _context is an Activity. Dismissal
	 * is skipped once the activity is finishing.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Activity atv = (Activity) _context;
			if (atv != null && !atv.isFinishing()) {
				dismiss();
			}
		}
	};

	public NiftyDialogBuilder(Context context) {
		super(context);
		init(context);

	}

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		init(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Widening the window to match the parent in both directions lets the layout fill the
		// screen instead of the default dialog size.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
	}

	public void setEffectType(Effectstype type) {
		curEffectType = type;
	}

	private void init(Context context) {
		_context = context;
		mDialogView = View.inflate(context, R.layout.toast_user, null);
		mRelativeLayoutView = (RelativeLayout) mDialogView
				.findViewById(R.id.toast_layout);
		mMessage = (TextView) mDialogView.findViewById(R.id.txt_context);
		mAlertMsg = (TextView) mDialogView
				.findViewById(R.id.txt_alert_context);
		mIcon = (ImageView) mDialogView.findViewById(R.id.image_toast);
		okBtn = (Button) mDialogView.findViewById(R.id.buttonOK);
		cancelBtn = (Button) mDialogView.findViewById(R.id.buttonCancel);

		setContentView(mDialogView);
		// The effect is restarted on every show, so a reused dialog animates again each time.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				start(curEffectType);
			}
		});
		// A tap on the layout area closes the dialog only while isCancelable is true.
		mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isCancelable) {
					dismiss();
				}
			}
		});
		// The button callback runs before dismiss, so any close callback fires after it.
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onOkFun != null) {
					onOkFun.onToastBtnClicked();
				}
				dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onCancelFun != null) {
					onCancelFun.onToastBtnClicked();
				}
				dismiss();
			}
		});
	}

	/**
	 * set toast messge
	 * 
	 * @param msg
	 */
	private void withMessage(CharSequence msg) {
		curMsgText.setText(msg);
	}

	private void withIcon(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
		mIcon.setVisibility(View.VISIBLE);
	}

	private void withDuration(int duration) {
		this.mDuration = duration;
	}

	private void withEffect(Effectstype effect) {
		this.curEffectType = effect;
	}

	/**
	 * Updates both the field used by the layout tap and the dialog's own touch-outside setting.
	 */
	private void isCancelableOnTouchOutside(boolean cancelable) {
		this.isCancelable = cancelable;
		this.setCanceledOnTouchOutside(isCancelable);
	}

	private void SetAutoClose(boolean autoClose) {
		this.isAutoClose = autoClose;
	}

	public void isCancelable(boolean cancelable) {
		this.isCancelable = cancelable;
		// setCancelable also controls whether the back key can cancel the dialog.
		this.setCancelable(isCancelable);
	}

	@Override
	public void show() {
		// With a non-Activity context, or a finishing activity, show does nothing and no
		// auto-close is scheduled.
		if (_context instanceof Activity) {
			Activity atv = (Activity) _context;
			if (!atv.isFinishing()) {
				super.show();
				if (isAutoClose) {
					if (handler == null) {
						handler = new Handler();
					}
					// An auto-closing toast stays for 1600 ms after show, which includes the 700
					// ms entry animation.
					handler.postDelayed(runnable, 1600);
				}
			}
		}
	}

	private void start(Effectstype type) {
		BaseEffects animator = type.getAnimator();
		// Any value other than -1 is made positive, e.g. -500 becomes 500.
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(mRelativeLayoutView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (handler != null) {
			// Removing the pending runnable stops a manual close from being followed by a second
			// dismiss and a second onClosed call.
			handler.removeCallbacks(runnable);
		}
		if (onClosed != null) {
			onClosed.onToastClosed();
		}
	}

	public String getString(int id) {
		return _context.getResources().getString(id);
	}

	/**
	 * simple show toast message
	 * 
	 * @param toastText
	 *            toast's message
	 * @param autoClose
	 *            if auto close after time, just disappear, false -> won't
	 *            auto-disappear
	 * @param isCanCloseByOutClick
	 *            if can close by click other position
	 * @param _onClose
	 *            called after the toast is dismissed
	 */
	public void advShowToast(String toastText, int imgId, boolean autoClose,
			boolean isCanCloseByOutClick, OnToastClosed _onClose) {
		mAlertMsg.setVisibility(View.GONE);
		mMessage.setVisibility(View.VISIBLE);
		curMsgText = mMessage;
		preToast(toastText, imgId, autoClose, isCanCloseByOutClick, _onClose);
		show();
	}

	private void preToast(String toastText, int imgId, boolean autoClose,
			boolean isCanCloseByOutClick, OnToastClosed _onClose) {
		reset();
		onClosed = _onClose;
		withMessage(toastText);
		// -1 means no icon; reset has already hidden it, so nothing is shown.
		if (imgId != -1) {
			withIcon((_context.getResources().getDrawable(imgId)));
		}
		isCancelableOnTouchOutside(isCanCloseByOutClick);
		withDuration(700);
		SetAutoClose(autoClose);
		withEffect(curEffectType);

	}

	private void reset() {
		mIcon.setVisibility(View.GONE);
		okBtn.setVisibility(View.GONE);
		cancelBtn.setVisibility(View.GONE);
	}

	/**
	 * original alert box builder fun
	 * 
	 * @param toastText
	 *            showmsg
	 * @param imgId
	 *            icon res id
	 * @param okBtnLableTxt
	 *            btn1's lable_text, if null will not display
	 * @param cancelLableTxt
	 *            btn2's lable_text, if null will not display
	 * @param okFun
	 *            btn1's callback
	 * @param calcenFun
	 *            btn2's callback
	 */
	public void advShowAlert(String toastText, int imgId, String okBtnLableTxt,
			String cancelLableTxt, OnToastBtnClicked okFun,
			OnToastBtnClicked calcenFun) {
		mAlertMsg.setVisibility(View.VISIBLE);
		mMessage.setVisibility(View.GONE);
		curMsgText = mAlertMsg;
		// Alerts never auto-close, ignore outside taps and clear any earlier close callback, so
		// they stay up until a button is pressed.
		preToast(toastText, imgId, false, false, null);
		// A null label hides its button, and an empty string still shows a button with no text.
		okBtn.setVisibility(okBtnLableTxt == null ? View.GONE : View.VISIBLE);
		cancelBtn
				.setVisibility(cancelLableTxt == null ? View.GONE : View.VISIBLE);
		okBtn.setText(okBtnLableTxt);
		cancelBtn.setText(cancelLableTxt);
		onOkFun = okFun;
		// These callbacks stay assigned after a later toast, but reset hides the buttons there, so
		// they cannot be pressed.
		onCancelFun = calcenFun;
		show();
	}
	
	/**
     * 去除取消监听事件
     */
	public void unregistCancelFun() {
		// Clearing the listener means a later cancel, such as a back press, no longer reaches any
		// earlier cancel handler.
		this.setOnCancelListener(null);
	}
}
