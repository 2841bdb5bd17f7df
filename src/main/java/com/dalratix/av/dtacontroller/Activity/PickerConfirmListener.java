package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PickerConfirmListener implements View.OnClickListener {
    final MusicPicker picker;

    PickerConfirmListener(MusicPicker paramMusicPicker) {
        picker = paramMusicPicker;
    }

    @Override
    public void onClick(View paramView) {
        // A selected URI is returned as the result data with RESULT_OK (-1); with nothing
        // selected, cancel is reported. The picker finishes either way.
        if (picker.adapter.getCurrentUri() != null) {
            final Intent localIntent = new Intent();
            localIntent.setData(picker.adapter.getCurrentUri());
            picker.setResult(-1, localIntent);
        } else {
            picker.setResult(Activity.RESULT_CANCELED);
        }
        picker.finish();
    }
}
