/*
 * Shows a list of image paths as cropped thumbnails, each with a close icon. Tapping a close icon
 * passes that item's path, not its position, to the listener.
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
import com.dorvedor.pintu.listener.OnItemClickListener;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    Context context;
    List<String> paths;
    OnItemClickListener onItemClickListener = null;

    /**
     * Leaves paths and context null; getItemCount then reports 0, so nothing is bound without a
     * context.
     */
    public PhotoAdapter(){}

    public PhotoAdapter(Context context, List<String> paths){
        this.paths = paths;
        this.context = context;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.thumb_item_photo, parent,false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Declared final so the click listener keeps the path that was bound here, even after the
        // holder is recycled for another row.
        final String path = paths.get(position);
        Glide.with(context)
                .load(path)
                .centerCrop()
                .thumbnail(0.1f)
                .into(holder.ivThumb);
        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(view,path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return paths != null ? paths.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder{

        ImageView ivThumb;
        ImageView ivClose;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            ivClose = (ImageView) itemView.findViewById(R.id.iv_close);
        }
    }
}
