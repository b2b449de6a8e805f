/*
 * Binds TemplateEvent items to a grid cell that shows a fitted preview image and a VIP badge. The
 * list is held by reference, so the owner can change its contents and call notifyDataSetChanged.
 * Taps on the preview report the bound position to one OnTemplateItemClickListener.
 */
package com.dorvedor.pintu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvedor.pintu.R;
import com.dorvedor.pintu.event.TemplateEvent;
import com.dorvedor.pintu.listener.OnTemplateItemClickListener;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    List<TemplateEvent> mEvents;
    Context mContext;
    OnTemplateItemClickListener onItemClickListener = null;

    public TemplateAdapter(){}

    public TemplateAdapter(Context context, List<TemplateEvent> events){
        // Keeps the caller's list itself, not a copy, so the caller's later changes show up after
        // it notifies the adapter.
        mEvents = events;
        mContext = context;
    }


    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.template_item,parent,false));
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, final int position) {
        TemplateEvent event = mEvents.get(position);
        // Visibility is set in both branches because holders are recycled, and a badge left over
        // from a VIP row would otherwise appear on a free one.
        if(event.isVip()){
            holder.vipIcon.setVisibility(View.VISIBLE);
        }else{
            holder.vipIcon.setVisibility(View.GONE);
        }
        // fitCenter keeps the whole template visible, unlike the centerCrop used for photos; a
        // one-tenth-size thumbnail loads first.
        Glide.with(mContext).load(event.getImageID())
                .fitCenter()
                .thumbnail(0.1f)
                .into(holder.templatePreview);
        // position is captured when the row is bound, and a full notifyDataSetChanged rebinds
        // every row, which refreshes it. The listener uses it as an index into the owner's list.
        holder.templatePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onClick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list, as left by the no-argument constructor, counts as empty.
        return mEvents != null ? mEvents.size() : 0;
    }

    public void setOnItemClickListener(OnTemplateItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder{

        ImageView templatePreview;
        ImageView vipIcon;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templatePreview = (ImageView) itemView.findViewById(R.id.iv_template_preview);
            vipIcon = (ImageView) itemView.findViewById(R.id.vip_indicator);
        }
    }
}
