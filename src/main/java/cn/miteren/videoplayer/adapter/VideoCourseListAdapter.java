/*
 * Shows a course catalogue as one flat RecyclerView list in which folder rows expand and collapse,
 * and leaf rows are videos or live sessions. Expanding a folder either asks OnGetMoreClickListener
 * for its children, which come back through addChildrenData, or re-inserts the children already
 * stored on the bean directly after the folder row. Collapsing removes every descendant row, found
 * by parentId. The list therefore keeps each folder's descendants in one block directly below it.
 * Playing state lives both in each bean's playing flag and in currentPlayVideoId, which RxBus
 * events and play-button clicks update; the RxBus subscription made in the constructor is dropped
 * when the adapter is detached.
 */
package cn.miteren.videoplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.miteren.common.base.BaseRecyclerAdapter;
import cn.miteren.common.utils.BaseUtil;
import cn.miteren.common.utils.RxBus.RxBus;
import cn.miteren.common.utils.RxBus.RxBusConstans;
import cn.miteren.network.bean.videoPlayer.CourseListBean;
import cn.miteren.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoCourseListAdapter extends BaseRecyclerAdapter<CourseListBean> {

    /**
     * Compared with each leaf's videoId at bind time to choose between the "正在播放" label and the
     * play button; set both by RxBus events and by play clicks.
     */
    private String currentPlayVideoId; // 当前正在播放视频的ID
    /**
     * -1 means no row has been recorded yet.
     */
    private int currentPlayPosition = -1; // 当前正在播放视频的position
    private OnGetMoreClickListener listener;
    private OnPlayClickListener onPlayClickListener;

    public VideoCourseListAdapter(Context context) {
        super(context);
        // 监听RxBus事件,设置当前正在播放的视频ID
        RxBus.getInstance().subscribe(this, RxBusConstans.POSTCOURSEDETAILVIDEOID, String.class,
                currentPlayId -> {
                    this.currentPlayVideoId = currentPlayId;
                    // A full refresh is used because the newly playing row and the previously
                    // playing row can be anywhere in the list.
                    notifyDataSetChanged();
                });
    }

    public void setOnGetMoreClickListener(OnGetMoreClickListener listener) {
        this.listener = listener;
    }

    public void setOnPlayClickListener(OnPlayClickListener onPlayClickListener) {
        this.onPlayClickListener = onPlayClickListener;
    }

    @Override
    public void onInitView(BaseRecyclerViewHolder holder, CourseListBean itemBean, int position) {
        // A null bean binds nothing, so a recycled row keeps whatever the previous bind left on
        // it.
        if (itemBean == null) {
            return;
        }
        if (holder instanceof ViewHolder) {
            setData(((ViewHolder) holder), itemBean, position);
        }
    }

    /**
     * Both sub-layouts are hidden first, then only one is shown, so a recycled row never shows
     * both. Click listeners are set again on every bind so they capture this bean.
     */
    private void setData(ViewHolder holder, CourseListBean itemBean, int position) {
        // 重置View状态(复用机制)
        holder.titleLayout.setVisibility(View.GONE); // 默认隐藏展开/收起布局
        holder.secondLayout.setVisibility(View.GONE); // 默认隐藏二级列表布局
        //==============设置展开/收起布局相关信息======================
        if (itemBean.getIsLeaf() != 1){
            if (itemBean.isOuterLayer()) {
                // 设置外层背景
                holder.titleLayout.setBackground(
                        ContextCompat.getDrawable(mContext, R.drawable.course_outer_layer_selected_shape));
            } else {
                holder.titleLayout.setBackground(null);
            }

            // 如果是展开的Item且不是外层图层,则显示底部分隔线
            if (!itemBean.isOuterLayer() && itemBean.isExpanded()) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }
            // 显示展开/收起布局
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(itemBean.getName());
            holder.foldImg.setRotation(itemBean.isExpanded() ? 180 : 0);
        }else {

            // 显示二级列表布局,进行设置
            holder.bottomLine.setVisibility(View.GONE);
            holder.secondLayout.setVisibility(View.VISIBLE);
            holder.secondTitle.setText(itemBean.getName());

            //重置子视频状态
            holder.playBtn.setVisibility(View.GONE);
            holder.playingText.setVisibility(View.GONE);
            // 二级列表标题文字
            holder.secondTitle.setText(itemBean.getName());
            BaseUtil.setViewBackgroundAlpha(holder.playBtn, 20);
            holder.playBtn.setTextColor(ContextCompat.getColor(mContext, R.color.video_primary_color));
            // 设置点播/直播/回放相关样式及数据
            if (itemBean.getType() == 1) { // 点播
                holder.videoIcon.setImageResource(R.mipmap.video_icon);
                // 设置时间及状态文字相关信息
                if (!TextUtils.isEmpty(itemBean.getTotal())) {
                    // A total that fails to parse leaves 0 here, which is shown as "0秒".
                    int totalSeconds = 0;
                    try {
                        totalSeconds = Integer.parseInt(itemBean.getTotal().trim()) ;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Integer division truncates: a total of "90" shows "1分钟", while "60" shows
                    // "60秒" because the test is strictly greater than 60.
                    if (totalSeconds > 60) {
                        holder.tvTime.setText(itemBean.getSpeedRate() + "/" + totalSeconds/60 +"分钟" );
                    } else {
                        holder.tvTime.setText(itemBean.getSpeedRate() + "/" + totalSeconds +"秒");
                    }
                } else {
                    holder.tvTime.setText("");
                }
                holder.tvHint.setText(itemBean.getSpnum()+"人已学习");
                holder.tvHint.setTextColor(ContextCompat.getColor(mContext, R.color.color_999eb5));
                // 设置播放按钮或"正在播放"文字的显示状态
                if (!TextUtils.isEmpty(currentPlayVideoId) && currentPlayVideoId.equals(itemBean.getVideoId())) {
                    // 显示"正在播放"文字,隐藏播放按钮
                    holder.playingText.setVisibility(View.VISIBLE);
                } else {
                    // 显示播放按钮,隐藏"正在播放"文字
                    holder.playBtn.setVisibility(View.VISIBLE);
                }
            } else if (itemBean.getType() == 4) { // 直播或回放
                holder.videoIcon.setImageResource(R.mipmap.live_icon);
                holder.tvTime.setText(itemBean.getLiveStartTime());
                // Status 0 shows the pending text and 2 the ended text; any other status shows
                // empty text. Only status 0 gets the primary colour.
                if (itemBean.getStatus() == 0){
                    holder.tvHint.setText("待直播");
                }else if (itemBean.getStatus() == 2){
                    holder.tvHint.setText("已结束");
                } else {
                    holder.tvHint.setText("");
                }
                holder.tvHint.setTextColor(ContextCompat.getColor(mContext,  itemBean.getStatus()==0?R.color.video_primary_color:R.color.color_999eb5));
            }

        }


        holder.itemView.setOnClickListener(v -> {
            // The click is handled only when BaseUtil.isFastClick() returns true; otherwise it is
            // ignored.
            if (!BaseUtil.isFastClick()) {
                return;
            }
            // 如果是二级列表项,直接返回
            if (itemBean.getIsLeaf() == 1){
                return;
            }

            // 切换当前Item的展开/收起状态
            itemBean.setExpanded(!itemBean.isExpanded());

            if (itemBean.isExpanded()) {
                // 展开操作：如果子项为空，加载更多数据
                if (itemBean.getChildren() == null || itemBean.getChildren().isEmpty()) {
                    // The bean stays marked expanded while its children load; addChildrenData
                    // inserts them only if it is still expanded when they arrive.
                    listener.onLoadMoreChildren(itemBean);
                } else {
                    // 如果子项已存在，直接添加到列表
                    // 在展开子项之前先检查父项位置
                    int parentPosition = findParentPosition(itemBean.getId());
                    if (parentPosition == -1) return;  // 防御性编程

                    // 先记录父项位置，再进行插入操作
                    insertChildren(parentPosition + 1, itemBean.getChildren());
                }
            } else {
                int parentPos = findParentPosition(itemBean.getId());
                // 收起操作：移除所有子项（包括间接子项）
                if (parentPos == -1) return;  // 防御性编程

                // The removed count is used as a range starting right below the parent, which
                // holds only because descendants occupy the contiguous rows under it.
                int childrenCount = removeAllChildren(mList, itemBean.getId());
                notifyItemRangeRemoved(parentPos + 1, childrenCount);
            }
            // Rebinds the folder row so its arrow rotation and bottom line match the new state.
            notifyItemChanged(findParentPosition(itemBean.getId()));
        });

        // itemBean is captured at bind time; the position is read when the click happens, since
        // rows may have been inserted above. currentPlayPosition is an index into mList, not an ID.
        holder.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getBindingAdapterPosition();

                if(TextUtils.isEmpty(itemBean.getVideoId())){
                    return;
                }

                // 如果当前Item是正在播放的Item,则保持播放状态不变
                if (currentPlayPosition == position && !TextUtils.isEmpty(currentPlayVideoId) &&
                        currentPlayVideoId.equals(itemBean.getVideoId()) && itemBean.isPlaying()) {
                    return;
                }

                // 如果当前有正在播放的Item,则将其设置为停止播放状态
                // Rows may have been inserted or removed since it was stored, so it is looked up again.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isPlaying()) currentPlayPosition = i;
                }
                if (currentPlayPosition != -1) {

                    // The size check guards against an index that has become stale. Only a playing
                    // type-1 leaf row is switched off and redrawn.
                    if(mList.size() > currentPlayPosition  && mList.get(currentPlayPosition).getIsLeaf() == 1
                            && mList.get(currentPlayPosition).getType() == 1 && mList.get(currentPlayPosition).isPlaying() ){
                        mList.get(currentPlayPosition).setPlaying(false);
                        notifyItemChanged(currentPlayPosition);
                    }

                }
                // 将当前Item设置为正在播放状态
                itemBean.setPlaying(true);
                notifyItemChanged(position);

                // 更新当前正在播放的视频信息
                currentPlayPosition = position;
                currentPlayVideoId = itemBean.getVideoId();
                // 触发播放操作
                if(onPlayClickListener != null){
                    // The listener receives the video ID and the current row index of the clicked
                    // item.
                    onPlayClickListener.clickPlay(currentPlayVideoId,currentPlayPosition);
                }
            }
        });
    }


    /**
     * With null or empty children nothing happens, not even storing them, so an expanded folder
     * shows no rows and the next expand asks the loader again.
     */
    public void addChildrenData(CourseListBean parentBean, List<CourseListBean> children) {
        if (children != null && !children.isEmpty()) {

            // 设置子项的父ID
            for (CourseListBean child : children){
                // Children that already carry a parentId keep it, so they are removed only
                // together with that parent.
                if (TextUtils.isEmpty(child.getParentId())){
                    child.setParentId(parentBean.getId());
                }
            }

            parentBean.setChildren(children); // 保存子项

            // 找到父项的位置
            int parentPos = findParentPosition(parentBean.getId());
            if (parentPos == -1) return;  // 防御性编程

            // 移除已存在的直接子项及其间接子项
            int removedCount = removeAllChildren(mList, parentBean.getId());
            if (removedCount > 0) {  // 当有删除时才进行UI更新
                notifyItemRangeRemoved(parentPos + 1, removedCount);
            }

            // 添加新的子项并刷新UI
            if (parentBean.isExpanded()) {  // 只有父项展开时才显示新子项
                insertChildren(parentPos + 1, children);
            }
        }
    }

    // 辅助方法：查找父项在 mList 中的位置
    private int findParentPosition(String parentId) {
        for (int i = 0; i < mList.size(); i++) {
            if (parentId.equals(mList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callers pass the row after the parent, so the children land as one block under it.
     */
    private void insertChildren(int index, List<CourseListBean> children) {
            // 直接插入数据，不检查重复（已在removeAllChildren中处理）
            mList.addAll(index, children);
            notifyItemRangeInserted(index, children.size());
    }


    /**
     * Returns how many rows were removed. Removed rows are reset to collapsed, and direct children
     * to not playing, so they start closed when shown again.
     */
    private int removeAllChildren(List<CourseListBean> list, String parentId) {
        // A null list or parentId removes nothing and returns 0.
        if (list == null || parentId == null) return 0;  // 参数校验

        List<CourseListBean> removedItems = new ArrayList<>();

        // 第一轮：标记直接子项
        for (CourseListBean item : list) {
            if (parentId.equals(item.getParentId())) {
                item.setExpanded(false);
                item.setPlaying(false);
                removedItems.add(item);

                // 递归收集间接子项
                removedItems.addAll(collectAllChildren(list, item.getId()));
            }
        }

        // 第二轮：批量移除
        list.removeAll(removedItems);
        return removedItems.size();
    }

    // 辅助方法：递归收集所有子孙节点
    private List<CourseListBean> collectAllChildren(List<CourseListBean> list, String parentId) {
        List<CourseListBean> result = new ArrayList<>();
        for (CourseListBean item : list) {
            if (parentId.equals(item.getParentId())) {
                item.setExpanded(false);
                result.add(item);
                result.addAll(collectAllChildren(list, item.getId()));
            }
        }
        return result;
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout; setData picks which part of it is visible.
        return new ViewHolder(this.mInflater.inflate(R.layout.course_list_external_item_layout, parent, false));
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // 取消订阅RxBus事件
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, RxBus events no longer update currentPlayVideoId.
        RxBus.getInstance().unsubscribe(this);
    }


    /**
     * Looks up every view once per inflated row, so binding only sets values on it.
     */
    class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {

        private LinearLayout titleLayout; // 展开/收起布局
        private TextView tvTitle; // 展开/收起布局标题
        private ImageView foldImg;// 展开/收起布局箭头（收起为0度，展开为180度）
        private View bottomLine;  // 底部分割线（内层展开/收起子项生效）
        private ConstraintLayout secondLayout; // 二级列表布局
        private TextView secondTitle; // 二级列表标题
        private TextView playBtn; //  播放按钮
        private TextView playingText; //  正在播放
        private LinearLayout hintLayout; // 显示文本布局
        private ImageView videoIcon; // 标注点播/直播/回放的图标
        private TextView tvTime; // 时间或时长文本显示
        private TextView tvHint; // 主要文本显示



        public ViewHolder(View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.cleil_title_layout);
            tvTitle = itemView.findViewById(R.id.title_text);
            foldImg = itemView.findViewById(R.id.fold_img);
            bottomLine = itemView.findViewById(R.id.cleil_bottom_line);
            secondLayout = itemView.findViewById(R.id.cleil_second_layout);
            secondTitle = itemView.findViewById(R.id.cleil_second_title);
            playBtn = itemView.findViewById(R.id.cleil_play_btn);
            playingText = itemView.findViewById(R.id.cleil_playing_text);
            hintLayout = itemView.findViewById(R.id.hint_layout);
            videoIcon = itemView.findViewById(R.id.video_icon_img);
            tvTime = itemView.findViewById(R.id.time_text);
            tvHint = itemView.findViewById(R.id.hint_text);
        }
    }

    public interface OnGetMoreClickListener {
        void onLoadMoreChildren(CourseListBean bean); // 加载更多数据回调
    }

    public interface OnPlayClickListener {
        void clickPlay(String videoId,int position); // 点击播放回调
    }

}
