/*
 * Turns the base LeDialog into a text-entry dialog. The constructor hides the message view and
 * shows a three-line edit field. When the dialog is shown, it posts a delayed message to a
 * handler, which focuses the field and opens the soft keyboard. The handler keeps only a weak
 * reference to the dialog, so a pending message does nothing once the dialog has been collected.
 */
package com.pelvefen.document.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvefen.document.R;
import com.pelvefen.document.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 带有编辑输入框的弹出dialog
 */
public class EditDialog extends LeDialog {
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the dialog. Message 1 hides the keyboard and message 2 shows it.
	 */
	private DialogHandler handler = new DialogHandler(this);


	public EditDialog(Context context) {
		this(context, R.style.LeDialog);
	}

	public EditDialog(Context context, int styleId) {
		super(context, styleId);
		mTextView.setVisibility(View.GONE);
		mEditView.setVisibility(View.VISIBLE);
		setLines(3);
		setOnShowListener(this::onDialogShow);
	}

	private void onDialogShow(DialogInterface dialog) {
		Logger.debug("LeEditDialog", "onShow");
		// 延迟弹出软键盘（消息2：显示键盘）
		handler.sendEmptyMessageDelayed(2, 50);
	}

	public void setLines(int lines) {
		mEditView.setLines(lines);
	}

	@Override
	public void setText(String string) {
		mEditView.setText(string);
		if (!TextUtils.isEmpty(string)) {
			// Puts the cursor after the last character; for example, "abc" gives selection 3. Null
			// or empty text skips this step.
			mEditView.setSelection(string.length());
		}
	}

	protected void hideKeyboard() {
		if (mEditView == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the window token of the activity's focused view. Nothing
		// happens when the context is not an Activity or when no view has focus.
		if (imm != null && getContext() instanceof Activity) {
			View view = ((Activity) getContext()).getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected void showKeyboard() {
		if (mEditView == null) {
			return;
		}
		// The field is made focusable and given focus before showSoftInput, because that call acts
		// on the view that is to receive input.
		mEditView.setFocusable(true);
		mEditView.setFocusableInTouchMode(true);
		mEditView.requestFocus();
		// 设置显示键盘
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private static class DialogHandler extends Handler {
		private WeakReference<EditDialog> dialogRef;

		private DialogHandler(EditDialog parent) {
			dialogRef = new WeakReference<>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			EditDialog dialog = dialogRef.get();
			if (dialog == null) {
				return;
			}

			switch (msg.what) {
				case 1:
					dialog.hideKeyboard();
					break;
				case 2:
					dialog.showKeyboard();
					break;
			}
		}
	}
}
