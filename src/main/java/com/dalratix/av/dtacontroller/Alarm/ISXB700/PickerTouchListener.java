/*
 * Hour-list touch listener that acts on no event and returns false, so the list handles every
 * touch itself.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import android.view.MotionEvent;
import android.view.View;

class PickerTouchListener
  implements View.OnTouchListener
{
  PickerTouchListener(ScrollTimePicker picker) {}
  
  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    }
    return false;
  }
}
