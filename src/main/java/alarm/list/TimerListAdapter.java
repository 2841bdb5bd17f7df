/*
 * Binds a list of AlarmData timers to rows. A timer with id 0 is shown as not set. Any other id
 * shows its time in 12- or 24-hour form following the device setting, a light/sound icon, and an
 * on- or off-timer label with a matching text shade. The time and AM/PM texts use a font that is
 * loaded from the assets on every bind.
 */
package alarm.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;


import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;

import java.util.List;

public class TimerListAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List timers;

    public TimerListAdapter(Context context, int layoutResourceId, List data) {
        super(context, layoutResourceId, data);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.timers = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast is unchecked, so every list element must be an AlarmData.
        AlarmData data = (AlarmData) timers.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.schedule_b700, null);
        }
        TextView timer = (TextView) convertView.findViewById(R.id.text_timer_time_b700);
        TextView ampm = (TextView) convertView.findViewById(R.id.text_timer_ampm);
        TextView type = (TextView) convertView.findViewById(R.id.text_type);
        TextView isOff = (TextView) convertView.findViewById(R.id.text_notsettings);
        // Reset on every bind because convertView is recycled; only the id 0 branch shows the
        // not-set text again and hides the time and type.
        isOff.setVisibility(View.GONE);
        timer.setVisibility(View.VISIBLE);
        type.setVisibility(View.VISIBLE);


        ImageView TimerIcon = (ImageView) convertView
                .findViewById(R.id.img_timer_light_sound);

        Typeface sourceSansPro = Typeface.createFromAsset(context.getAssets(), "font/SourceSansPro-ExtraLight.ttf");
        timer.setTypeface(sourceSansPro);
        ampm.setTypeface(sourceSansPro);

        data.getId();
        int hour = data.getHour();
        int min = data.getMinute();
        StringBuffer hourMin = new StringBuffer();
        StringBuffer ampm_settings = new StringBuffer();
        if (data.getId() != 0) {

            // Uses the same 12-hour conversion as the alarm rows: 13 to 23 drop by 12 and 0
            // becomes 12, e.g. 0:30 shows as 12:30 AM.
            if (!DateFormat.is24HourFormat(context)) {
                if (hour > 12)
                    hour -= 12;
                else if (hour == 0) {
                    hour += 12;
                }
                ampm.setVisibility(View.VISIBLE);
            } else {
                // In 24-hour mode the AM/PM view is hidden but keeps its space in the row.
                ampm.setText("AM");
                ampm.setVisibility(View.INVISIBLE);
            }

            // Zero-pads hour and minute to two digits, e.g. 7:05 gives "07:05".
            if (hour < 10)
                hourMin.append("0");
            hourMin.append(hour);

            hourMin.append(":");

            if (min < 10)
                hourMin.append("0");
            hourMin.append(min);

            if (DateFormat.is24HourFormat(context)) {
                ampm_settings.append("AM");
            } else {
                // The unconverted hour decides: 12 to 23 are PM and 0 to 11 are AM.
                if (data.getHour() >= 12)
                    ampm_settings.append("PM");
                else
                    ampm_settings.append("AM");
            }

            String timeText = "Time:" + hourMin;

            timer.setText(hourMin);
            if(!ampm_settings.equals("")) {
                String ampmText = "AMPM:" + ampm_settings;

                ampm.setText(ampm_settings);
            }

            int timerType = data.getTimerType();

            // Sound 3 shows light and sound for light 2 or sound for light 0; other sound values
            // show the light icon for light 2 and hide it otherwise. Timer type 0 or 1 below makes it
            // visible again.
            if (data.getSound() == 3) {

                if (data.getLight() == 2) {
                    TimerIcon.setImageResource(R.drawable.ic_timer_light_sound_on_flat);

                } else if (data.getLight() == 0) {
                    TimerIcon.setImageResource(R.drawable.ic_timer_sound_on_flat);
                }

            } else {

                if (data.getLight() == 2) {
                    TimerIcon.setImageResource(R.drawable.ic_timer_light_on_flat);

                } else {
                    TimerIcon.setVisibility(View.INVISIBLE);
                }

            }

            // Timer type 1 labels an on timer numbered by its id; 0 labels an off timer numbered
            // id minus 4, e.g. id 5 reads as off timer 1.
            if (timerType == 1) {
                type.setText(new StringBuilder(context.getString(R.string.text_ontimer))
                        .append(data.getId())
                        .toString());
                TimerIcon.setVisibility(View.VISIBLE);
                // On timers use the gray_80 color list and off timers gray_170. All three texts
                // are set each time, so a recycled row takes the right shade.
                timer.setTextColor(context.getResources().getColorStateList(R.color.gray_80, null));
                ampm.setTextColor(context.getResources().getColorStateList(R.color.gray_80, null));
                type.setTextColor(context.getResources().getColorStateList(R.color.gray_80, null));
            } else if (timerType == 0) {
                type.setText(new StringBuilder(context.getString(R.string.text_offtimer))
                        .append(data.getId() - 4)
                        .toString());
                TimerIcon.setVisibility(View.VISIBLE);
                // Off timers always use the off-timer icon, replacing any icon chosen from sound
                // and light above.
                TimerIcon.setImageResource(R.drawable.ic_timer_offtimer_off);
                timer.setTextColor(context.getResources().getColorStateList(R.color.gray_170, null));
                ampm.setTextColor(context.getResources().getColorStateList(R.color.gray_170, null));
                type.setTextColor(context.getResources().getColorStateList(R.color.gray_170, null));
            }
        } else {
            // Id 0 swaps the time for the not-set text. The time is GONE, while the icon, AM/PM
            // and type are INVISIBLE, so those keep their space.
            timer.setVisibility(View.GONE);
            isOff.setVisibility(View.VISIBLE);
            TimerIcon.setVisibility(View.INVISIBLE);
            ampm.setVisibility(View.INVISIBLE);
            type.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }

}
