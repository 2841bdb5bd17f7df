package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import android.view.MotionEvent;
import android.view.View;

class PickerTouchListener
  implements View.OnTouchListener
{
  PickerTouchListener(ScrollTimePicker paramScrollTimePicker) {}
  
  /**
   * Returns false for every event so the hour list still scrolls normally.
   */
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    }
    return false;
  }
}
