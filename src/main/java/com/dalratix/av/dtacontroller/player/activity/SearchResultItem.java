/*
 * Holds one search hit whose toString is the row text. That text is the name alone, or, for a
 * tab's first hit, a heading with the tab's hit count above it.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.Context;

import com.dalratix.av.dtacontroller.R;

/**
 * One search hit: its name (artist, title or album for tabs 1, 2, 3) and MediaStore id. The first
 * hit of a tab also heads its section, e.g. "Artists (4)". The artist, album and album art that
 * PlayerSearch also passes (null where its tab has none) are not kept.
 */
class SearchResultItem {
    private final String name;
    private final int tab;
    private final long id;
    private final String row;

    SearchResultItem(Context context, String name, String artist, String album, String albumArt, int tab, long id,
            boolean listTop, int textCount) {
        this.name = name;
        this.tab = tab;
        this.id = id;
        if (listTop) {
            // Any tab other than 1 and 2 gets the albums heading.
            int section = tab == 1 ? R.string.text_artists : tab == 2 ? R.string.text_songs : R.string.text_albums;
            // Example: tab 2, count 4 and name "Help" give the songs heading, " (4)", a line
            // break, then "Help".
            row = context.getString(section) + " (" + textCount + ")\n" + name;
        } else {
            row = name;
        }
    }

    int getTab() {
        return tab;
    }

    long getId() {
        return id;
    }

    /**
     * All three name getters return the same field; its meaning follows getTab.
     */
    String getArtistName() {
        return name;
    }

    String getTitleName() {
        return name;
    }

    String getAlbumName() {
        return name;
    }

    @Override
    public String toString() {
        return row;
    }
}
