/*
 * Shows the images held by the ImageManager singleton as a RecyclerView grid of square thumbnails,
 * and tracks a multi-selection in an ImageSelection. Both the item count and each item come from
 * ImageManager by position. Glide loads the thumbnails, and a check view marks selected items. A
 * long press always toggles an item, so it is how a selection starts. Once the selection is
 * non-empty, plain taps toggle items too. Both kinds of press are then forwarded to
 * AdapterView-style listeners with a null parent.
 */
package com.alvovan.videokit;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvovan.GlideHelper;
import com.alvovan.R;
import com.alvovan.gui.SafeImageView;
import com.alvovan.util.AppLog;
import com.alvovan.util.ImageSelection;
import com.alvovan.util.MimeTypeUtils;
import com.alvovan.util.UiUtils;

public class ImageListAdapter extends RecyclerView.Adapter {
    private ImageSelection selection;

    private Activity activity;

    /**
     * Grid cell edge in pixels, used for both the width and the height of every thumbnail.
     */
    private int itemSize = 0;

    private AdapterView.OnItemClickListener itemClickListener;

    private AdapterView.OnItemLongClickListener itemLongClickListener;

    private Drawable highlightDrawable;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast to ImageHolder holds.
        bindHolder((ImageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ImageListAdapter(Activity act, int itemSize) {
        AppLog.debug("ImageListRecyclerAdapter.constructor");

        activity = act;
        selection = new ImageSelection();
        this.itemSize = itemSize;

        Resources res = act.getResources();
        highlightDrawable = res.getDrawable(R.drawable.shape_rectangle_highlight);

        // Together with getItemId, each item's stable id is simply its position.
        setHasStableIds(true);
    }

    public ImageSelection getSelection() { return selection; }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an image that moves to another index also gets a new id.
        return position;
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.image_grid_item, parent, false);

        // set the thumbnail view size to be equal the table cell size
        SafeImageView imageView = (SafeImageView) v.findViewById(R.id.image_view);
        // The cast truncates the converted 0.25dp to whole pixels. A value below one pixel
        // subtracts nothing, leaving the thumbnail exactly itemSize.
        imageView.getLayoutParams().height = itemSize - (int) UiUtils.dpToPx(activity,0.25f);
        imageView.getLayoutParams().width = itemSize - (int) UiUtils.dpToPx(activity,0.25f);

        return new ImageHolder(v);
    }

    public void bindHolder(ImageHolder holder, int position) {
        try {
            // The first lookup may return null if ImageManager is not ready. In that case it is
            // initialized if needed and the lookup is retried once. If the item is still null,
            // bind is skipped and the recycled view keeps its earlier content.
            ImageInfo ai = ImageManager.getInstance(activity).getImageAt(position, false, false);
            if (ai == null) {
                AppLog.error("VideoListActivity::getView, getImageAt return null for pos:" + position);
                if (!ImageManager.getInstance(activity).isInitialized()) {
                    ImageManager.getInstance(activity).initialize(activity);
                }
                ai = ImageManager.getInstance(activity).getImageAt(position, false, false);
            }
            if (ai != null) {
                holder.bind(ai);
            }
        } catch (Throwable t) {
            AppLog.error("ImageListRecyclerAdapter.onBindViewHolder " + t.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Asked fresh on every call, so the count always reflects ImageManager's current contents.
        int c = ImageManager.getInstance(activity).getImageCount();
        return c;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
    
    private void handleClick(ImageHolder holder) {
        // A tap toggles the item only while a selection is already active. The click listener is
        // called either way, after any toggle, with a null parent view.
        if (!selection.isEmpty()) {
            ImageInfo ai = ImageManager.getInstance(activity).getImageAt(holder.getAdapterPosition(), false, false);
            selection.toggleSelection(ai);

            notifyItemChanged(holder.getAdapterPosition());
        }

        if(itemClickListener != null)
            itemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());
    }

    private void handleLongClick(ImageHolder holder) {

        // A long press always toggles the item, even with an empty selection. The listener runs
        // before the row is redrawn.
        ImageInfo ai = ImageManager.getInstance(activity).getImageAt(holder.getAdapterPosition(), false, false);
        selection.toggleSelection(ai);

        if(itemLongClickListener != null)
            itemLongClickListener.onItemLongClick(null, holder.itemView, holder.getAdapterPosition(), holder.getItemId());

        notifyItemChanged(holder.getAdapterPosition());
    }

    /**
     * Inner, not static, so it can reach the adapter's activity and selection and route its clicks
     * back to handleClick and handleLongClick.
     */
    public class ImageHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        public ImageHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public void bind(ImageInfo fi) {
            // bind the thumbnail view
            SafeImageView imageView = (SafeImageView) itemView.findViewById(R.id.image_view);
            String mimeType = "image/*";
            MimeTypeUtils.MimeInfo mi = MimeTypeUtils.getMimeInfo(fi.fullPath);

            if(mi != null && mi.mimeType != null && !mi.mimeType.isEmpty())
                mimeType = mi.mimeType;

            // The MediaStoreSignature is built from mime type, modification date and orientation,
            // so Glide treats an edited or rotated image as a new cache entry.
            GlideHelper.with(activity)
                    .loadUri(fi.uri)
                    .setOptions(new com.bumptech.glide.signature.MediaStoreSignature(mimeType, fi.getDateModified(), fi.getMediaStoreOrientation()))
                    .cropCenterOption()
                    .setTransitionOptions(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .setPlaceholder(R.drawable.md_divider)
                    .into(imageView);

            // Marked right after the request is queued; Glide finishes the load asynchronously,
            // later.
            imageView.setImageLoaded(true);

            // bind the check
            View check = itemView.findViewById(R.id.image_check);

            // Both branches are needed because views are recycled; without the INVISIBLE branch a
            // check from a previous item would remain. INVISIBLE keeps the check's layout space.
            if(selection.isSelected(fi)) {
                if(check != null)
                    check.setVisibility(View.VISIBLE);
            }
            else {
                if(check != null)
                    check.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            AppLog.debug("ImageListRecyclerAdapter.FrameHolder, onClick");
            ImageListAdapter.this.handleClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            AppLog.debug("ImageListRecyclerAdapter.ImageHolder, onLongClick");
            // FLAG_IGNORE_GLOBAL_SETTING gives the feedback even when the system-wide haptic
            // setting is off. Returning true consumes the press, so no plain click follows it.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            ImageListAdapter.this.handleLongClick(this);
            return true;
        }
    }
}
