/*
 * Binds a list of AlarmItem objects to alarm rows. Each row shows a day label chosen by alarm id,
 * the time in 12- or 24-hour form following the device setting, a source label with an optional
 * beep part, and an on/off indicator whose state also sets the text shade. Each bind attaches new
 * click listeners to the indicator and the cell. These listeners carry the row's AlarmItem and
 * this adapter, so clicks reach the OnAlarmItemListener given to setListener; until one is set,
 * clicks do nothing.
 */
package alarm.list;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import java.util.List;
import java.util.Locale;

public class AlarmAdapter extends ArrayAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The list also handed to the superclass; getView reads items from it directly by position.
     */
    private List alarms;
    /**
     * Package-visible so the row click listeners can read it when a click happens; while it is
     * null their clicks are ignored.
     */
    OnAlarmItemListener listener;

    public AlarmAdapter(Context context, int layoutResourceId, List data) {
        super(context, layoutResourceId, data);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.alarms = data;
    }

    public void setListener(OnAlarmItemListener callbacks) {
        listener = callbacks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so a non-null convertView still holds the previous item's values.
        // Every view below is therefore set again on each bind, and the listeners are replaced so
        // they point at the current item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.alarm_row, null);
        }

        // The cast is unchecked, so every element of the list must be an AlarmItem.
        AlarmItem data = (AlarmItem) alarms.get(position);
        ImageView indicator = (ImageView) convertView.findViewById(R.id.img_alarm_row_day);
        indicator.setOnClickListener(new AlarmDayClickListener(this, data));

        ImageView cell = (ImageView) convertView.findViewById(R.id.img_alarm_row_cell);
        cell.setOnClickListener(new AlarmCellClickListener(this, data));

        TextView dayContent = (TextView) convertView.findViewById(R.id.text_alarm_row_day);

        // Id 0 uses the text_alarm_one string and ids 1 to 7 use the Monday to Sunday strings. Any
        // other id leaves whatever day text the recycled row last had.
        switch (data.getAlarmId()) {
            case 0:
                dayContent.setText(R.string.text_alarm_one);
                break;
            case 1:
                dayContent.setText(R.string.text_alarm_mon);
                break;
            case 2:
                dayContent.setText(R.string.text_alarm_tue);
                break;
            case 3:
                dayContent.setText(R.string.text_alarm_wed);
                break;
            case 4:
                dayContent.setText(R.string.text_alarm_thu);
                break;
            case 5:
                dayContent.setText(R.string.text_alarm_fri);
                break;
            case 6:
                dayContent.setText(R.string.text_alarm_sat);
                break;
            case 7:
                dayContent.setText(R.string.text_alarm_sun);
                break;

            default:
                break;
        }

        // Locale.CHINESE.toString() is "zh", which is compared with the default language code. On
        // a match the day label takes its size in pixels from a dimension resource; other
        // languages keep the layout's size.
        if (Locale.CHINESE.toString().equals(Locale.getDefault()
                .getLanguage())) {
            ((TextView) convertView.findViewById(R.id.text_alarm_row_day)).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(R.dimen.text_size_alarm_days_chine));
        }

        TextView time = (TextView) convertView.findViewById(R.id.text_alarm_row_time);
        TextView ampm = (TextView) convertView.findViewById(R.id.text_alarm_row_ampm);

        StringBuffer hourMin = new StringBuffer();

        int hour = data.getHour();
        // In 12-hour mode 13 to 23 become 1 to 11 and 0 becomes 12, while 12 stays as it is, e.g.
        // 15:05 shows 03:05 PM.
        if (!DateFormat.is24HourFormat(context)) {
            if (hour > 12)
                hour -= 12;
            else if (hour == 0)
                hour = 12;
        }

        // Hour and minute are each zero-padded to two digits, e.g. hour 9 and minute 5 give
        // "09:05".
        if (hour < 10)
            hourMin.append("0");
        hourMin.append(hour);

        hourMin.append(":");

        if (data.getMinute() < 10)
            hourMin.append("0");
        hourMin.append(data.getMinute());
        time.setText(hourMin.toString());

        // In 24-hour mode the AM/PM view is INVISIBLE rather than GONE, so it keeps its space in
        // the row. In 12-hour mode the unconverted getHour() decides: 12 gives PM and 0 gives AM.
        if (DateFormat.is24HourFormat(context)) {
            ampm.setText("PM");
            ampm.setVisibility(View.INVISIBLE);
        } else {
            ampm.setVisibility(View.VISIBLE);
            if (data.getHour() >= 12)
                ampm.setText("PM");
            else
                ampm.setText("AM");
        }

        TextView source = (TextView) convertView.findViewById(R.id.text_alarm_row_source);
        StringBuffer sourceName = new StringBuffer();

        // The source name is shown unless the alarm uses the beep alone
        if (data.getSourceFlag() != 0) {
            // Source types 1 to 8 each map to a source name string; any other type adds nothing,
            // so the label can end up empty or show the beep alone.
            switch (data.getSourceType()) {
                case 1:
                    sourceName.append(context.getString(R.string.text_ipod_dock));
                    break;
                case 2:
                    sourceName.append(context.getString(R.string.text_cd));
                    break;
                case 3:
                    sourceName.append(context.getString(R.string.text_usb));
                    break;
                case 4:
                    sourceName.append(context.getString(R.string.text_fm));
                    break;
                case 5:
                    sourceName.append(context.getString(R.string.text_am));
                    break;
                case 6:
                    sourceName.append(context.getString(R.string.text_dab));
                    break;
                case 7:
                    sourceName.append(context.getString(R.string.text_aux));
                    break;
                case 8:
                    sourceName.append(context.getString(R.string.text_bluetooth));
                    break;
            }
        }

        // Flag 2 appends "+" and the beep name after the source name, e.g. source type 4 reads as
        // the FM string, then "+", then the beep string. Flag 0 shows only the beep, because the
        // switch above was skipped. Any other flag shows the source alone.
        if (data.getSourceFlag() == 2) {
            sourceName.append("+");
            sourceName.append(context.getString(R.string.text_common_beep));
        } else if (data.getSourceFlag() == 0) {
            // Beep only mode
            sourceName.append(context.getString(R.string.text_common_beep));
        }

        source.setText(sourceName.toString());

        int darkColor;
        // Only getOn() == 1 counts as on and draws text in gray 80; any other value uses the
        // lighter gray 170, built by Color.rgb with three equal channels.
        if (data.getOn() == 1) {
            indicator.setImageResource(R.drawable.btn_cell_on);
            darkColor = 80;
        } else {
            indicator.setImageResource(R.drawable.btn_cell_off);
            darkColor = 170;
        }
        time.setTextColor(Color.rgb(darkColor, darkColor, darkColor));
        source.setTextColor(Color.rgb(darkColor, darkColor, darkColor));
        ampm.setTextColor(Color.rgb(darkColor, darkColor, darkColor));

        return convertView;
    }
}
