/*
 * Shows definitions in a RecyclerView and paints the entry whose code equals currentCode orange
 * and the rest white. setData replaces the list and the selected code together. A tap reports the
 * entry to the listener, then moves the highlight to it and rebinds every row.
 */
package cn.miteren.videoplayer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.miteren.videoplayer.R;
import cn.miteren.videoplayer.bean.DefinitionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 清晰度列表，当前清晰度标为橙色
 */
public class DefinitionsAdapter extends RecyclerView.Adapter<DefinitionsAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the caller's list, so later changes to that list do not show until
     * setData is called again.
     */
    private final List<DefinitionBean> mList = new ArrayList<>();
    private final Context mContext;
    /**
     * Until setData runs this is -1, so only an entry with code -1 would be highlighted.
     */
    private int currentCode = -1;
    private OnItemClickListener onItemClickListener;

    public DefinitionsAdapter(Context context) {
        mContext = context;
    }

    // item点击事件接口
    public interface OnItemClickListener {
        void onItemClick(DefinitionBean bean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<DefinitionBean> list, int currentCode) {
        mList.clear();
        mList.addAll(list);
        this.currentCode = currentCode;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.player_definition_recycler_view_items, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DefinitionBean bean = mList.get(position);
        holder.tvDefinition.setText(bean.getDefinitionName());
        holder.tvDefinition.setTextColor(Color.parseColor(bean.getDefinitionCode() == currentCode ? "#ff5200" : "#ffffff"));
        // The listener is attached on every bind because recycled holders receive new entries, and
        // bean must be the one from this bind.
        holder.tvDefinition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing, not even the highlight.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(bean);
                    currentCode = bean.getDefinitionCode();
                    // A full refresh, so the previously highlighted row turns white as well as the
                    // new one turning orange.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDefinition;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDefinition = itemView.findViewById(R.id.definition_text);
        }
    }
}
