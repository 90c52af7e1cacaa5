/*
 * Shows the ages as a row of round buttons sized to fit across the screen. The constructor
 * computes one item size and two ring backgrounds from the list length. onBindViewHolder applies
 * them through a state list keyed on selection, which follows each item's isChoose, and passes
 * clicks with the item and position to the listener. The size is fixed at construction, so a list
 * that later changes length keeps the old size.
 */
package com.pelvefen.document.faceold.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.pelvefen.document.R
import com.pelvefen.document.faceold.face.bean.FaceAgeItem
import com.pelvefen.document.util.DensityUtil

class FaceAgeAdapter(private val context: Context, private val ages: ArrayList<FaceAgeItem>?,
                     val listener: OnAgeClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val normalBackground = GradientDrawable()
    private val selectedBackground = GradientDrawable()

    private var itemSize: Int = 0

    init {
        // A null or empty list leaves itemSize at 0 and the backgrounds unstyled, and it also
        // avoids dividing by zero.
        if (getItemCount() > 0) {
            // Integer division: on a 1080 px wide screen with 6 items and dp2px(10f) returning 30,
            // each item is 1080 / 6 - 30 = 150 px.
            itemSize = DensityUtil.getScreenWidth(context) / getItemCount() - DensityUtil.dp2px(10f)

            // A radius of half the size turns the square text view into a circle.
            normalBackground.cornerRadius = itemSize * 1f / 2
            normalBackground.setStroke(DensityUtil.dp2px(3f), ContextCompat.getColor(context, R.color.white_tran28))
            selectedBackground.cornerRadius = itemSize * 1f / 2
            selectedBackground.setStroke(DensityUtil.dp2px(3f), ContextCompat.getColor(context, R.color.white))
        }
    }

    interface OnAgeClickListener {
        fun onAgeClick(view: View, item: FaceAgeItem, position: Int)
    }

    inner class AgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AgeViewHolder(View.inflate(context, R.layout.old_item_choose_age, null))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = ages!![position]
        // A chosen item with age 10 shows "+10" with the year string on a second line; an unchosen
        // one shows just "+10".
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_age).text =
                if (item.isChoose) "+${item.age}\n${context.resources.getString(R.string.year)}" else "+${item.age}"

        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_age).setWidth(itemSize)
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_age).setHeight(itemSize)

        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_age).isSelected = item.isChoose
        val drawable: StateListDrawable = StateListDrawable()
        // The selected state must be added before the empty fallback state, because the first
        // matching state wins.
        drawable.addState(intArrayOf(android.R.attr.state_selected), selectedBackground)
        drawable.addState(intArrayOf(), normalBackground)
        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.tv_age).setBackground(drawable)

        viewHolder.itemView.setOnClickListener { listener?.onAgeClick(it, item, position) }
    }

    override fun getItemCount(): Int {
        return ages?.size ?: 0
    }
}
