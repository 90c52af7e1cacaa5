/*
 * Provides a title bar view that inflates its own layout and offers setters for the title text,
 * back icon and settings icon. All four constructors call initViews, so the child references are
 * set before any setter runs. Each setter uses a safe call and does nothing if its view id is
 * missing from the layout.
 */
package com.pelvefen.document.faceold.view

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelvefen.document.R

class LeTitlebar : RelativeLayout {
    var mTextView: TextView? = null
    var mBackView: AppCompatImageView? = null
    var mSettingView: AppCompatImageView? = null

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet? = null) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    private fun initViews() {
        // Passing this as the root attaches the inflated layout directly to this view, so the
        // lookups below search these same children.
        val contentView = View.inflate(context, R.layout.old_layout_title, this)
        mTextView = contentView.findViewById(R.id.title_text)
        mBackView = contentView.findViewById(R.id.iv_back)
        mSettingView = contentView.findViewById(R.id.title_settings)
    }

    fun setTitle(text: CharSequence?) {
        // A null title is shown as empty text instead of being passed through.
        mTextView?.text = text ?: ""
    }

    fun setTitle(id: Int) {
        mTextView?.setText(id)
    }

    /**
     * Setting a drawable also makes the back icon visible, which undoes an earlier
     * showBack(false).
     */
    fun setBackDrawble(id: Int){
        mBackView?.visibility = View.VISIBLE
        mBackView?.setImageDrawable(resources.getDrawable(id))
    }


    fun setSettingVisible(visible: Boolean) {
        if(visible){
            mSettingView?.visibility = View.VISIBLE
        }else{
            mSettingView?.visibility = View.GONE
        }
    }

    fun setSettingDrawble(id: Int) {
        mSettingView?.visibility = View.VISIBLE
        mSettingView?.setImageDrawable(resources.getDrawable(id))
    }

    fun setTitleSize(size:Float){
        // The size is read in scaled pixels, so 18f gives 18sp and follows the user's font scale.
        mTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP,size)
    }

    fun showBack(show: Boolean) {
        mBackView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun refresh() {
        invalidate()
    }

    fun centerTitle() {
        // This replaces the title's layout params outright, so any rules or margins from the
        // layout file are lost.
        val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(CENTER_IN_PARENT)
        mTextView?.layoutParams = layoutParams

    }

    fun setVip(isvip : Boolean){
        // This only toggles the selected state on all three children, and state-dependent
        // resources decide any visible change.
        mSettingView?.isSelected =isvip
        mTextView?.isSelected = isvip
        mBackView?.isSelected = isvip
    }



}
