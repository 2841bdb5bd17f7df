/*
 * Builds a tab view by inflating one of two layouts into this frame. The icon form sets a title
 * and an icon image. The alarm form sets only the title and hides the right-hand divider when the
 * tag is "1". The tag string is stored and read back as a number by getSource. Touches mark the
 * icon pressed while the finger is down or moving, clear it on any other action, and then pass the
 * event to the frame's own handling.
 */
package app.timer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

public class TabSpecView extends FrameLayout {
    private ImageView icon;
    private String label;

    public TabSpecView(Context context, String name, int iconId, String tag) {
        super(context);
        label = tag;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutView = inflater.inflate(R.layout.main_tabspec, null);
        final TextView title = (TextView) layoutView.findViewById(R.id.text_tabspec);
        icon = (ImageView) layoutView.findViewById(R.id.img_tabspec);
        title.setText(name);
        icon.setImageResource(iconId);
        addView(layoutView);
    }

    public TabSpecView(Context context, String name, String tag) {
        super(context);
        label = tag;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layoutView = inflater.inflate(R.layout.main_tabspec_alarm, null);
        final TextView title = (TextView) layoutView.findViewById(R.id.text_tabspec);
        icon = (ImageView) layoutView.findViewById(R.id.img_tabspec);
        ImageView bar = (ImageView) layoutView.findViewById(R.id.line_tab_right);
        // tag.equals needs a non-null tag, so this constructor throws on null.
        if (tag.equals("1")) {
            bar.setVisibility(View.GONE);
        }
        title.setText(name);
        addView(layoutView);
    }

    public int getSource() {
        // Parses the stored tag, e.g. "1" gives 1; a tag that is not a decimal integer throws
        // NumberFormatException.
        return Integer.parseInt(label);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            icon.setPressed(true);
        } else {
            icon.setPressed(false);
            event.getAction();
        }
        return super.onTouchEvent(event);
    }
}
