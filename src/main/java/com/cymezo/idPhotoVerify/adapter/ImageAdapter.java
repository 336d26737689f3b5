/*
 * Shows a grid of images in a RecyclerView, with an optional leading camera cell. Each image
 * position is shifted by one when that cell is present. Taps either toggle membership in a shared
 * selected list, which is capped by single-select mode or a maximum count, or go to a click
 * listener. Selection changes made by a tap reach OnImageSelectListener. clearSingleSelection and
 * selectPaths change the list without calling it.
 */
package com.cymezo.idPhotoVerify.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cymezo.idPhotoVerify.R;
import com.cymezo.idPhotoVerify.model.http.Image;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * View type constants returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_CAMERA = 1;

    /**
     * Null until setImages is called, which getImageCount and getImageAt treat as empty.
     */
    private ArrayList<Image> images;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When true, adapter position 0 is the camera cell and image i sits at position i + 1.
     */
    private boolean hasCamera;

    private OnImageSelectListener imageSelectListener;
    private OnItemClickListener itemClickListener;

    /**
     * getSelectedImages returns this list itself, so changes made by callers alter the adapter's
     * selection.
     */
    private ArrayList<Image> selectedImages;

    /**
     * Zero or less means no limit in toggleSelection and isSelectionFull.
     */
    private int maxSelectCount;
    /**
     * When true, tapping an image's body reports a click instead of toggling selection; the select
     * icon still toggles.
     */
    private boolean clickCallsListener;
    private boolean singleSelect;

    // Android 10 and later load images by content URI instead of file path
    private boolean useUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public ImageAdapter(Context context, int maxSelectCount, boolean singleSelect, boolean clickCallsListener) {
        this.selectedImages = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.maxSelectCount = maxSelectCount;
        this.singleSelect = singleSelect;
        this.clickCallsListener = clickCallsListener;
    }

    /**
     * Used only by selectPaths. With maxSelectCount 3 and three selected it returns true. With
     * maxSelectCount 0 it is true only in single-select mode with one image chosen.
     */
    private boolean isSelectionFull() {
        if (singleSelect && selectedImages.size() == 1) {
            return true;
        }
        return maxSelectCount > 0 && selectedImages.size() == maxSelectCount;
    }

    @Override
    public int getItemCount() {
        // Five images with the camera cell give six items.
        return hasCamera ? getImageCount() + 1 : getImageCount();
    }

    @Override
    public int getItemViewType(int position) {
        return hasCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }


    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.imageSelectListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The listener receives the count after removal.
     */
    private void deselect(Image image) {
        selectedImages.remove(image);
        if (imageSelectListener != null) {
            imageSelectListener.onSelectChanged(image, false, selectedImages.size());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_IMAGE gets the camera layout.
        if (viewType == TYPE_IMAGE) {
            View view = inflater.inflate(R.layout.adapter_images_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.adapter_camera, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_IMAGE) {
            final Image image = getImageForPosition(position);
            // Disk caching is turned off for these loads.
            Glide.with(context).load(useUri ? image.getUri() : image.getPath())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).
                    into(holder.imageView);

            // Holders are recycled, so the select icon must be reset for each bound image.
            updateSelectState(holder, selectedImages.contains(image));
            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(holder, image);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickCallsListener) {
                        if (itemClickListener != null) {
                            // The position is read at click time. With the camera cell present,
                            // adapter position 3 reports image index 2.
                            int pos = holder.getAdapterPosition();
                            if (hasCamera) {
                                pos -= 1;
                            }
                            itemClickListener.onImageClick(image, pos);
                        }
                    } else {
                        toggleSelection(holder, image);
                    }
                }
            });
        } else if (getItemViewType(position) == TYPE_CAMERA) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onCameraClick();
                    }
                }
            });
        }
    }

    public ArrayList<Image> getSelectedImages() {
        return selectedImages;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Only called for TYPE_IMAGE positions, so with the camera cell the index never drops below 0.
     */
    private Image getImageForPosition(int position) {
        int index = position;
        if (hasCamera) {
            index -= 1;
        }
        return images.get(index);
    }

    private int getImageCount() {
        return images == null ? 0 : images.size();
    }


    /**
     * In multi-select mode, a tap on an unselected image while the limit is reached changes
     * nothing and fires no callback.
     */
    public void toggleSelection(ViewHolder holder, Image image) {
        if (selectedImages.contains(image)) {
            deselect(image);
            updateSelectState(holder, false);
        } else {
            if (singleSelect) {
                // The previous choice is dropped silently; only the new selection reaches the
                // listener, with count 1.
                clearSingleSelection();
                select(image);
                updateSelectState(holder, true);
            } else {
                if (maxSelectCount <= 0 || selectedImages.size() < maxSelectCount) {
                    select(image);
                    updateSelectState(holder, true);
                }
            }
        }
    }

    private void select(Image image) {
        selectedImages.add(image);
        if (imageSelectListener != null) {
            imageSelectListener.onSelectChanged(image, true, selectedImages.size());
        }
    }


    /**
     * The selected list is kept as it is, and every row is rebound.
     */
    public void setImages(ArrayList<Image> images, boolean hasCamera) {
        this.images = images;
        this.hasCamera = hasCamera;
        notifyDataSetChanged();
    }

    /**
     * Unlike getImageForPosition, out-of-range low positions fall back to the first image. With
     * the camera cell, position 3 gives images.get(2) and position 0 gives images.get(0).
     * Positions past the end throw from ArrayList.get.
     */
    public Image getImageAt(int position) {
        if (images == null || images.isEmpty()) {
            return null;
        }
        return hasCamera ? (position > 0 ? images.get(position - 1) : images.get(0)) :
                (position < 0 ? images.get(0) : images.get(position));
    }

    /**
     * One holder type serves both layouts. Views whose ids are missing from the inflated layout
     * come back null from findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView selectView;
        ImageView cameraView;


        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_image);
            selectView = itemView.findViewById(R.id.iv_select);
            cameraView = itemView.findViewById(R.id.iv_camera);

        }
    }

    /**
     * An unselected image hides the icon with GONE rather than showing an empty one.
     */
    private void updateSelectState(ViewHolder viewHolder, boolean selected) {
        if (selected) {
            viewHolder.selectView.setImageResource(R.drawable.icon_image_select);
            viewHolder.selectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectView.setVisibility(View.GONE);
        }
    }


    /**
     * Acts only when exactly one image is selected. It refreshes that image's row, shifted for the
     * camera cell, so index 4 becomes position 5. No listener is called.
     */
    public void clearSingleSelection() {
        if (images != null && selectedImages.size() == 1) {
            int index = images.indexOf(selectedImages.get(0));
            selectedImages.clear();
            if (index != -1) {
                notifyItemChanged(hasCamera ? index + 1 : index);
            }
        }
    }

    /**
     * Matches by file path and skips paths with no image or images already chosen. The capacity
     * check runs before each path, so three paths against a limit of two add at most two images.
     */
    public void selectPaths(ArrayList<String> paths) {
        if (images != null && paths != null) {
            for (String path : paths) {
                if (isSelectionFull()) {
                    return;
                }
                for (Image img : images) {
                    if (path.equals(img.getPath())) {
                        if (!selectedImages.contains(img)) {
                            selectedImages.add(img);
                        }
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * selectCount is the size of the selected list after the change.
     */
    public interface OnImageSelectListener {
        void onSelectChanged(Image image, boolean isSelected, int selectCount);
    }

    public interface OnItemClickListener {
        void onImageClick(Image image, int position);

        void onCameraClick();
    }

}
