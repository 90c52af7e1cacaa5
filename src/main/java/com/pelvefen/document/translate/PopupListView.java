/*
 * Single-choice list of language names, backed by a replaceable list of LanguageOption and shown
 * through the inner adapter. An item click first moves the selection and then reaches the caller's
 * listener. Visibility is reduced to VISIBLE or GONE, and each change is reported to an optional
 * listener before it is applied, so toggleVisibility flips between just those two states.
 */
package com.pelvefen.document.translate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.pelvefen.document.R;

import java.util.ArrayList;
import java.util.List;

public class PopupListView extends ListView{
    private BaseAdapter adapter;
    /**
     * Starts empty so the adapter, set during construction, can count zero rows before setData
     * supplies a list.
     */
    private List<LanguageOption> languages = new ArrayList<>();
    private OnVisibilityChangeListener visibilityListener;
    private Context context;
    public PopupListView(Context context) {
        this(context, null);
    }

    public PopupListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public PopupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener){
        this.visibilityListener = listener;
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear
     * after the next notify; the view then returns to the first row.
     */
    public void setData(List<LanguageOption> data){
        languages = data;
        adapter.notifyDataSetChanged();
        setSelection(0);
    }
    /**
     * Any position outside 0 to size-1 falls back to the first entry.
     */
    public LanguageOption getLanguage(int pos){
        if(pos < languages.size() && pos >= 0){
            return languages.get(pos);
        }
        return languages.get(0);
    }
    /**
     * Lazily installs a do-nothing listener so setVisibility can always call one.
     */
    private OnVisibilityChangeListener getListener(){
        if (visibilityListener == null){
            visibilityListener = new OnVisibilityChangeListener() {
                @Override
                public void onVisibilityChanged(boolean isVisible) {

                }
            };
        }
        return visibilityListener;
    }
    /**
     * The context is kept for inflating rows in the adapter.
     */
    private void initView(Context context){
        this.context = context;
        adapter = new LanguageAdapter();
        setAdapter(adapter);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setSelector(R.drawable.bg_language_text);
        setSelection(0);
    }

    /**
     * Wraps the caller's listener so the clicked row is selected first; the caller's listener then
     * gets the same arguments.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setSelection(i);
                listener.onItemClick(adapterView, view, i, l);
            }
        });
    }

    /**
     * INVISIBLE is treated as GONE, so setVisibility(INVISIBLE) reports false and hides the list
     * without keeping its space.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE)
            visibility = GONE;
        if (visibility == GONE){
            getListener().onVisibilityChanged(false);
        }else {
            getListener().onVisibilityChanged(true);
        }
        super.setVisibility(visibility);
    }
    public void toggleVisibility(){
        if (isListVisible()){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    public boolean isListVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Reads the outer languages field on every call, so it follows whatever list setData last
     * assigned; item ids are the row positions.
     */
    class LanguageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int i) {
            return languages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is given, otherwise inflates a CheckedTextView row, then
         * sets its text to the language name.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CheckedTextView textView;
            if (view==null)
                textView = (CheckedTextView)LayoutInflater.from(context).inflate(R.layout.item_language_text, viewGroup, false);
            else{
                textView = (CheckedTextView)view;
            }
            textView.setText(languages.get(i).getName());
            return textView;
        }
    }
    public interface OnVisibilityChangeListener{
        void onVisibilityChanged(boolean isVisible);
    }
}
