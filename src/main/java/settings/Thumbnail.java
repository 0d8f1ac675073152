/*
 * Holds one selectable picker entry: a drawable resource id plus a selected flag. Equality,
 * hashing and the string form use both fields.
 */
package settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zone.mirage.wormholelivewallpaper.R;

public final class Thumbnail {
    private int image;
    private boolean isSelected;

    /**
     * Defaults to the placeholder drawable, unselected.
     */
    public Thumbnail() {
        this(R.drawable.ic_item_thumbnail_image_placeholder, false);
    }

    public Thumbnail(int image, boolean isSelected) {
        this.image = image;
        this.isSelected = isSelected;
    }

    public int getImageRes() {
        return image;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Thumbnail)) {
            return false;
        }
        Thumbnail other = (Thumbnail) object;
        if (this.image != other.image) {
            return false;
        }
        return this.isSelected == other.isSelected;
    }

    /**
     * Both fields feed equals and hashCode, so setSelected changes an instance's equality and
     * hash; for example, image 5 selected hashes to 5*31+1 = 156.
     */
    @Override
    public int hashCode() {
        int result = image;
        result = 31 * result + (isSelected ? 1 : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "Thumbnail(image=" + image + ", isSelected=" + isSelected + ")";
    }
}
