/*
 * Builds a wheel-style time picker from three ListViews (hour, minute and AM/PM), where the centre
 * row of each list holds the chosen value, and keeps the result as a 24-hour hour and a minute for
 * a TimeChangeListener. createView inflates the layout, fills each list with its real values plus
 * padding rows at both ends, and scrolls each list to the starting time. onScroll and
 * onScrollStateChanged then watch the lists. When a list runs into its padding, they jump it to
 * the matching real row, toggle AM/PM when the hour wheel wraps, and carry minute rollovers into
 * the hour list. On each idle state the centre rows are read into selectedHour and selectedMinute,
 * and updateSelection turns these into pickerHour and pickerMinute, which notifyListener reports.
 * createView must run before any scroll callback, because only createView sets the list fields.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalratix.av.dtacontroller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The scroll listeners and list state here all belong to the separately inflated layout that
 * createView returns, not to this TimePicker's own content.
 */
public class ScrollTimePicker
  extends TimePicker
  implements View.OnTouchListener, AbsListView.OnScrollListener
{
  private ArrayAdapter ampmAdapter;
  private View ampmFrame;
  private ListView ampmList;
  /**
   * Mirrors the first visible position set on ampmList: 0 puts "AM" in the centre row and 1 puts
   * "PM" there.
   */
  private int ampmSelection;
  private List ampmItems;
  /**
   * onTouch clears every callback and message queued on this handler.
   */
  private Handler handler = new Handler();
  private ListView hourList;
  private List hourItems;
  private ArrayAdapter hourAdapter;
  /**
   * Set when a touch drag starts and cleared only on idle, so it stays true through a fling that
   * follows a drag; onScroll measures rows only while it is true.
   */
  private boolean isScrolling = false;
  private TimeChangeListener listener;
  private ListView minuteList;
  private List minuteItems;
  private ArrayAdapter minuteAdapter;
  /**
   * Committed time that notifyListener reports; after updateSelection the hour is 0-23 even in
   * 12-hour mode.
   */
  private int pickerHour;
  private int pickerMinute;
  /**
   * Values read from the centre rows; in 12-hour mode the hour is the shown number until
   * updateSelection applies AM/PM to it.
   */
  private int selectedHour;
  private int selectedMinute;
  private boolean use24Hour;
  /**
   * When true, the next up, cancel or outside touch event resets it and empties the handler's
   * queue.
   */
  private boolean callbackPending = false;
  
  /**
   * Stores the listener, the mode and the starting time; the list views stay null and the item
   * lists stay empty until createView, which sets these same fields again.
   */
  public ScrollTimePicker(Context paramContext, TimeChangeListener paramTimeChangeListener, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    super(paramContext);
    this.hourItems = new ArrayList();
    this.ampmItems = new ArrayList();
    this.minuteItems = new ArrayList();
    this.listener = paramTimeChangeListener;
    this.use24Hour = paramBoolean;
    this.pickerHour = paramInt1;
    this.pickerMinute = paramInt2;
  }
  
  /**
   * The parameters are the first visible position, the visible row count and the total item count.
   * i is half the first row's height and j is the top of the second row, so j < i means the first
   * row is more than half scrolled off.
   */
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    int i;
    int j;
    if (this.isScrolling)
    {
      // Assumes at least three child rows are laid out.
      i = (paramAbsListView.getChildAt(0).getHeight() / 2);
      j = paramAbsListView.getChildAt(1).getTop();
      paramAbsListView.getChildAt(2).getTop();
    }
    else
    {
      // With isScrolling false, both values are 0, so the bottom-end branch cannot fire (0 < 0 is
      // false) and the top-end branch fires whenever position 0 is the first visible row.
      i = 0;
      j = 0;
    }
    // Bottom end: the last item is visible and the first row is more than half hidden.
    if (paramInt3 == paramInt1 + paramInt2 && j < i) {
      if (paramAbsListView.getId() == this.hourList.getId())
      {
        // Hour list: jump back so the first real hour is centred, toggle the AM/PM column, shift
        // selectedHour by 12 to match, then commit.
        paramAbsListView.setSelection(1);
        if (this.ampmList.getFirstVisiblePosition() == 0)
        {
          this.ampmList.setSelection(1);
          this.ampmSelection = 1;
          if (this.selectedHour >= 12) {
            this.selectedHour -= 12;
          } else {
            this.selectedHour += 12;
          }
        }
        else
        {
          this.ampmList.setSelection(0);
          this.ampmSelection = 0;
          if (this.selectedHour >= 12) {
            this.selectedHour -= 12;
          } else {
            this.selectedHour += 12;
          }
        }
        updateSelection();
        return;
      }
      if (paramAbsListView.getId() == this.minuteList.getId())
      {
        // Minute list passed its last real value: restart the minutes and carry one hour forward,
        // wrapping the hour list and toggling AM/PM when the hour is already on its last real row.
        paramAbsListView.setSelection(1);
        paramInt2 = this.hourList.getFirstVisiblePosition();
        this.hourItems.size();
        paramInt1 = this.hourList.getFirstVisiblePosition();
        // With the 16-entry 12-hour list this holds from first visible 12 onwards, that is, with
        // "11" or a later row centred.
        if (paramInt1 + 4 >= this.hourItems.size())
        {
          this.hourList.setSelection(1);
          if (this.ampmList.getFirstVisiblePosition() == 0)
          {
            this.ampmList.setSelection(1);
            this.ampmSelection = 1;
          }
          else
          {
            this.ampmList.setSelection(0);
            this.ampmSelection = 0;
          }
        }
        else
        {
          paramAbsListView = this.hourList;
          paramAbsListView.setSelection(paramAbsListView.getFirstVisiblePosition() + 1);
        }
      }
      else if (paramAbsListView.getId() == this.ampmList.getId())
      {
      }
    }
    else if ((paramInt1 == 0) && (j >= i))
    {
      // Top end: the leading padding row is centred. size - 4 centres the last real hour (in the
      // 16-entry list, first visible 12 centres "11"), and AM/PM is toggled.
      if (paramAbsListView.getId() == this.hourList.getId())
      {
        paramAbsListView.setSelection(this.hourItems.size() - 4);
        if (this.ampmList.getFirstVisiblePosition() == 0)
        {
          this.ampmList.setSelection(1);
          this.ampmSelection = 1;
        }
        else
        {
          this.ampmList.setSelection(0);
          this.ampmSelection = 0;
        }
      }
      else if (paramAbsListView.getId() == this.minuteList.getId())
      {
        // Minute list wrapped backwards: show the last real minute and step the hour back one,
        // wrapping the hour list to its last real row when its first visible position is 1 or
        // less.
        paramAbsListView.setSelection(this.minuteItems.size() - 4);
        if (this.hourList.getFirstVisiblePosition() - 1 < 1)
        {
          this.hourList.setSelection(this.hourItems.size() - 4);
          this.hourList.getFirstVisiblePosition();
          if (this.ampmList.getFirstVisiblePosition() == 0)
          {
            this.ampmList.setSelection(1);
            this.ampmSelection = 1;
          }
          else
          {
            this.ampmList.setSelection(0);
            this.ampmSelection = 0;
          }
        }
        else
        {
          paramAbsListView = this.hourList;
          paramAbsListView.setSelection(paramAbsListView.getFirstVisiblePosition() - 1);
        }
      }
      else if (paramAbsListView.getId() == this.ampmList.getId())
      {
        this.ampmList.getFirstVisiblePosition();
      }
    }
    else if (this.hourList.getFirstVisiblePosition() >= this.hourItems.size() - 3)
    {
      // Neither end was hit: if the hour list's first visible row is within three of the end,
      // reset it to the first real hour without touching AM/PM.
      paramAbsListView = this.hourList;
      paramAbsListView.setSelection(1);
    }
  }
  
  /**
   * In 12-hour mode, converts selectedHour to 24-hour form and then copies both selected values to
   * the committed fields; it does not notify the listener. For example, "12" gives 0 with AM and
   * stays 12 with PM, and "3" with PM gives 15.
   */
  private void updateSelection()
  {
    if ((!this.use24Hour) && (!this.use24Hour))
    {
      int i = this.ampmSelection;
      if (i == 0)
      {
        if (this.selectedHour >= 12) {
          this.selectedHour -= 12;
        }
      }
      else if ((i == 1) && (this.selectedHour < 12)) {
        this.selectedHour += 12;
      }
    }
    this.pickerHour = this.selectedHour;
    this.pickerMinute = this.selectedMinute;
  }
  
  /**
   * Builds the picker from scratch: paramBoolean1 selects 24-hour mode and paramBoolean2 selects
   * five-minute steps. The item lists are cleared first, so repeated calls rebuild them rather
   * than append to them.
   */
  public View createView(Context paramContext, TimeChangeListener paramTimeChangeListener, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.listener = paramTimeChangeListener;
    this.use24Hour = paramBoolean1;
    this.pickerHour = paramInt1;
    this.pickerMinute = paramInt2;
    LayoutInflater localLayoutInflater = (LayoutInflater)paramContext.getSystemService("layout_inflater");
    View localView = localLayoutInflater.inflate(R.layout.time_picker, null);
    this.ampmFrame = ((FrameLayout)localView.findViewById(R.id.frame_ampm));
    this.hourList = ((ListView)localView.findViewById(R.id.timepicker_hour));
    this.minuteList = ((ListView)localView.findViewById(R.id.timepicker_minutes));
    this.ampmList = ((ListView)localView.findViewById(R.id.timepicker_ampm));
    // 0 is View.VISIBLE and overscroll mode 2 is OVER_SCROLL_NEVER.
    this.hourList.setVisibility(0);
    this.hourList.setOnScrollListener(this);
    // Only the hour list gets a separate touch listener.
    this.hourList.setOnTouchListener(new PickerTouchListener(this));
    this.hourList.setOverScrollMode(2);
    this.minuteList.setVisibility(0);
    this.minuteList.setOnScrollListener(this);
    this.minuteList.setOverScrollMode(2);
    this.ampmList.setVisibility(0);
    this.ampmList.setOnScrollListener(this);
    this.ampmList.setOverScrollMode(2);
    this.hourItems.clear();
    this.minuteItems.clear();
    this.ampmItems.clear();
    this.hourItems.size();
    // The lists wrap around: two extra entries before and after the real values
    if (this.use24Hour)
    {
      // 24-hour list: 28 entries, with "0" to "23" at indices 2-25; the AM/PM column is hidden (8
      // is View.GONE).
      this.hourItems.add("22");
      this.hourItems.add("23");
      this.hourItems.add("0");
      for (int n = 1; n < 24; n++)
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("");
        localStringBuilder.append(n);
        this.hourItems.add(localStringBuilder.toString());
      }
      this.hourItems.add("0");
      this.hourItems.add("1");
      this.ampmFrame.setVisibility(8);
    }
    else
    {
      // 12-hour list: 16 entries, with "12", "1" ... "11" at indices 2-13, so hour h sits at index
      // h + 2 and "12" stands for 0.
      this.hourItems.add("10");
      this.hourItems.add("11");
      this.hourItems.add("12");
      for (int n = 1; n < 12; n++)
      {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("");
        localStringBuilder.append(n);
        this.hourItems.add(localStringBuilder.toString());
      }
      this.hourItems.add("12");
      this.hourItems.add("1");
      this.ampmFrame.setVisibility(0);
    }
    if (paramBoolean2)
    {
      // Five-minute mode rounds the start minute down, so 37 becomes 35; its list has 16 entries,
      // with "00" to "55" at indices 2-13.
      if (paramInt2 % 5 != 0) {
        this.pickerMinute = (paramInt2 - paramInt2 % 5);
      }
      this.minuteItems.add("50");
      this.minuteItems.add("55");
      for (int n = 0; n < 60; n += 5)
      {
        StringBuilder localStringBuilder = new StringBuilder();
        if (n < 10) {
          localStringBuilder.append("0");
        } else {
          localStringBuilder.append("");
        }
        localStringBuilder.append(n);
        this.minuteItems.add(localStringBuilder.toString());
      }
      this.minuteItems.add("00");
      this.minuteItems.add("05");
    }
    else
    {
      // Minute-by-minute list: 64 entries, with "00" to "59" at indices 2-61.
      this.minuteItems.add("58");
      this.minuteItems.add("59");
      for (int n = 0; n < 60; n++)
      {
        StringBuilder localStringBuilder = new StringBuilder();
        if (n < 10) {
          localStringBuilder.append("0");
        } else {
          localStringBuilder.append("");
        }
        localStringBuilder.append(n);
        this.minuteItems.add(localStringBuilder.toString());
      }
      this.minuteItems.add("00");
      this.minuteItems.add("01");
    }
    // The blank rows around AM and PM let either value sit in the centre: first visible 0 centres
    // "AM" and 1 centres "PM".
    this.ampmItems.add("");
    this.ampmItems.add("AM");
    this.ampmItems.add("PM");
    this.ampmItems.add("");
    this.hourAdapter = new ArrayAdapter(paramContext, R.layout.list_item, this.hourItems);
    this.minuteAdapter = new ArrayAdapter(paramContext, R.layout.list_item, this.minuteItems);
    this.ampmAdapter = new ArrayAdapter(paramContext, R.layout.list_item, this.ampmItems);
    this.hourList.setAdapter(this.hourAdapter);
    this.minuteList.setAdapter(this.minuteAdapter);
    this.ampmList.setAdapter(this.ampmAdapter);
    // In 12-hour mode the start hour is split into AM/PM and a 0-11 hour, so 15 becomes PM and 3.
    if (!this.use24Hour)
    {
      paramInt1 = this.pickerHour;
      if (paramInt1 >= 12)
      {
        this.ampmList.setSelection(1);
        this.ampmSelection = 1;
        this.pickerHour -= 12;
      }
      else if (paramInt1 < 12)
      {
        this.ampmList.setSelection(0);
        this.ampmSelection = 0;
      }
    }
    paramInt1 = this.pickerHour;
    this.selectedHour = paramInt1;
    this.selectedMinute = this.pickerMinute;
    // setSelection(x + 1) makes index x + 2 the centre row, which holds value x in both hour
    // lists. For hour 3, first visible is 4 and the centre index 5 holds "3".
    this.hourList.setSelection(paramInt1 + 1);
    // Five-minute mode indexes by minute / 5: 37 gives 7, first visible 8 and centre index 9,
    // which holds "35" and matches the rounded pickerMinute.
    if (paramBoolean2) {
      paramInt1 = paramInt2 / 5;
    } else {
      paramInt1 = paramInt2;
    }
    this.minuteList.setSelection(paramInt1 + 1);
    // Converts the split hour back, so pickerHour is 24-hour again; 3 with PM returns to 15.
    updateSelection();
    return localView;
  }
  
  /**
   * Sends the committed pickerHour and pickerMinute, not the raw centre values, and does nothing
   * when no listener is set; scrolling only updates the fields.
   */
  public void notifyListener()
  {
    TimeChangeListener localTimeChangeListener = this.listener;
    if (localTimeChangeListener != null) {
      localTimeChangeListener.onTimeChanged(this.pickerHour, this.pickerMinute);
    }
  }
  
  /**
   * State 1 (touch scroll) sets isScrolling, and state 2 (fling) changes no field. State 0 (idle)
   * does the work: it snaps the stopped list to a whole row, resolves any wrap through the
   * padding, reads the centre values and commits them with updateSelection.
   */
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    switch (paramInt)
    {
    default: 
      break;
    case 2: 
      paramAbsListView.getFirstVisiblePosition();
      paramAbsListView.getFirstVisiblePosition();
      break;
    case 1: 
      this.isScrolling = true;
      break;
    case 0: 
      this.isScrolling = false;
      paramAbsListView.getFirstVisiblePosition();
      // Both centre rows are read first, so each value is set even when the snapping branches
      // below leave it unchanged.
      int i1 = this.hourList.getFirstVisiblePosition();
      int i = this.minuteList.getFirstVisiblePosition();
      Object localObject1 = (String)this.hourList.getItemAtPosition(i1 + 1);
      this.selectedHour = Integer.parseInt((String)localObject1);
      Object localObject2 = (String)this.minuteList.getItemAtPosition(i + 1);
      this.selectedMinute = Integer.parseInt((String)localObject2);
      int k = paramAbsListView.getFirstVisiblePosition();
      // m is half a row and j is the second row's top: m > j means the first row is more than half
      // hidden, so the list advances one row, while m < j keeps the current first row.
      int m = paramAbsListView.getChildAt(0).getHeight() / 2;
      int j = paramAbsListView.getChildAt(1).getTop();
      paramAbsListView.getChildAt(2).getTop();
      if (paramAbsListView.getId() == this.hourList.getId())
      {
        paramAbsListView.getScrollY();
        if (m <= j)
        {
          // Stopped in the trailing padding (first visible 13 or more in the 16-entry 12-hour
          // list): jump to the first real hour and toggle AM/PM.
          if (this.hourList.getFirstVisiblePosition() + 3 >= this.hourItems.size())
          {
            paramAbsListView.setSelection(1);
            if (this.ampmList.getFirstVisiblePosition() != 0)
            {
              this.ampmList.setSelection(0);
              this.ampmSelection = 0;
            }
            else
            {
              this.ampmList.setSelection(1);
              this.ampmSelection = 1;
            }
          }
          else if (this.hourList.getFirstVisiblePosition() > 0)
          {
            if (m > j)
            {
              paramAbsListView.setSelection(k + 1);
              localObject1 = (String)paramAbsListView.getItemAtPosition(i1 + 2);
            }
            else if (m < j)
            {
              paramAbsListView.setSelection(k);
              localObject1 = (String)paramAbsListView.getItemAtPosition(i1 + 1);
            }
          }
          else
          {
            // First visible 0 means the leading padding row is centred; move to the real row with
            // the same value (size - 4) and toggle AM/PM.
            this.hourList.setSelection(this.hourItems.size() - 4);
            if (this.ampmList.getFirstVisiblePosition() != 0)
            {
              this.ampmList.setSelection(0);
              this.ampmSelection = 0;
            }
            else
            {
              this.ampmList.setSelection(1);
              this.ampmSelection = 1;
            }
          }
          this.selectedHour = Integer.parseInt((String)localObject1);
        }
        else if (j <= m)
        {
          // First row more than half hidden: advance one row and take the value at k + 2, the new
          // centre.
          paramAbsListView.setSelection(k + 1);
          localObject1 = (String)paramAbsListView.getItemAtPosition(k + 2);
          this.selectedHour = Integer.parseInt((String)localObject1);
        }
        else if (this.hourList.getFirstVisiblePosition() + 3 >= this.hourItems.size())
        {
          paramAbsListView.setSelection(1);
          if (this.ampmList.getFirstVisiblePosition() != 0)
          {
            this.ampmList.setSelection(0);
            this.ampmSelection = 0;
          }
          else
          {
            this.ampmList.setSelection(1);
            this.ampmSelection = 1;
          }
          localObject1 = (String)paramAbsListView.getItemAtPosition(k + 1);
          this.selectedHour = Integer.parseInt((String)localObject1);
        }
        else if (this.hourList.getFirstVisiblePosition() > 0)
        {
          if (m > j)
          {
            paramAbsListView.setSelection(k + 1);
            localObject1 = (String)paramAbsListView.getItemAtPosition(i1 + 2);
            this.selectedHour = Integer.parseInt((String)localObject1);
          }
          else if (m >= j)
          {
            this.selectedHour = Integer.parseInt((String)localObject1);
          }
          else
          {
            paramAbsListView.setSelection(k);
            localObject1 = (String)paramAbsListView.getItemAtPosition(i1 + 1);
            this.selectedHour = Integer.parseInt((String)localObject1);
          }
        }
        else
        {
          this.hourList.setSelection(this.hourItems.size() - 4);
          if (this.ampmList.getFirstVisiblePosition() != 0)
          {
            this.ampmList.setSelection(0);
            this.ampmSelection = 0;
          }
          else
          {
            this.ampmList.setSelection(1);
            this.ampmSelection = 1;
          }
          localObject1 = (String)paramAbsListView.getItemAtPosition(k + 1);
          this.selectedHour = Integer.parseInt((String)localObject1);
        }
      }
      else if ((j < m) && (paramAbsListView.getId() == this.hourList.getId()))
      {
        if (this.hourList.getFirstVisiblePosition() + 3 >= this.hourItems.size())
        {
          paramAbsListView.setSelection(1);
          if (this.ampmList.getFirstVisiblePosition() != 0)
          {
            this.ampmList.setSelection(0);
            this.ampmSelection = 0;
          }
          else
          {
            this.ampmList.setSelection(1);
            this.ampmSelection = 1;
          }
          localObject1 = (String)paramAbsListView.getItemAtPosition(k + 1);
        }
        else if (this.hourList.getFirstVisiblePosition() > 0)
        {
          if (m > j)
          {
            paramAbsListView.setSelection(k + 1);
            localObject1 = (String)paramAbsListView.getItemAtPosition(k + 2);
          }
          else if (m >= j)
          {
            this.selectedHour = Integer.parseInt((String)localObject1);
          }
          else
          {
            paramAbsListView.setSelection(k);
            localObject1 = (String)paramAbsListView.getItemAtPosition(k + 1);
          }
        }
        else
        {
          this.hourList.setSelection(this.hourItems.size() - 4);
          if (this.ampmList.getFirstVisiblePosition() != 0)
          {
            this.ampmList.setSelection(0);
            this.ampmSelection = 0;
          }
          else
          {
            this.ampmList.setSelection(1);
            this.ampmSelection = 1;
          }
          localObject1 = (String)paramAbsListView.getItemAtPosition(k + 1);
        }
        this.selectedHour = Integer.parseInt((String)localObject1);
      }
      else if (paramAbsListView.getId() == this.minuteList.getId())
      {
        Object localObject3;
        // The m > j and j > m branches do the same work; when the two are equal nothing moves and
        // the minute read earlier is kept.
        if (m > j) {
          // Stopped in the trailing "00" after "59": restart at the first real minute and carry
          // into the hour. For example, 11:59 AM becomes 12:00 PM, because "11" is the last real
          // hour row, so the hour list wraps and AM/PM toggles.
          if (this.minuteList.getFirstVisiblePosition() + 3 >= this.minuteItems.size())
          {
            paramAbsListView.setSelection(1);
            if (this.hourList.getFirstVisiblePosition() + 4 >= this.hourItems.size())
            {
              this.hourList.setSelection(1);
              localObject3 = this.hourList;
              this.selectedHour = Integer.parseInt((String)((ListView)localObject3).getItemAtPosition(2));
              if (this.ampmList.getFirstVisiblePosition() != 0)
              {
                this.ampmList.setSelection(0);
                this.ampmSelection = 0;
              }
              else
              {
                this.ampmList.setSelection(1);
                this.ampmSelection = 1;
              }
            }
            else
            {
              localObject3 = this.hourList;
              ((ListView)localObject3).setSelection(((ListView)localObject3).getFirstVisiblePosition() + 1);
              localObject3 = this.hourList;
              this.selectedHour = Integer.parseInt((String)((ListView)localObject3).getItemAtPosition(((ListView)localObject3).getFirstVisiblePosition() + 2));
            }
            localObject2 = (String)paramAbsListView.getItemAtPosition(i + 1);
          }
          else if (this.minuteList.getFirstVisiblePosition() > 0)
          {
            this.minuteList.getFirstVisiblePosition();
            if (m > j)
            {
              paramAbsListView.setSelection(k + 1);
              localObject2 = (String)paramAbsListView.getItemAtPosition(i + 2);
            }
            else if (m < j)
            {
              paramAbsListView.setSelection(k);
              localObject2 = (String)paramAbsListView.getItemAtPosition(i + 1);
            }
          }
          else
          {
            // Stopped in the leading "59" before "00": centre the real "59" and step the hour
            // back. From "12" the hour list wraps to index size - 3 ("11") and AM/PM toggles, so
            // 12:00 PM becomes 11:59 AM.
            this.minuteList.setSelection(this.minuteItems.size() - 4);
            if (this.hourList.getFirstVisiblePosition() - 1 < 1)
            {
              this.hourList.setSelection(this.hourItems.size() - 4);
              this.selectedHour = Integer.parseInt((String)this.hourList.getItemAtPosition(this.hourItems.size() - 3));
              if (this.ampmList.getFirstVisiblePosition() == 0)
              {
                this.ampmList.setSelection(1);
                this.ampmSelection = 1;
              }
              else
              {
                this.ampmList.setSelection(0);
                this.ampmSelection = 0;
              }
            }
            else
            {
              localObject3 = this.hourList;
              ((ListView)localObject3).setSelection(((ListView)localObject3).getFirstVisiblePosition() - 1);
              this.selectedHour = Integer.parseInt((String)((ListView)localObject3).getItemAtPosition(((ListView)localObject3).getFirstVisiblePosition()));
            }
            localObject2 = (String)paramAbsListView.getItemAtPosition(i + 1);
          }
        }
        else if (j > m) {
          if (this.minuteList.getFirstVisiblePosition() + 3 >= this.minuteItems.size())
          {
            paramAbsListView.setSelection(1);
            if (this.hourList.getFirstVisiblePosition() + 4 >= this.hourItems.size())
            {
              this.hourList.setSelection(1);
              localObject3 = this.hourList;
              this.selectedHour = Integer.parseInt((String)((ListView)localObject3).getItemAtPosition(2));
              if (this.ampmList.getFirstVisiblePosition() != 0)
              {
                this.ampmList.setSelection(0);
                this.ampmSelection = 0;
              }
              else
              {
                this.ampmList.setSelection(1);
                this.ampmSelection = 1;
              }
            }
            else
            {
              localObject3 = this.hourList;
              ((ListView)localObject3).setSelection(((ListView)localObject3).getFirstVisiblePosition() + 1);
              localObject3 = this.hourList;
              this.selectedHour = Integer.parseInt((String)((ListView)localObject3).getItemAtPosition(((ListView)localObject3).getFirstVisiblePosition() + 2));
            }
            localObject2 = (String)paramAbsListView.getItemAtPosition(i + 1);
          }
          else if (this.minuteList.getFirstVisiblePosition() > 0)
          {
            this.minuteList.getFirstVisiblePosition();
            if (m > j)
            {
              paramAbsListView.setSelection(k + 1);
              localObject2 = (String)paramAbsListView.getItemAtPosition(i + 2);
            }
            else if (m < j)
            {
              paramAbsListView.setSelection(k);
              localObject2 = (String)paramAbsListView.getItemAtPosition(i + 1);
            }
          }
          else
          {
            this.minuteList.setSelection(this.minuteItems.size() - 4);
            if (this.hourList.getFirstVisiblePosition() - 1 < 1)
            {
              this.hourList.setSelection(this.hourItems.size() - 4);
              this.selectedHour = Integer.parseInt((String)this.hourList.getItemAtPosition(this.hourItems.size() - 3));
              if (this.ampmList.getFirstVisiblePosition() == 0)
              {
                this.ampmList.setSelection(1);
                this.ampmSelection = 1;
              }
              else
              {
                this.ampmList.setSelection(0);
                this.ampmSelection = 0;
              }
            }
            else
            {
              localObject3 = this.hourList;
              ((ListView)localObject3).setSelection(((ListView)localObject3).getFirstVisiblePosition() - 1);
              this.selectedHour = Integer.parseInt((String)((ListView)localObject3).getItemAtPosition(((ListView)localObject3).getFirstVisiblePosition()));
            }
            localObject2 = (String)paramAbsListView.getItemAtPosition(i + 1);
          }
        }
        this.selectedMinute = Integer.parseInt((String)localObject2);
      }
      else if (paramAbsListView.getId() == this.ampmList.getId())
      {
        // AM/PM column: first visible 1 centres PM and 0 centres AM; setSelection realigns the
        // column on that row.
        if (paramAbsListView.getFirstVisiblePosition() == 1)
        {
          paramAbsListView.setSelection(1);
          this.ampmSelection = 1;
        }
        else if (paramAbsListView.getFirstVisiblePosition() == 0)
        {
          paramAbsListView.setSelection(0);
          this.ampmSelection = 0;
        }
      }
      // Runs for whichever list stopped, so every idle state commits the current centre values.
      updateSelection();
    }
  }
  
  /**
   * Actions 1, 3 and 4 are ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE, and
   * removeCallbacksAndMessages(null) drops everything queued on the handler. Returning false
   * leaves the event to the view.
   */
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    default: 
      break;
    case 1: 
    case 3: 
    case 4: 
      if (this.callbackPending)
      {
        this.callbackPending = false;
        this.handler.removeCallbacksAndMessages(null);
      }
      break;
    }
    return false;
  }
}
