/*
 * Shows audio rows from a media cursor with title, album, artist and a formatted duration, and
 * marks one selected row with a radio button. The selection is a row index held in
 * selectedPosition, starting at 0; setSelectedPosition changes it and triggers a redraw.
 * getCurrentUri turns the selected row's _ID into an external audio content URI. It uses the
 * cursor last given to swapCursor, so swapCursor must be called before a URI can be obtained.
 */
package alarm.list;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.dalratix.av.dtacontroller.R;

public class SongCursorAdapter extends CursorAdapter {
    private LayoutInflater inflater;
    private Cursor cursor;
    /**
     * A cursor row index, not a media id; 0 preselects the first row.
     */
    private int selectedPosition = 0;

    public SongCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        // The cursor argument is not passed on; until swapCursor is called the cursor field stays
        // null and getCurrentUri returns null.
        super(context, null, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A null or empty cursor leaves the row's views as they were inflated or recycled.
        if (cursor != null && cursor.getCount() > 0) {
            RadioButton radio = (RadioButton) view.findViewById(R.id.radioButton1);
            TextView title = (TextView) view.findViewById(R.id.text_song);
            TextView album = (TextView) view.findViewById(R.id.text_album);
            TextView artist = (TextView) view.findViewById(R.id.text_artist);
            TextView time = (TextView) view.findViewById(R.id.text_time);

            String titleString = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.TITLE));
            String albumName = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String artistName = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            Long songTime = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Audio.Media.DURATION));

            if (cursor.getPosition() == selectedPosition) {
                radio.setChecked(true);
            } else {
                radio.setChecked(false);
            }

            long playTime = songTime;
            int allTime[] = new int[3];
            allTime[0] = 0;
            allTime[1] = 0;
            allTime[2] = 0;
            // The duration in milliseconds is cut to whole seconds, then split into hours, minutes
            // and seconds. For example, 3725000 ms gives 3725 s, that is 62 min, so 1, 2 and 5
            // with the text "1:02:05". In the same way 185000 ms gives "3:05" and 45000 ms gives
            // "0:45".
            int total = (int) (playTime / 1000);

            if (total >= 60) {
                int minutes = total / 60;
                if (minutes >= 60) {
                    allTime[0] = minutes / 60;
                    allTime[1] = minutes % 60;
                    allTime[2] = total % 60;
                } else {
                    allTime[1] = minutes;
                    allTime[2] = total % 60;
                }
            } else {
                allTime[2] = total;
            }
            StringBuilder stringTime = new StringBuilder("");
            // Minutes are zero-padded only when an hour part is shown; seconds are always padded
            // to two digits.
            if (allTime[0] > 0) {
                stringTime.append(allTime[0] + ":");
                if (allTime[1] < 10) {
                    stringTime.append("0");
                }
            }
            if (allTime[2] < 10)
                stringTime.append(allTime[1] + ":0" + allTime[2]);
            else
                stringTime.append(allTime[1] + ":" + allTime[2]);

            time.setText(stringTime.toString());
            title.setText(titleString);
            album.setText(albumName);
            artist.setText(artistName);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each new row is inflated from picker_row; bindView then fills it with the cursor's
        // current row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.picker_row, null);
        return row;
    }

    public Uri getCurrentUri() {
        Uri music = null;
        if (cursor == null) {
            return null;
        } else if (cursor != null && cursor.getCount() > 0) {
            // Moves the shared cursor to the selected row, so reading the URI also changes the
            // cursor's position.
            cursor.moveToPosition(selectedPosition);
            long songId = cursor.getLong(cursor
                    .getColumnIndex(MediaStore.Audio.Media._ID));
            music = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
            return music;
        } else
            return null;
    }


    @Override
    public Cursor swapCursor(Cursor cur) {
        cursor = cur;
        return super.swapCursor(cursor);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }
}
