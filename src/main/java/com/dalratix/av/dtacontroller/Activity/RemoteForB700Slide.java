/*
 * Two-page swipe screen for a connected device: page 0 is a LightFragment and page 1 a
 * MusicFragment, both held by a pager adapter built once in onCreate. The activity listens to the
 * controller for slide, playback and battery events and to the connector for refreshes. Several
 * callbacks look up a fragment by position and pass state on only while that fragment has an
 * activity. The current page is saved to shared preferences and restored when focus returns, with
 * only the visible page's toggle left clickable. Scroll offsets drive a fade between the two
 * pages.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.support.AppInfo;
import alarm.list.AlarmPagerAdapter;
import app.device.connection.BluetoothConnector;
import app.device.connection.ControlListener;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.remote.light.LightFragment;
import app.remote.light.MusicFragment;
import app.rate.RateLimiter;
import app.rate.SettingsStore;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.TimePickerMarker;
import com.dalratix.av.dtacontroller.R;

import java.util.ArrayList;

public class RemoteForB700Slide extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, TimePickerMarker, ControlListener, RefreshListener, BatteryListener {
    public DtaController remote;
    public ViewPager viewPager;
    private BluetoothConnector connector;
    private TextView titleView;
    private ImageView equalizerButton;
    private ImageView environmentButton;
    private FrameLayout environmentFrame;
    /**
     * Holds the fragments at fixed positions, 0 for LightFragment and 1 for MusicFragment. Every
     * cast in this class relies on that order.
     */
    private AlarmPagerAdapter pagerAdapter;
    /**
     * Stays TRUE until the first focus gain, which runs the one-time page flip in
     * onWindowFocusChanged.
     */
    private Boolean firstPass = Boolean.TRUE;
    /**
     * Only clicks that tryAcquire accepts open a screen.
     */
    private RateLimiter clickGuard = new RateLimiter();

    /**
     * The title is refreshed even in demo mode, and everything after it runs only outside demo
     * mode. A wireless model with a nonzero stored demo setting has that setting reset to 0 and
     * restarts the app. A wireless model with setting 0 carries on. Any non-wireless model
     * restarts the app at once.
     */
    @Override
    public void onUpdate() {
        LightFragment fragment;

        updateTitle();
        if (!remote.isDemoMode()) {
            if (SettingsStore.isWirelessModel(remote.getState().connectedModel)) {
                if (SettingsStore.getDemoMode(this) != 0) {
                    SettingsStore.setDemoMode(this, 0);
                    AppInfo.restartApp(this);
                }
            } else {
                AppInfo.restartApp(this);
            }

            boolean lightOn = remote.getState().lightOn;

            int brightness = remote.getState().lightBrightness;
            fragment = (LightFragment) pagerAdapter.getItem(0);
            // Light state is pushed only while getActivity() is non-null. refreshLight runs before
            // updateState on every update.
            if (fragment.getActivity() != null) {
                fragment.refreshLight();
                fragment.updateState(lightOn, brightness);
            }

            refreshSecondPage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remote_700_slide);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager does not restore its own page; the page comes from the saved preference
        // applied in onWindowFocusChanged.
        viewPager.setSaveEnabled(false);
        viewPager.addOnPageChangeListener(this);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.clear();
        fragments.add(new LightFragment());
        fragments.add(new MusicFragment());
        viewPager.setAdapter(null);
        pagerAdapter = new AlarmPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // ViewPager raises any limit below 1 to 1, so with two pages both fragments stay built.
        viewPager.setOffscreenPageLimit(0);
        titleView = (TextView) findViewById(R.id.txt_title);
        equalizerButton = (ImageView) findViewById(R.id.btn_eq);
        equalizerButton.setOnClickListener(this);
        environmentButton = (ImageView) findViewById(R.id.btn_env);
        environmentButton.setOnClickListener(this);
        environmentFrame = (FrameLayout) findViewById(R.id.frame_env);
        // This activity is registered as the slide, playback and battery listener before the
        // connector is built.
        remote = new DtaController(getApplicationContext());
        remote.setSlideListener(this);
        remote.setPlaybackListener(this);
        remote.setBatteryListener(this);
        connector = new BluetoothConnector(this, remote);
        connector.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        int pageNumber = viewPager.getCurrentItem();
        // commit writes synchronously, so the page is saved before the
        // pause goes on. The same save runs again on focus loss.
        SharedPreferences settings = getSharedPreferences("file_page_num", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("key_page_num", pageNumber);
        editor.commit();
        connector.scheduleTimeout();
    }

    /**
     * When focus returns, the window makes only the toggle of the page from AppInfo.getPageNumber
     * clickable, then jumps to that page without animation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LightFragment fragment = (LightFragment) pagerAdapter.getItem(0);
        MusicFragment fragment2 = (MusicFragment) pagerAdapter.getItem(1);

        if (hasFocus) {
            int nPage = AppInfo.getPageNumber(this);
            // On the first focus gain only, the pager flips to page 1 and back to 0 without
            // animation before the saved page is applied.
            if (firstPass == Boolean.TRUE) {
                viewPager.setCurrentItem(1, false);
                viewPager.setCurrentItem(0, false);
                firstPass = Boolean.FALSE;
            }
            // Any page number other than 0, such as 1, counts as the music page for the toggles.
            if (nPage == 0) {
                if (fragment != null) {
                    fragment.setToggleClickable(true);
                }
                if (fragment2 != null) {
                    fragment2.setToggleClickable(false);
                }
            } else {
                if (fragment != null) {
                    fragment.setToggleClickable(false);
                }
                if (fragment2 != null) {
                    fragment2.setToggleClickable(true);
                }
            }
            viewPager.setCurrentItem(nPage, false);
        } else {
            int pageNumber = viewPager.getCurrentItem();
            SharedPreferences settings = getSharedPreferences("file_page_num", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("key_page_num", pageNumber);
            editor.commit();
        }
    }

    /**
     * In demo mode with demo setting 0, the title shows the stored connected model's name. With a
     * nonzero setting, it shows the selected demo model's name with the demo label. Outside demo
     * mode it shows the name the device reports. In every case the environment frame is visible
     * only for a model that isLsx700Model accepts.
     */
    private void updateTitle() {
        if (remote.isDemoMode()) {
            int model = 0;
            if (SettingsStore.getDemoMode(getApplicationContext()) == 0) {
                model = SettingsStore.getConnectedModel(getApplicationContext());
                titleView.setText(SettingsStore.getModelName(model));
            } else {
                model = SettingsStore.getSelectedDemoModel(getApplicationContext());
                titleView.setText(getString(R.string.text_demo, SettingsStore.getModelName(model)));
            }
            if (SettingsStore.isLsx700Model(model)) {
                environmentFrame.setVisibility(View.VISIBLE);
            } else {
                environmentFrame.setVisibility(View.GONE);
            }
        } else {
            if (SettingsStore.isLsx700Model(remote.getState().connectedModel)) {
                environmentFrame.setVisibility(View.VISIBLE);
            } else {
                environmentFrame.setVisibility(View.GONE);
            }
            titleView.setText(remote.getState().deviceName);
        }
        remote.isDemoMode();
    }

    /**
     * Pushes light state to page 0 without the refreshLight call that onUpdate makes. The state is
     * dropped while the fragment has no activity.
     */
    public void applyLightParams(boolean lightOn, int brightness) {
        LightFragment fragment;

        fragment = (LightFragment) pagerAdapter.getItem(0);
        if (fragment.getActivity() != null) {
            fragment.updateState(lightOn, brightness);
        }
    }

    /**
     * Passes the play state to page 1; it is dropped while that fragment has no activity.
     */
    public void applyPlayerState(boolean isPlaying) {
        MusicFragment fragment;

        fragment = (MusicFragment) pagerAdapter.getItem(1);
        if (fragment.getActivity() != null) {
            fragment.refreshControls(isPlaying);
        }
    }

    public void refreshSecondPage() {
        MusicFragment fragment;

        fragment = (MusicFragment) pagerAdapter.getItem(1);
        fragment.getActivity();
    }

    @Override
    public void onSourceChanged(int source) {
    }

    /**
     * Keeps exactly one toggle clickable. Position 0 enables the light toggle, and any other
     * position enables the music toggle. If either fragment is null, nothing changes.
     */
    @Override
    public void onPageSelected(int position) {
        LightFragment fragment1 = (LightFragment) pagerAdapter.getItem(0);
        MusicFragment fragment2 = (MusicFragment) pagerAdapter.getItem(1);
        if (fragment1 == null || fragment2 == null) return;

        fragment1.setToggleClickable(position == 0);
        fragment2.setToggleClickable(position != 0);
    }

    @Override
    public void onRepeatChanged(int source, int repeat) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Cap the offset handed to the fragments
        if (positionOffset > 0.8549999773502349) {
            // Values between about 0.855 and 0.9 are raised and those above 0.9 are lowered. For
            // example, 0.87 and 0.95 both become 0.9, while 0.5 is left as it is.
            positionOffset = 0.9f;
        }
        // Page 1 itself (reached by a jump, as when the kept page comes back) is the end of a swipe.
        if (position == 1) {
            position = 0;
            positionOffset = 0.9f;
        }
        // After the rewrite above, a settled page 1 reaches the fragments as position 0 with
        // offset 0.9. Page 0 fades by that offset, and page 1 crossfades with the same value.
        if (position == 0) {
            LightFragment fragment = (LightFragment) pagerAdapter.getItem(0);
            MusicFragment fragment2 = (MusicFragment) pagerAdapter.getItem(1);
            if (fragment != null) {
                fragment.applyFade(positionOffset);
            }
            if (fragment2 != null) {
                fragment2.postCrossfade(positionOffset);
            }
        }
    }

    @Override
    public void onShuffleChanged(int source, int shuffle) {
    }

    @Override
    public void onVolumeChanged(int volume, int min, boolean mute) {
        // Volume and mute changes go only to the music page, and only while it has an activity.
        MusicFragment fragment = (MusicFragment) pagerAdapter.getItem(1);
        if (fragment != null && fragment.getActivity() != null) {
            fragment.onRemoteVolumeChanged(volume, min, mute);
        }
    }

    @Override
    public void onMediaStatusChanged(int source, int status) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTrackChanged(int track) {
    }

    @Override
    public void onBatteryChanged() {
        // The alert appears only when the device is not charging, battery level is 1, and alerts
        // are enabled in settings.
        if (!remote.getState().charging) {
            if (remote.getState().batteryLevel == 1) {
                if (SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
                    SettingsStore.showBatteryAlert(this, remote.getState().connectedModel);
                }
            }
        }
    }

    /**
     * Forwards each result to the connector after the base handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        connector.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The equalizer button opens SoundAdjust and the environment button opens SoundEnvironment. A
     * click that clickGuard refuses is dropped, not queued.
     */
    @Override
    public void onClick(View v) {
        if (clickGuard.tryAcquire()) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_eq:
                    intent = new Intent(this, SoundAdjust.class);
                    startActivity(intent);
                    break;
                case R.id.btn_env:
                    intent = new Intent(this, SoundEnvironment.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        findViewById(android.R.id.content);
        super.onDestroy();
    }

    /**
     * Only the title is redrawn here; fragment state waits for the controller's next onUpdate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connector.onResume();
        updateTitle();
    }
}
