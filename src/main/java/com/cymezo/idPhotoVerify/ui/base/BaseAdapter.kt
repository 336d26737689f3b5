/*
 * Base RecyclerView adapter that inflates one layout for every row, leaves row binding to
 * subclasses and passes row clicks to an optional listener as the bound position.
 */
package com.cymezo.idPhotoVerify.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<V>(val context: Context, var list: List<V>) : RecyclerView.Adapter<BaseAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Only swaps the backing list; the caller has to notify the adapter before rows redraw.
     */
    fun setData(list: List<V>) {
        this.list = list
    }

    protected var listener: ((pos: Int) -> Unit)? = null
    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return list.size
    }

    abstract val layoutResId: Int
    abstract fun bindHolder(holder: Holder, position: Int)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The listener is read at click time, so one set after binding still fires, with the
        // position captured at bind time.
        holder.itemView.setOnClickListener {
            listener?.invoke(position)
        }
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(layoutResId, parent, false)
        return Holder(view)
    }
}
