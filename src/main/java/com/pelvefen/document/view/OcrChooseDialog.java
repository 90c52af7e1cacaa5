/*
 * Presents a choice of recognition options in a dialog: tencentText, googleLayout and an optional
 * adLayout. The stored count under the key ocr_count is shown when the dialog is created. Picking
 * googleLayout spends one use from that count, while the other two options leave it unchanged.
 * Each successful choice closes the dialog and reports to the OcrChooseListener, which may be
 * null.
 */
package com.pelvefen.document.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvefen.document.R;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.util.DensityUtil;
import com.pelvefen.document.util.ToastUtils;

public class OcrChooseDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tencentText;
    private LinearLayout googleLayout;
    private RelativeLayout adLayout;

    private TextView timesText;
    private Boolean adVisible;

    private OcrChooseListener listener;

    public interface OcrChooseListener{
        void onTimesChanged();
        void onTencentSelected();
        void onAdSelected();
    }

    public OcrChooseDialog(Context context,boolean adVisible,OcrChooseListener listener) {
        super(context, R.style.LeDialog);
        this.context = context;
        this.adVisible = adVisible;
        this.listener = listener;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ocr_choose);
        View dialogRoot = findViewById(R.id.ll_dialog);
        // The dialog width leaves a 15 dp margin on each side; for example, a 1080 px wide screen
        // where dpToPx(15) gives 45 yields 1080 - 90 = 990 px.
        dialogRoot.getLayoutParams().width = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(15) * 2;

        tencentText = findViewById(R.id.tv_ocr_tencent);
        googleLayout = findViewById(R.id.ll_ocr_google);
        adLayout = findViewById(R.id.rl_ocr_ad);
        timesText = findViewById(R.id.tv_ocr_times);
        // The count is read once here and is not refreshed while the dialog stays open.
        timesText.setText(String.valueOf(AppPreferences.getInstance().getInt("ocr_count", 0)));
        // INVISIBLE rather than GONE keeps the ad option's space in the layout when the option is
        // hidden.
        if (adVisible){
            adLayout.setVisibility(View.VISIBLE);
        }else {
            adLayout.setVisibility(View.INVISIBLE);
        }
        tencentText.setOnClickListener(this);
        googleLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_ocr_tencent:
                if (listener!= null)
                    listener.onTencentSelected();
                dismiss();
                break;
            case R.id.ll_ocr_google:
                // A use left is taken for the enhanced engine; with none left only a toast shows and the
                // dialog stays open.
                int count = AppPreferences.getInstance().getInt("ocr_count", 0);
                if (count > 0) {
                    AppPreferences.getInstance().putInt("ocr_count", count - 1);
                    dismiss();
                    // The listener runs after the reduced count is stored and the dialog is
                    // dismissed, so it reads the new value.
                    if (listener != null)
                        listener.onTimesChanged();
                } else {
                    ToastUtils.showToast(getContext(),R.string.not_enough_ocr_usage);
                }
                break;
            case R.id.rl_ocr_ad:
                if (listener !=null)
                    listener.onAdSelected();
                dismiss();
                break;
        }
    }
}
