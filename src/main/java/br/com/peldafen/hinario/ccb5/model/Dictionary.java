/*
 * Holds one entry read from the database: id, title and content are fixed at construction, while
 * the favourite flag can change.
 */
package br.com.peldafen.hinario.ccb5.model;

/**
 * One entry of the dictionary table.
 */
public class Dictionary {
    private int id;
    private String title;
    private String content;
    private boolean favorite;

    public Dictionary(int id, String title, String content, boolean favorite) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Changes only this object; the stored flag changes through
     * DictionaryRepository.updateFavorite.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
