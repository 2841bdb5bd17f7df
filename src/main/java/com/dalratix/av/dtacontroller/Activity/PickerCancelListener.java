/*
 * Click listener that closes the music picker with RESULT_CANCELED and no result data.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.view.View;

class PickerCancelListener implements View.OnClickListener {
    final MusicPicker picker;

    PickerCancelListener(MusicPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        picker.setResult(Activity.RESULT_CANCELED);
        picker.finish();
    }
}
