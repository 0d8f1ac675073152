/*
 * Binds a list of Thumbnail models into RecyclerView rows inflated from item_thumbnail. Each row
 * shows the model's drawable. A selected model gets a visible check icon on a white background; an
 * unselected one gets a hidden icon on black. A row click goes through dispatchClick to the single
 * listener given to setOnClickListener, along with the position and model captured when the row
 * was bound.
 */
package settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zone.mirage.wormholelivewallpaper.R;

public final class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The caller's list is stored without copying; getItemCount and onBindViewHolder read it
     * directly, so edits to that list are what the adapter shows.
     */
    private ArrayList<Thumbnail> thumbnails;
    /**
     * dispatchClick reads this when a row is tapped, not when it is bound, so a listener set later
     * still applies to rows already on screen.
     */
    private OnThumbnailClickListener clickListener;

    public ThumbnailAdapter(Context context, @NonNull ArrayList<Thumbnail> list) {
        this.context = context;
        this.thumbnails = list;
    }

    public void setOnClickListener(OnThumbnailClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Thumbnail model = thumbnails.get(position);
        if (holder instanceof ThumbnailViewHolder) {
            ((ThumbnailViewHolder) holder).getImage().setImageResource(model.getImageRes());
            ((ThumbnailViewHolder) holder).getSelectedIcon().setVisibility(View.INVISIBLE);
            // Both branches set icon visibility and background, so a recycled holder never keeps
            // the previous row's look.
            if (model.isSelected()) {
                ((ThumbnailViewHolder) holder).getSelectedIcon().setVisibility(View.VISIBLE);
                ((ThumbnailViewHolder) holder).getLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            } else {
                ((ThumbnailViewHolder) holder).getSelectedIcon().setVisibility(View.INVISIBLE);
                ((ThumbnailViewHolder) holder).getLayout().setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            }
            // The lambda captures position and model at bind time; when the row is rebound, a new
            // listener replaces this one with fresh values.
            holder.itemView.setOnClickListener((view) -> {
                dispatchClick(ThumbnailAdapter.this, position, model, view);
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so the layout params in item_thumbnail take effect.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false);
        return new ThumbnailViewHolder(itemView);
    }

    /**
     * Forwards a row click to whichever listener is current; the view argument is not passed on.
     */
    private static final void dispatchClick(ThumbnailAdapter adapter, int position, Thumbnail model, View view) {
        OnThumbnailClickListener listener = adapter.clickListener;
        listener.onThumbnailClick(position, model);
    }

    /**
     * Gets the position captured at bind time and the model that was at that position.
     */
    public interface OnThumbnailClickListener {
        void onThumbnailClick(int position, Thumbnail model);
    }

    /**
     * Looks up the child views once for each inflated item. The field types require those ids in
     * item_thumbnail to have these view types, or construction throws ClassCastException.
     */
    public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout layout;
        private final AppCompatImageView image;
        private final AppCompatImageView selectedIcon;

        public ThumbnailViewHolder(@NonNull View view) {
            super(view);
            layout = view.findViewById(R.id.fl_item_thumbnail);
            image = view.findViewById(R.id.iv_item_thumbnail_image);
            selectedIcon = view.findViewById(R.id.iv_item_thumbnail_icon_selected);
        }

        public FrameLayout getLayout() {
            return layout;
        }

        public AppCompatImageView getSelectedIcon() {
            return selectedIcon;
        }

        public AppCompatImageView getImage() {
            return image;
        }
    }
}
