/*
 * Shows a translated photo: the image, an overlay of the translated lines placed over the area the
 * recognised boxes cover, and two scrolling panels with the source and translated text. start
 * packs the language pair, image path and both result lists into intent extras that onCreate reads
 * back. populateViews joins the text, computes the union of the boxes and reads the photo's pixel
 * size, and a layout listener maps that union into view coordinates. Buttons copy either panel,
 * toggle the overlay or close the screen.
 */
package com.pelvefen.document.translate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvefen.document.OCR.TencentOcrResult;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.image.ImageLoader;
import com.pelvefen.document.image.ImageOptions;
import com.pelvefen.document.util.ToastUtils;

import java.util.ArrayList;

public class TranslateResultActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.image)
    ImageView imageView;
    @BindView(R.id.tran_result)
    TextView tranResult;
    @BindView(R.id.artworkMaster)
    Button artworkMaster;
    @BindView(R.id.finish)
    Button finish;
    @BindView(R.id.fromLanguage)
    TextView fromLanguage;
    @BindView(R.id.fromText)
    TextView fromText;
    @BindView(R.id.fromCopy)
    Button fromCopy;
    @BindView(R.id.toLanguage)
    TextView toLanguage;
    @BindView(R.id.toText)
    TextView toText;
    @BindView(R.id.toCopy)
    Button toCopy;
    /**
     * Its names label the two panels and its codes tag the copy events.
     */
    private TranslatePair translatePair;
    private String imagePath;
    /**
     * Both lists are replaced in onCreate by the lists from the intent extras.
     */
    private ArrayList<TencentOcrResult> originResults = new ArrayList<>();
    private ArrayList<TencentOcrResult> translatedResults = new ArrayList<>();
    // Union of the translated boxes and the photo's size, both in the photo's pixels
    private Rect overlayBounds;
    /**
     * Stay 0 unless there are translated results, and a failed size read sets them to -1; both
     * cases skip overlay placement.
     */
    private int photoWidth, photoHeight;
    /**
     * The extra keys here must match those read in onCreate; the result lists go as parcelable
     * extras, so TencentOcrResult has to be Parcelable.
     */
    public static void start(Context context, TranslatePair translatePair, String path, ArrayList<TencentOcrResult> originResults, ArrayList<TencentOcrResult> translatedResults){
        Intent intent = new Intent(context, TranslateResultActivity.class);
        intent.putExtra("data",translatePair);
        intent.putExtra("image_path",path);
        intent.putParcelableArrayListExtra("translate_origin",originResults);
        intent.putParcelableArrayListExtra("translate_result",translatedResults);
        context.startActivity(intent);
    }
    /**
     * The layout is set before ButterKnife.bind so the views exist to be bound, and binding
     * precedes the listener and text setup that use the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_result);
        addTitleAction(R.drawable.abc_ic_back,v->onBackClicked(v));
        ButterKnife.bind(this);
        Analytics.getInstance().track("translation_page_show");
        translatePair = (TranslatePair) getIntent().getSerializableExtra("data");
        imagePath = getIntent().getStringExtra("image_path");
        originResults = getIntent().getParcelableArrayListExtra("translate_origin");
        translatedResults = getIntent().getParcelableArrayListExtra("translate_result");
        setClickListeners();
        enableTextScrolling();
        populateViews();
    }

    /**
     * The title back action simply closes the screen, as the finish button does.
     */
    private void onBackClicked(View v) {
       finish();
    }

    private void setClickListeners() {
        artworkMaster.setOnClickListener(this);
        finish.setOnClickListener(this);
        fromCopy.setOnClickListener(this);
        toCopy.setOnClickListener(this);
    }

    private void enableTextScrolling() {
        fromText.setMovementMethod(ScrollingMovementMethod.getInstance());
        toText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void populateViews() {

        ImageOptions options = new ImageOptions();
        options.url=imagePath;
        ImageLoader.getInstance().load(this,imageView,options);

        // The overlay and its bounds are set only when there are translated boxes. For boxes at
        // (10,20) sized 100x30 and at (50,60) sized 80x40, the union is left 10, top 20, right
        // 130, bottom 100. Lines are joined with newlines, none after the last.
        if(translatedResults!=null&&translatedResults.size()>0){

            StringBuilder strBuilder = new StringBuilder();
            int left=Integer.MAX_VALUE,right=Integer.MIN_VALUE;
            int top=Integer.MAX_VALUE,bottom=Integer.MIN_VALUE;
            for(int i=0;i<translatedResults.size();i++){

                if(left > translatedResults.get(i).getX()){
                    left = translatedResults.get(i).getX();
                }
                if(right < translatedResults.get(i).getX()+translatedResults.get(i).getWidth()){
                    right = translatedResults.get(i).getX()+translatedResults.get(i).getWidth();
                }
                if(top > translatedResults.get(i).getY()){
                    top = translatedResults.get(i).getY();
                }
                if(bottom < translatedResults.get(i).getY()+translatedResults.get(i).getHeight()){
                    bottom = translatedResults.get(i).getY()+translatedResults.get(i).getHeight();
                }

                if(i==translatedResults.size()-1){
                    strBuilder.append(translatedResults.get(i).getText());
                }else{
                    strBuilder.append(translatedResults.get(i).getText()+"\n");
                }

            }

            tranResult.setText(strBuilder.toString());
            tranResult.setVisibility(View.VISIBLE);
            overlayBounds = new Rect(left, top, right, bottom);
            // inJustDecodeBounds reads only the file's dimensions without decoding its pixels.
            BitmapFactory.Options photoOptions = new BitmapFactory.Options();
            photoOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, photoOptions);
            photoWidth = photoOptions.outWidth;
            photoHeight = photoOptions.outHeight;

        }

        // Both panels take only as many entries as the shorter list has, each line followed by a
        // newline, so source and translated lines pair up by index.
        LanguageOption source = translatePair.getSource();
        fromLanguage.setText(source.getName());
        LanguageOption target = translatePair.getTarget();
        toLanguage.setText(target.getName());
        StringBuilder sourceBuilder = new StringBuilder();
        for(int i=0;i<originResults.size()&&i<translatedResults.size();i++){
            sourceBuilder.append(originResults.get(i).getText() + "\n");
        }
        fromText.setText(sourceBuilder.toString());
        StringBuilder translatedBuilder = new StringBuilder();
        for(int i=0;i<originResults.size()&&i<translatedResults.size();i++){
            translatedBuilder.append(translatedResults.get(i).getText() + "\n");
        }
        toText.setText(translatedBuilder.toString());

        // Runs after every layout pass and is never removed, so the overlay follows size changes
        // of the image view.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keep the overlaid translation within the image bounds
                int width = imageView.getWidth();
                int height = imageView.getHeight();
                // Without bounds or a known photo size, the overlay is only limited to the image
                // view's size.
                int maxWidth = width, maxHeight = height;
                // Lays the overlay on the boxes, scaled the way the view fits the whole photo
                // centred. The overlay and the image share one parent.
                if (overlayBounds != null && photoWidth > 0 && photoHeight > 0) {
                    // For a 1000x1000 view and a 2000x1000 photo, scale is min(0.5, 1.0) = 0.5 and
                    // the photo fills 1000x500 with 250 px above and below. A union at left 10,
                    // top 20, size 120x80 then puts the overlay at image x + 5, y + 260, limited
                    // to 60x40.
                    float scale = Math.min((float) width / photoWidth, (float) height / photoHeight);
                    tranResult.setX(imageView.getX() + (width - photoWidth * scale) / 2 + overlayBounds.left * scale);
                    tranResult.setY(imageView.getY() + (height - photoHeight * scale) / 2 + overlayBounds.top * scale);
                    maxWidth = (int) (overlayBounds.width() * scale);
                    maxHeight = (int) (overlayBounds.height() * scale);
                }
                // Setting a limit lays the overlay out again, so only a changed limit is set.
                if (tranResult.getMaxWidth() != maxWidth || tranResult.getMaxHeight() != maxHeight) {
                    tranResult.setMaxWidth(maxWidth);
                    tranResult.setMaxHeight(maxHeight);
                }

            }
        });
        // Keeping the parent from intercepting while the finger is down or moving lets this panel
        // scroll inside a scrolling parent; interception is allowed again on ACTION_UP. Returning
        // false leaves the touch to the TextView's own scrolling.
        fromText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Same handling for the translated panel.
        toText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP)
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
    }
    /**
     * Copies the text the source panel shows, trailing newlines included, then confirms with a
     * toast.
     */
    private void copyFromText(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", fromText.getText());
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(this,getString(R.string.copy_success));
    }
    /**
     * Same as copyFromText, for the translated panel.
     */
    private void copyToText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", toText.getText());
        clipboard.setPrimaryClip(clip);
        ToastUtils.showToast(this,getString(R.string.copy_success));
    }

    /**
     * Copy clicks also log the language code of the copied side; the compare button shows or hides
     * the overlay so the photo underneath can be seen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fromCopy:{
                Analytics.getInstance().trackEvents("translation_page_copy1", new AnalyticsEvent("translation_page_copy1", translatePair.getSource().getCode()));
                copyFromText();
                break;
            }
            case R.id.toCopy:{
                Analytics.getInstance().trackEvents("translation_page_copy2", new AnalyticsEvent("translation_page_copy2", translatePair.getTarget().getCode()));
                copyToText();
                break;
            }
            case R.id.artworkMaster:{
                Analytics.getInstance().track("translation_page_compare");
                toggleResultVisibility();
                break;
            }
            case R.id.finish:{
                Analytics.getInstance().track("translation_page_finish");
                finish();
                break;
            }
        }
    }

    /**
     * Flips the overlay between visible and GONE.
     */
    private void toggleResultVisibility() {

        if (tranResult.getVisibility() == View.VISIBLE)
            tranResult.setVisibility(View.GONE);
        else
            tranResult.setVisibility(View.VISIBLE);
    }
}
