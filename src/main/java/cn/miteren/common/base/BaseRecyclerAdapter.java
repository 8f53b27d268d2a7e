/*
 * Generic RecyclerView adapter base holding an item list, with helpers that change the list and
 * then refresh all rows through notifyDataSetChanged. Subclasses create the view holders and fill
 * each row in onInitView, which receives the holder, the item and its position. An optional
 * OnItemClickListener is attached to each row's root view during binding. BaseRecyclerViewHolder
 * keeps the item view, and EmptyHolder also looks up a hint text and an image by id for an
 * empty-state row.
 */
package cn.miteren.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.miteren.common.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseRecyclerViewHolder> {
    protected Context mContext;
    public LayoutInflater mInflater;
    protected List<T> mList;
    /**
     * 监听接口
     */
    protected OnItemClickListener mOnItemClickListener;
    public BaseRecyclerAdapter(Context context) {
        mContext=context;
        mInflater=LayoutInflater.from(mContext);
        mList=new ArrayList<T>();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // View type is 1 whenever the list has items and 0 otherwise; with an empty list
        // getItemCount is 0, so no row is requested unless a subclass changes the count.
        if (mList.size()>0){
            return 1;
        }else {
            return 0;
        }
    }
    public T getItem(int position) {
        // Returns null only for an empty list; a position past the end of a non-empty list still
        // throws from List.get.
        if (mList.size() > 0) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseRecyclerViewHolder holder, final int position) {
        onInitView(holder, getItem(position), position);
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            // The listener reports the position captured at bind time, and rows bound while no
            // listener is set get no click handler.
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(holder, position);
                }
            });

        }
    }
    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        // The given list is stored without copying, so the caller and the adapter share it.
        this.mList = list;
        notifyDataSetChanged();
    }
    /**
     * 清空
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 移除一个对象
     */
    public void remove(int position) {
        // Out-of-range positions are ignored rather than throwing.
        if (position >= 0 && mList.size() > position) {
            mList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加对象
     */
    public void add(T t) {
        // Every add method ignores null items, and addAll ignores a null list.
        if (t != null) {
            mList.add(t);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加对象
     */
    public void add(int pos, T t) {
        if (t != null) {
            mList.add(pos, t);
            notifyDataSetChanged();
        }
    }
    /**
     * 末尾添加数据
     */
    public void addLast(T t) {
        if (t != null) {
            mList.add(t);
            notifyDataSetChanged();
        }
    }
    /**
     * 在头部插入数据
     */
    public void addHead(T t) {
        if (t != null) {
            mList.add(0, t);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加对象列表
     */
    public void addAll(List<T> list) {
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }
    public abstract void onInitView(BaseRecyclerViewHolder holder, T t,int position);
    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder{

        private View convertView;

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
            this.convertView=itemView;
        }

        public View getView(){
            return convertView;
        }

    }
    public static class EmptyHolder extends BaseRecyclerViewHolder {

        public TextView tvEmptyHint;
        public ImageView emptyImg;

        public EmptyHolder(View itemView) {
            super(itemView);
            tvEmptyHint=(TextView) itemView.findViewById(R.id.empty_text);
            emptyImg=(ImageView) itemView.findViewById(R.id.empty_image);
        }
        public void setTvEmptyHint(String hint) {
            tvEmptyHint.setText(hint);
        }
    }
    /**
     * 监听接口
     */

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerViewHolder viewHolder, int position);
    }

    /**
     * 设置监听
     */
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }


}
