/*
 * Lists five fixed playback speeds, highlights the selected one and reports a tapped speed to
 * OnItemClickListener. Each row is a map holding a float under "speed" and a boolean under
 * "isSelected". The constructor marks the row that matches the given speed, and a click moves that
 * mark to the tapped row and redraws the list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSpeedAdapter extends RecyclerView.Adapter<VideoSpeedAdapter.ViewHolder> {
    
    private List<Map<String, Object>> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public VideoSpeedAdapter(Context context, float speed) {
        mContext = context;
        // Rows are built from fastest to slowest, from 2.0 down to 0.75.
        initData(speed);
    }
    
    private void initData(float speed) {
        // 创建视频播放倍速数据
        Map<String, Object> m1 = new HashMap<>();
        m1.put("speed", 2.0f);
        m1.put("isSelected", false);
        mList.add(m1);

        Map<String, Object> m2 = new HashMap<>();
        m2.put("speed", 1.5f);
        m2.put("isSelected", false);
        mList.add(m2);

        Map<String, Object> m3 = new HashMap<>();
        m3.put("speed", 1.25f);
        m3.put("isSelected", false);
        mList.add(m3);

        Map<String, Object> m4 = new HashMap<>();
        m4.put("speed", 1.0f);
        m4.put("isSelected", false);
        mList.add(m4);

        Map<String, Object> m5 = new HashMap<>();
        m5.put("speed", 0.75f);
        m5.put("isSelected", false);
        mList.add(m5);
        // 循环集合初始化选中状态
        for (Map<String, Object> map : mList) {
            // Uses exact float equality, so 1.25f matches the third row. A speed not among the
            // five leaves no row selected, and break stops at the first match.
            if ((float)map.get("speed") == speed) {
                map.put("isSelected", true);
                break;
            }
        }
    }

    // item点击事件接口
    public interface OnItemClickListener {
        void onItemClick(float speed);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.player_speed_recycler_view_items, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The text comes from Float's toString, for example 2.0f shows "2.0X" and 1.25f shows
        // "1.25X".
        holder.tvSpeed.setText(mList.get(position).get("speed") + "X");
        // 如果当前条目被选中，则字体颜色为橙色
        if ((boolean)mList.get(position).get("isSelected")) {
            holder.tvSpeed.setTextColor(Color.parseColor("#ff5200"));
        } else {
            holder.tvSpeed.setTextColor(Color.parseColor("#ffffff"));
        }

        holder.tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap neither reports the speed nor moves the selection.
                if (onItemClickListener != null) {
                    // The bound position stays valid because the list never changes size after
                    // construction.
                    onItemClickListener.onItemClick((float)mList.get(position).get("speed"));
                    updateData(position);
                }
            }
        });
    }
    
    /**
     * Leaves exactly one row marked as selected, and a full refresh recolours every row.
     */
    private void updateData(int position) {
        for (int i = 0; i < mList.size(); i++) {
            if (i == position) {
                mList.get(i).put("isSelected", true);
            } else {
                mList.get(i).put("isSelected", false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvSpeed;
        public ViewHolder(View itemView) {
            super(itemView);
            tvSpeed = itemView.findViewById(R.id.speed_text);
        }
    }
}
