/*
 * Holds a category with an id and caption that are fixed at construction, plus a favorite flag,
 * which is the only value that can change afterwards.
 */
package at.zenvebex.android.entity;

public class Category {
    private final long id;
    private final String caption;
    private boolean favorite;

    public Category(long id, String caption, boolean favorite) {
        super();
        this.id = id;
        this.caption = caption;
        this.favorite = favorite;
    }

    public long getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
