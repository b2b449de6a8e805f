/*
 * Binds the photo list from the inherited SelectableAdapter state to a grid of cropped thumbnails.
 * Both the preview icon and the whole cell report the photo's path to one listener, which can tell
 * them apart only by the view it receives. getSelectedPhotoPaths turns the inherited
 * selectedPhotos collection into a list of paths.
 */
package com.dorvedor.pintu.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvedor.pintu.R;
import com.dorvedor.pintu.listener.OnItemClickListener;
import com.dorvedor.pintu.model.photo.Directory;
import com.dorvedor.pintu.model.photo.Photo;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends SelectableAdapter<PhotoGridAdapter.PhotoViewHolder> {

    private LayoutInflater inflater;
    private Context mContext;
    private OnItemClickListener onItemClickListener = null;

    public PhotoGridAdapter(Context mContext, List<Directory> photoDirectories){
        this.mContext = mContext;
        // photoDirectories is an inherited field; getItemCount and getCurrentPhotos read it.
        this.photoDirectories = photoDirectories;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_photo, parent,false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {

        // Glide refuses to start a load for a destroyed activity, so binding stops early and
        // leaves the cell unfilled once the host activity is gone.
        if(mContext instanceof Activity){
            if(((Activity) mContext).isDestroyed()){
                return;
            }
        }

        // Indexed by adapter position, so this list must be the same one whose size getItemCount
        // reports.
        final List<Photo> photos = getCurrentPhotos();
        final Photo photo = photos.get(position);

        Glide.with(mContext)
                .load(photo.getPath())
                .centerCrop()
                .thumbnail(0.1f)
                .into(holder.ivPhoto);

        // The preview icon and the whole cell report the same path; the listener receives
        // ivPreview or itemView as the view and can branch on that.
        holder.ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view,photo.getPath());
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view,photo.getPath());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // With no directories the count is 0 and getCurrentPhotos is not called at all.
        return photoDirectories.size() == 0 ? 0 : getCurrentPhotos().size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public ArrayList<String> getSelectedPhotoPaths() {
        // Pre-sized to the selected count; the paths follow the iteration order of selectedPhotos,
        // and a selection with nothing in it gives an empty list.
        ArrayList<String> selectedPhotoPaths = new ArrayList<>(getSelectedItemCount());
        for (Photo photo : selectedPhotos) {
            selectedPhotoPaths.add(photo.getPath());
        }
        return selectedPhotoPaths;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;
        private ImageView ivPreview;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            ivPreview = (ImageView) itemView.findViewById(R.id.iv_preview);
        }

    }
}
