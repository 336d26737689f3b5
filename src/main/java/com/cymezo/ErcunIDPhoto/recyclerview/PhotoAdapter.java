/*
 * Feeds the preview carousel. Each row inflates item_preview_photo, finds its url by taking its
 * position modulo the number of urls, and scales the image's height to the photo's proportions
 * from the size list. It then loads the image through Universal Image Loader and passes taps to
 * the listener, if one is set.
 */
package com.cymezo.ErcunIDPhoto.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cymezo.ErcunIDPhoto.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The made photos in the preview carousel, each as wide as 140 dp and as tall as the photo's size says. */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {
    public interface OnItemClickListener {
        /** id is the row's position in the carousel, inPosition the photo's place in the list of urls. */
        void onItemClick(String url, int id, int inPosition);
    }

    private final Context context;
    private final List<String> urls;
    /**
     * Read as width then height; only the first two entries are used.
     */
    private final List<Integer> size;
    private OnItemClickListener listener;

    public PhotoAdapter(Context context, List<String> urls, List<Integer> size) {
        this.context = context;
        this.urls = urls;
        this.size = size;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_preview_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Example: with 3 urls, row 2 gives 2 % 3 = 2 and shows the third url.
        final int inPosition = position % urls.size();
        final String url = urls.get(inPosition);
        ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
        // Keeps the layout's width and scales the height, e.g. a width of 420 px with size [295,
        // 413] gives 420 * 413 / 295 = 588 px, integer division dropping any remainder. A null or
        // short size, or a zero width entry, leaves the layout's height as it is, and the zero
        // check also prevents a division by zero.
        if (size != null && size.size() > 1 && size.get(0) > 0) {
            params.height = params.width * size.get(1) / size.get(0);
        }
        holder.photo.setLayoutParams(params);
        // The loader is used through its singleton, which must be initialized before the first
        // bind.
        ImageLoader.getInstance().displayImage("http://images.example/" + url, holder.photo);
        // The listener is read at tap time, so one set after binding still gets taps;
        // getAdapterPosition gives the row's current position, or NO_POSITION (-1) if the row has
        // been removed since.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(url, holder.getAdapterPosition(), inPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null url list shows an empty carousel, and because an empty list also gives 0, the
        // modulo in onBindViewHolder never divides by zero.
        return urls == null ? 0 : urls.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;

        Holder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.preview_photo);
        }
    }
}
