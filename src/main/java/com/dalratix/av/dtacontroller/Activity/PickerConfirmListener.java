/*
 * Click listener that closes the music picker, returning RESULT_OK with the adapter's current URI
 * as intent data when one exists, and RESULT_CANCELED otherwise.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PickerConfirmListener implements View.OnClickListener {
    final MusicPicker picker;

    PickerConfirmListener(MusicPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        // With no URI the result equals the cancel button's, so callers can rely on the result
        // code alone.
        if (picker.adapter.getCurrentUri() != null) {
            final Intent result = new Intent();
            result.setData(picker.adapter.getCurrentUri());
            picker.setResult(Activity.RESULT_OK, result);
        } else {
            picker.setResult(Activity.RESULT_CANCELED);
        }
        picker.finish();
    }
}
