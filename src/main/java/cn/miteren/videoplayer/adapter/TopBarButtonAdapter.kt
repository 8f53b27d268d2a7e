/*
 * Shows a list of strings as white text buttons in a RecyclerView and reports taps to an optional
 * callback with the item's position and text. setData replaces the whole list and rebinds
 * everything. A tap before any listener is set does nothing.
 */
package cn.miteren.videoplayer.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.miteren.videoplayer.R

class TopBarButtonAdapter(private var data: List<String>) : RecyclerView.Adapter<TopBarButtonAdapter.ViewHolder>() {

    private var onItemClickListener: ((position: Int, text: String) -> Unit)? = null

    fun setOnItemClickListener(listener: (position: Int, text: String) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * notifyDataSetChanged rebinds every row, which also refreshes the position that each click
     * handler captures.
     */
    fun setData(newData: List<String>) {
        data = newData
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.button_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.player_top_bar_button_recycler_view_items, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val text = data[position]
        holder.textView.text = text
        holder.textView.setTextColor(Color.WHITE) // 设置文字颜色
        // The position and text are captured at bind time, so the callback gets the values from
        // the last bind of this row.
        holder.textView.setOnClickListener {
            onItemClickListener?.invoke(position, text)
        }
    }

    override fun getItemCount(): Int = data.size
}
