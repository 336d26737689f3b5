/*
 * Binds each GroupResult to an item_group_spec row with its name, a highlight for the row at
 * index, and a group picture. The highlight style depends on the configured photo type. When it
 * contains "PRODUCTION_DOCUMENT", the name's color and weight change and an arrow is shown.
 * Otherwise only the root background changes. The picture comes from group_pic_url when present,
 * or else from a bundled drawable picked by markers in the group name.
 */
package com.cymezo.idPhotoVerify.ui.spec

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.GroupResult
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.color
import io.reactivex.disposables.CompositeDisposable

class GroupSpecAdapter(context: Context, specs: List<GroupResult>) : BaseAdapter<GroupResult>(context, specs) {

    /**
     * Position of the highlighted row, starting at the first row. It is only read while binding,
     * so a new value shows once rows are bound again.
     */
    var index = 0

    override val layoutResId: Int
        get() = R.layout.item_group_spec

    @SuppressLint("ResourceAsColor")
    override fun bindHolder(viewHolder: Holder, position: Int) {
        val spec = list[position]
        viewHolder.itemView.findViewById<TextView>(R.id.group_name).text = spec.group_name

        // Read on every bind, so the style follows the configuration current at bind time.
        val flavor: String = GlobalConfig.getConfig().getPhotoType()

        // Within each flavor, both branches set the same properties, so a recycled row drops its
        // earlier highlight.
        if (index == position) {
            if (flavor.contains("PRODUCTION_DOCUMENT")) {
                viewHolder.itemView.findViewById<TextView>(R.id.group_name).setTextColor(
                    context.color(
                        R.color.Text_1
                    )
                )
                viewHolder.itemView.findViewById<TextView>(R.id.group_name).typeface =
                    Typeface.defaultFromStyle(Typeface.BOLD)
                viewHolder.itemView.findViewById<ImageView>(R.id.arrowimg).visibility =
                    View.VISIBLE
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.root)
                    .setBackgroundResource(R.drawable.icon_group_selected)
            }
        } else {
            if (flavor.contains("PRODUCTION_DOCUMENT")) {
                viewHolder.itemView.findViewById<TextView>(R.id.group_name).setTextColor(
                    context.color(
                        R.color.Text_3
                    )
                )
                viewHolder.itemView.findViewById<TextView>(R.id.group_name).typeface =
                    Typeface.defaultFromStyle(Typeface.NORMAL)
                viewHolder.itemView.findViewById<ImageView>(R.id.arrowimg).visibility = View.GONE
            } else {
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.root)
                    .setBackgroundColor(Color.WHITE)
            }
        }
        // A URL takes precedence over the name markers: a group whose name contains "结婚照" but
        // which also has a URL still loads the URL and hides img_new. If no case applies, img_new
        // and group_img keep whatever the row last showed.
        if (!spec.group_pic_url.isNullOrEmpty()) {
            viewHolder.itemView.findViewById<ImageView>(R.id.img_new).visibility = View.GONE
            // Each bind creates its own CompositeDisposable, which the adapter does not keep.
            ImageLoader(CompositeDisposable())
                .url(spec.group_pic_url!!)
                .into(viewHolder.itemView.findViewById<ImageView>(R.id.group_img))
        } else if (spec.group_name.contains("形象照")) {
            viewHolder.itemView.findViewById<ImageView>(R.id.img_new).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.group_img)
                .setImageResource(R.drawable.icon_total_figure)
        } else if (spec.group_name.contains("结婚照")) {
            viewHolder.itemView.findViewById<ImageView>(R.id.img_new).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<ImageView>(R.id.group_img)
                .setImageResource(R.drawable.icon_total_marry)
        }
    }
}
