/*
 * Classifies numeric device model types and stores per-device app state in Android
 * SharedPreferences files, opened with mode 0 (Context.MODE_PRIVATE) and written with synchronous
 * commit. Most per-device keys join the device address, an optional slot number and a fixed key
 * name with underscores, and a null or empty address falls back to the stored connected address.
 * Alarm and smart-timer settings each have a working copy and a send copy: copyAlarmsToSend and
 * copySmartTimersToSend snapshot the working copy, and isAlarmSettingChanged, isSmartTimerChanged
 * and isDeviceTimerChanged report differences against the send copy or the device copy that
 * saveDeviceTimer writes. Loaders supply per-field defaults, and the comparison methods repeat
 * those defaults so a key unset on both sides compares equal.
 */
package app.rate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.TextView;

import alarm.list.AlarmItem;
import app.device.connection.ConnectionSettings;
import app.remote.light.CustomDialog;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and every method is static. All state lives in the preference files named in each
 * call, so every component that calls these methods reads the same values once a commit has
 * returned.
 */
public class SettingsStore {
    /**
     * True for types 1, 2, 3, 4, 14 and 15, the types that getModelCategory maps to 1.
     */
    public static final boolean isCategoryOne(int modelType) {
        return getModelCategory(modelType) == 1;
    }

    /**
     * Maps types 1-4, 14 and 15 to 1 and types 5, 7, 8 and 11-13 to 2. Everything else stays 0,
     * including 0, 6, 9, 10, the -1 that getConnectedModel returns when unset, and any
     * out-of-range value. Each branch tests a distinct value, so reordering the branches would not
     * change the result.
     */
    private static final int getModelCategory(int modelType) {
        int category = 0;

        if (modelType == 1) {
            category = 1;
        } else if (modelType == 2) {
            category = 1;
        } else if (modelType == 3) {
            category = 1;
        } else if (modelType == 4) {
            category = 1;
        } else if (modelType == 5) {
            category = 2;
        } else if (modelType == 14) {
            category = 1;
        } else if (modelType == 15) {
            category = 1;
        } else if (modelType == 7) {
            category = 2;
        } else if (modelType == 8) {
            category = 2;
        } else if (modelType == 11) {
            category = 2;
        } else if (modelType == 12) {
            category = 2;
        } else if (modelType == 13) {
            category = 2;
        }

        return category;
    }

    /**
     * Returns 0 for category-2 types and 1 for all others. Together with getSourceGroupB this
     * gives the pair (0, 1) for category 2 and (1, 2) otherwise: type 5 yields 0 and 1, and type
     * 6, which is category 0, yields 1 and 2.
     */
    public static final byte getSourceGroupA(int modelType) {
        byte sourceGroupA = 1;

        if (getModelCategory(modelType) == 2) {
            sourceGroupA = 0;
        }

        return sourceGroupA;
    }

    /**
     * Always one more than getSourceGroupA for the same type. It is 2 by default and 1 when the
     * category is 2, so type 11 gives 1 and type 14 gives 2.
     */
    public static final byte getSourceGroupB(int modelType) {
        byte sourceGroupB = 2;

        if (getModelCategory(modelType) == 2) {
            sourceGroupB = 1;
        }

        return sourceGroupB;
    }

    /**
     * Accepts type 0 plus the six category-1 types. It differs from isCategoryOne only for type 0,
     * which returns true here and false there.
     */
    public static final boolean isGroupA(int modelType) {
        if (
                modelType == 0 ||            //NONE
                        modelType == 1 ||    //TSX-132
                        modelType == 2 ||    //TSX-B232
                        modelType == 3 ||    //MCR-042
                        modelType == 4 ||    //MCR-B142
                        modelType == 14 ||    //TSX-B235
                        modelType == 15        //TSX-B235D
                ) return true;
        else
            return false;
    }

    /**
     * Returns true for every type from 1 to 15 except 6, 9 and 10, the three that isWirelessModel
     * accepts. Types 7 and 8 are the ones this method accepts and the compact and standard checks
     * reject.
     */
    public static boolean isExtendedModel(int modelType) {
        if (!isWirelessModel(modelType) && (
                modelType == 1 || modelType == 2 || modelType == 3 || modelType == 4 || modelType == 5
                        || modelType == 7 || modelType == 8 || modelType == 11 || modelType == 12 || modelType == 13
                        || modelType == 14 || modelType == 15)) return true;
        else
            return false;
    }

    /**
     * Accepts types 1-5 and 11-15 when they are not wireless. Type 7 therefore returns false here
     * but true from isExtendedModel.
     */
    public static boolean isCompactModel(int modelType) {
        if (
                !isWirelessModel(modelType) && (
                        modelType == 1 ||    //TSX-132
                                modelType == 2 ||    //TSX-B232
                                modelType == 3 ||    //MCR-042
                                modelType == 4 ||    //MCR-B142
                                modelType == 5 ||        //ISX-B820
                                modelType == 11 ||    //ISX-803
                                modelType == 12 ||    //ISX-803D
                                modelType == 13 ||    //TSX-B141
                                modelType == 14 ||    //TSX-235
                                modelType == 15        //TSX-235D
                )
                ) return true;
        else
            return false;
    }

    /**
     * Accepts only types 1 to 5. It is the narrowest of the family checks, and each type it
     * accepts is also accepted by the compact, standard and extended checks.
     */
    public static boolean isLegacyModel(int modelType) {
        if (
                !isWirelessModel(modelType) && (
                        modelType == 1 || modelType == 2 || modelType == 3 || modelType == 4 || modelType == 5
                )) return true;
        else
            return false;
    }

    /**
     * Accepts types 1-5 and 11-15, the same values as isCompactModel. getModelFamily tests it
     * first, so its answer decides the family for those types.
     */
    public static boolean isStandardModel(int modelType) {
        if (
                !isWirelessModel(modelType) && (
                        modelType == 1 ||    //TSX-132
                                modelType == 2 ||    //TSX-B232
                                modelType == 3 ||    //MCR-042
                                modelType == 4 ||    //MCR-B142
                                modelType == 5 ||        //ISX-B820
                                modelType == 11 ||    //ISX-803
                                modelType == 12 ||    //ISX-803D
                                modelType == 13 ||    //TSX-B141
                                modelType == 14 ||    //TSX-235
                                modelType == 15            //TSX-235D
                )
                ) return true;
        else
            return false;
    }

    /**
     * Delegates straight to isWirelessModel, so both methods return the same result for every
     * input.
     */
    public static final boolean isWirelessSupported(int modelType) {
        return isWirelessModel(modelType);
    }

    /**
     * Types 6, 9 and 10 count as wireless. The extended, compact, legacy and standard checks each
     * call this method negated before they test their own lists.
     */
    public static final boolean isWirelessModel(int modelType) {
        if (modelType == 6 ||        //LSX-700
                modelType == 9 || modelType == 10        //LSX-170
                )
            return true;
        else
            return false;
    }

    /**
     * True only for types 6 and 10, a subset of the wireless types that leaves out 9.
     */
    public static final boolean isSpecialModel(int modelType) {
        if (modelType == 6 || modelType == 10)
            return true;
        else
            return false;
    }

    /**
     * True only for type 6.
     */
    public static final boolean isLsx700Model(int modelType) {
        if (modelType == 6)
            return true;
        else
            return false;
    }

    /**
     * True only for type 9.
     */
    public static final boolean isLsx70Model(int modelType) {
        if (modelType == 9)
            return true;
        else
            return false;
    }

    /**
     * Returns a display name for types 0 to 15 and an empty string for any other value. For
     * example, the -1 returned by getConnectedModel when no model is stored gives an empty name.
     * Type 0 gets a fixed placeholder name, not the empty string.
     */
    public static final String getModelName(int modelType) {
        String name = "";

        switch (modelType) {
            case 0:
                name = "Unknown";
                break;
            case 1:
                name = "TSX-132";
                break;
            case 2:
                name = "TSX-B232";
                break;
            case 3:
                name = "MCR-042";
                break;
            case 4:
                name = "MCR-B142";
                break;
            case 5:
                name = "ISX-B820";
                break;
            case 6:
                name = "LSX-700";
                break;
            case 7:
                name = "TSX-B72";
                break;
            case 8:
                name = "YAX-720";
                break;
            case 9:
                name = "LSX-70";
                break;
            case 10:
                name = "LSX-170";
                break;
            case 11:
                name = "ISX-803";
                break;
            case 12:
                name = "ISX-803D";
                break;
            case 13:
                name = "TSX-B141";
                break;
            case 14:
                name = "TSX-B235";
                break;
            case 15:
                name = "TSX-B235D";
                break;
        }

        return name;
    }

    /**
     * Returns a drawable resource id for types 1 to 15 and 0 for everything else, including type 0
     * and -1. Android treats resource id 0 as no resource, so a caller that loads the image must
     * check for 0 first.
     */
    public static final int getModelImage(int modelType) {
        int id = 0;

        switch (modelType) {
            case 1:
                id = R.drawable.img_model_tsx132;
                break;
            case 2:
                id = R.drawable.img_model_tsxb232;
                break;
            case 3:
                id = R.drawable.img_model_mcr042;
                break;
            case 4:
                id = R.drawable.img_model_mcrb142;
                break;
            case 5:
                id = R.drawable.img_model_isxb820;
                break;
            case 6:
                id = R.drawable.img_model_lsx700;
                break;
            case 7:
                id = R.drawable.img_model_tsxb72;
                break;
            case 8:
                id = R.drawable.img_model_yax720;
                break;
            case 9:
                id = R.drawable.img_model_lsx70;
                break;
            case 10:
                id = R.drawable.img_model_lsx170;
                break;
            case 11:
                id = R.drawable.img_model_isx803;
                break;
            case 12:
                id = R.drawable.img_model_isx803d;
                break;
            case 13:
                id = R.drawable.img_model_tsxb141;
                break;
            case 14:
                id = R.drawable.img_model_tsxb235;
                break;
            case 15:
                id = R.drawable.img_model_tsxb235d;
                break;
        }

        return id;
    }


    /**
     * Uses the same table as getModelImage, but starts from the type-1 drawable, so types 0, -1
     * and unlisted values still get a loadable image. Case 1 only breaks because the starting
     * value is already that image.
     */
    public static final int getModelImageDefault(int modelType) {
        int id = R.drawable.img_model_tsx132;

        switch (modelType) {
            case 1:
                break;
            case 2:
                id = R.drawable.img_model_tsxb232;
                break;
            case 3:
                id = R.drawable.img_model_mcr042;
                break;
            case 4:
                id = R.drawable.img_model_mcrb142;
                break;
            case 5:
                id = R.drawable.img_model_isxb820;
                break;
            case 6:
                id = R.drawable.img_model_lsx700;
                break;
            case 7:
                id = R.drawable.img_model_tsxb72;
                break;
            case 8:
                id = R.drawable.img_model_yax720;
                break;
            case 9:
                id = R.drawable.img_model_lsx70;
                break;
            case 10:
                id = R.drawable.img_model_lsx170;
                break;
            case 11:
                id = R.drawable.img_model_isx803;
                break;
            case 12:
                id = R.drawable.img_model_isx803d;
                break;
            case 13:
                id = R.drawable.img_model_tsxb141;
                break;
            case 14:
                id = R.drawable.img_model_tsxb235;
                break;
            case 15:
                id = R.drawable.img_model_tsxb235d;
                break;
        }

        return id;
    }

    /**
     * Tests the family checks in a fixed order and keeps the first match, so the order matters for
     * types that several checks accept. Types 1-5 and 11-15 give 2. Types 7 and 8 pass only
     * isExtendedModel and give 4. Types 0, 6, 9, 10, -1 and unlisted values keep the default 1.
     */
    public static int getModelFamily(int modelType) {
        int family = 1;

        if (isStandardModel(modelType)) {
            family = 2;
        } else if (isCompactModel(modelType)) {
            family = 3;
        } else if (isExtendedModel(modelType)) {
            family = 4;
        }

        return family;
    }

    //******************************************************************************************
    //    connected state
    //******************************************************************************************
    public static void setConnected(Context context, boolean isConnected) {
        // The connection flag is a single app-wide value in its own file. It is not keyed by
        // device address.
        SharedPreferences pref = context.getSharedPreferences("file_connected_state", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("key_connect_state", isConnected);
        // commit writes synchronously and returns a success flag, which is ignored here. Every
        // setter in this class follows the same pattern, so a failed write is never reported to
        // the caller.
        editor.commit();
    }

    public static boolean isConnected(Context context) {
        SharedPreferences pref = context.getSharedPreferences("file_connected_state", 0);
        // Defaults to false when nothing has been stored yet.
        boolean isConnected = pref.getBoolean("key_connect_state", false);

        return isConnected;
    }
    //******************************************************************************************


    //******************************************************************************************
    //    connected address
    //******************************************************************************************
    public static String getConnectedAddress(Context context) {
        SharedPreferences pref = context.getSharedPreferences("file_connected_address", 0);
        // Returns null when no address is stored. Every null-or-empty address fallback in this
        // class ends up here. Java string concatenation then turns a null address into the text
        // null, so keys built from it begin with null_ rather than throwing.
        String address = pref.getString("key_connected_address", null);

        return address;
    }
    //******************************************************************************************

    //******************************************************************************************
    //   connected device version
    //******************************************************************************************
    public static void setFirmwareVersion(Context context, int major, int minor, int revision) {
        // The three firmware parts share file_system with the demo mode value but use their own
        // keys, and one commit applies all three together.
        SharedPreferences pref = context.getSharedPreferences("file_system", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("key_fw_major", major);
        editor.putInt("key_fw_minor", minor);
        editor.putInt("key_fw_revision", revision);
        editor.commit();
    }
    //******************************************************************************************


    //******************************************************************************************
    //    connected model information
    //******************************************************************************************
    public static int getConnectedModel(Context context) {
        SharedPreferences pref = context.getSharedPreferences("file_connected_model", 0);
        // Returns -1 when no model is stored. -1 is in none of the lists above, so
        // getModelCategory gives 0, getModelName gives an empty string, getModelImage gives 0 and
        // getModelFamily gives 1.
        int modeltype = pref.getInt("key_connected_model", -1);

        return modeltype;
    }

    /**
     * Marks an address whose device reported a model id outside the known list.
     */
    public static void setUnlistedModel(Context context, String address, boolean isunlisted) {
        SharedPreferences pref = context.getSharedPreferences("file_connected_model", 0);
        SharedPreferences.Editor editor = pref.edit();

        // The key is the resolved address plus _key_unlisted_model. It lives in the same file as
        // the connected model, so each device address keeps its own flag.
        editor.putBoolean(resolveAddress(context, address) + "_" + "key_unlisted_model", isunlisted);
        editor.commit();
    }
    //******************************************************************************************

    //******************************************************************************************
    //    Alarm
    //******************************************************************************************
    public static AlarmItem loadAlarm(Context context, String address, int id) {
        // Loads one alarm slot from file_alarm. A stored entry is an 18-field underscore-joined
        // string in saveAlarm order: id, on, hour, minute, display hour, source type, source flag,
        // day mask, volume, repeat, snooze, sleep, dimmer, light, sound, sound type, vibration and
        // flash. A slot with no entry comes from new AlarmItem(context, id).
        AlarmItem item = null;

        // A null or empty address falls back to the connected address. The key is then
        // address_id_key_alarm_setting: for address dev and id 3 it is dev_3_key_alarm_setting.
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + id + "_" + "key_alarm_setting";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        String item_def = pref.getString(address, null);

        if (item_def != null) {
            // Parsing is purely positional. A non-numeric field makes Integer.valueOf throw
            // NumberFormatException, and a string with fewer than 18 fields throws
            // ArrayIndexOutOfBoundsException, so the stored text must follow the saveAlarm format
            // exactly.
            String[] params = item_def.split("_");

            // The first seven fields go to the constructor in stored order and the other eleven
            // are applied through setters. These index positions must stay in step with saveAlarm,
            // copyAlarmsToSend and serializeAlarm.
            item = new AlarmItem(Integer.valueOf(params[0]), Integer.valueOf(params[1]), Integer.valueOf(params[2])
                    , Integer.valueOf(params[3]), Integer.valueOf(params[4])
                    , Integer.valueOf(params[5]), Integer.valueOf(params[6]));

            item.setDayMask(Integer.valueOf(params[7]));
            item.setVolumeLevel(Integer.valueOf(params[8]));
            item.setRepeat(Integer.valueOf(params[9]));
            item.setSnooze(Integer.valueOf(params[10]));
            item.setSleep(Integer.valueOf(params[11]));
            item.setDimmer(Integer.valueOf(params[12]));
            item.setLight(Integer.valueOf(params[13]));
            item.setSound(Integer.valueOf(params[14]));
            item.setSoundType(Integer.valueOf(params[15]));
            item.setVibration(Integer.valueOf(params[16]));
            item.setFlash(Integer.valueOf(params[17]));
        } else {
            // A missing entry yields the default item for this id. serializeAlarm encodes the same
            // default when isAlarmSettingChanged needs a comparison value for an unset slot.
            item = new AlarmItem(context, id);
        }

        return item;
    }

    /**
     * Writes the working copy of one alarm. The slot key comes from it.getAlarmId(), so the item's
     * own id decides which slot is overwritten. A null item writes nothing, although the address
     * fallback has already run.
     */
    public static void saveAlarm(Context context, String address, AlarmItem it) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        if (it != null) {
            address += "_" + it.getAlarmId() + "_" + "key_alarm_setting";

            // This field order is the format that loadAlarm parses by position. Adding or moving a
            // field means changing loadAlarm, copyAlarmsToSend and serializeAlarm the same way.
            // Each getter value must print as a plain integer for loadAlarm to read it back.
            String item_def = it.getAlarmId() + "_" + it.getOn() + "_" + it.getHour() + "_" + it.getMinute()
                    + "_" + it.getDisplayHour() + "_" + it.getSourceType() + "_" + it.getSourceFlag()
                    + "_" + it.getDayMask() + "_" + it.getVolumeLevel()
                    + "_" + it.getRepeat() + "_" + it.getSnooze()
                    + "_" + it.getSleep() + "_" + it.getDimmer()
                    + "_" + it.getLight() + "_" + it.getSound()
                    + "_" + it.getSoundType() + "_" + it.getVibration()
                    + "_" + it.getFlash();

            SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString(address, item_def);
            editor.commit();
        }
    }

    /**
     * The week flag defaults to true when unset. isAlarmSettingChanged uses the same true default
     * for both copies.
     */
    public static boolean isAlarmWeekEnabled(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_isweek";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        boolean isweek = pref.getBoolean(address, true);

        return isweek;
    }

    /**
     * Writes the working week flag under address_key_alarm_isweek. Only copyAlarmsToSend writes
     * the send-side week flag.
     */
    public static void setAlarmWeekly(Context context, String address, boolean isweek) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_isweek";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, isweek);
        editor.commit();
    }


    /**
     * Writes the working fade-in time. Its send copy is written by setSendAlarmFadeInTime, not by
     * copyAlarmsToSend.
     */
    public static void setAlarmFadeInTime(Context context, String address, int time) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_fadein_time";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, time);
        editor.commit();
    }

    public static int getAlarmFadeInTime(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_fadein_time";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        // Returns 180 when unset, the same default that isAlarmSettingChanged assumes for both
        // copies.
        int time = pref.getInt(address, 180);

        return time;
    }

    /**
     * Writes the working fade-in curve as an int. getAlarmFadeInCurve narrows it when reading.
     */
    public static void setAlarmFadeInCurve(Context context, String address, int curve) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_fadein_curve";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, curve);
        editor.commit();
    }

    /**
     * The value is stored as an int but returned cast to byte, which keeps only the low 8 bits: 3
     * stays 3, while 200 comes back as -56. An unset curve reads as 0.
     */
    public static byte getAlarmFadeInCurve(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_fadein_curve";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        int curve = pref.getInt(address, 0);

        return (byte) curve;
    }

    /**
     * Writes the working alarm volume. Like the fade-in values, its send copy has its own setter.
     */
    public static void setAlarmVolume(Context context, String address, int volume) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_volume";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, volume);
        editor.commit();
    }

    public static int getAlarmVolume(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_alarm_volume";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        // 0x19 is 25, the same default that isAlarmSettingChanged uses on both sides, so an unset
        // volume never counts as a change.
        int volume = pref.getInt(address, 0x19);

        return volume;
    }

    /**
     * Snapshots the working alarms into send keys. All eight slots 0 to 7 go through loadAlarm, so
     * a slot that was never saved is written out as its default string, and the week flag follows.
     * Volume, fade-in time and curve are not copied here; only the setSend methods write their
     * send keys.
     */
    public static void copyAlarmsToSend(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        String send_address = "";
        String item_def = "";

        for (int i = 0; i < 8; i++) {
            // loadAlarm applies the same address fallback again, but address is already resolved
            // here, so it is used unchanged.
            AlarmItem item = loadAlarm(context, address, i);

            // The send key address_id_key_send_alarm_setting lives in the same file_alarm file as
            // the working key and differs only by key name. The id comes from the loaded item,
            // which for a stored entry is its parsed first field.
            send_address = address + "_" + item.getAlarmId() + "_" + "key_send_alarm_setting";

            // Uses the same field order as saveAlarm, so isAlarmSettingChanged can compare working
            // and send strings with plain equals.
            item_def = item.getAlarmId() + "_" + item.getOn() + "_" + item.getHour() + "_" + item.getMinute()
                    + "_" + item.getDisplayHour() + "_" + item.getSourceType() + "_" + item.getSourceFlag()
                    + "_" + item.getDayMask() + "_" + item.getVolumeLevel()
                    + "_" + item.getRepeat() + "_" + item.getSnooze()
                    + "_" + item.getSleep() + "_" + item.getDimmer()
                    + "_" + item.getLight() + "_" + item.getSound()
                    + "_" + item.getSoundType() + "_" + item.getVibration()
                    + "_" + item.getFlash();

            // Each slot gets its own editor and commit, which makes eight commits for the slots
            // plus one for the week flag.
            SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString(send_address, item_def);
            editor.commit();
        }

        send_address = address + "_" + "key_send_alarm_isweek";
        // Reads the working week flag with its true default, so an unset flag is copied as true.
        boolean isweek = isAlarmWeekEnabled(context, address);

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(send_address, isweek);
        editor.commit();
    }

    /**
     * Returns true at the first difference between working and send values. It checks the week
     * flag, volume, fade-in time and fade-in curve, then alarm slots 0 to 7. Each pair is read
     * with the same default on both sides, so a value missing from both copies never counts as a
     * change.
     */
    public static boolean isAlarmSettingChanged(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        String address_default = address + "_" + "key_alarm_isweek";
        String address_send = address + "_" + "key_send_alarm_isweek";

        boolean isweek = true;
        boolean isweek_send = true;

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);

        isweek = pref.getBoolean(address_default, isweek);
        isweek_send = pref.getBoolean(address_send, isweek_send);

        if (isweek != isweek_send) {
            return true;
        }

        address_default = address + "_" + "key_alarm_volume";
        address_send = address + "_" + "key_send_alarm_volume";

        // 25 matches the 0x19 default of getAlarmVolume.
        int volume = 25;
        int volume_send = 25;
        volume = pref.getInt(address_default, volume);
        volume_send = pref.getInt(address_send, volume_send);

        if (volume != volume_send) {
            return true;
        }

        address_default = address + "_" + "key_alarm_fadein_time";
        address_send = address + "_" + "key_send_alarm_fadein_time";

        // 180 matches the default of getAlarmFadeInTime.
        int time = 180;
        int time_send = 180;

        time = pref.getInt(address_default, time);
        time_send = pref.getInt(address_send, time_send);

        if (time != time_send) {
            return true;
        }

        address_default = address + "_" + "key_alarm_fadein_curve";
        address_send = address + "_" + "key_send_alarm_fadein_curve";

        // 0 matches the default of getAlarmFadeInCurve. The comparison is on the stored ints,
        // before any byte narrowing.
        int curve = 0;
        int curve_send = 0;

        curve = pref.getInt(address_default, curve);
        curve_send = pref.getInt(address_send, curve_send);

        if (curve != curve_send) {
            return true;
        }

        String item_def = "";
        String item_def_default = "";
        String address_default_item = "";
        String address_send_item = "";

        // Slots 0 to 7 are the range that copyAlarmsToSend writes. Smart timers use slots 1 to 8
        // instead.
        for (int i = 0; i < 8; i++) {
            address_default_item = address + "_" + i + "_" + "key_alarm_setting";
            address_send_item = address + "_" + i + "_" + "key_send_alarm_setting";

            // A missing entry defaults to the serialized default item for the slot, so a slot
            // saved on neither side compares equal. Java evaluates serializeAlarm eagerly, so both
            // calls build a new AlarmItem even when the key exists.
            item_def_default = pref.getString(address_default_item, serializeAlarm(context, i));
            item_def = pref.getString(address_send_item, serializeAlarm(context, i));

            if (item_def_default != null && item_def != null) {
                // Strings are compared as exact text, so any field that differs, in any of the 18
                // positions, reports a change.
                if (!item_def_default.equals(item_def)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Encodes the default AlarmItem for slot i in the same 18-field underscore format as
     * saveAlarm. It serves as the getString fallback in isAlarmSettingChanged.
     */
    private static String serializeAlarm(Context context, int i) {
        String item_def_default = "";
        AlarmItem item_default = new AlarmItem(context, i);

        item_def_default = item_default.getAlarmId() + "_" + item_default.getOn() + "_" + item_default.getHour() + "_" + item_default.getMinute()
                + "_" + item_default.getDisplayHour() + "_" + item_default.getSourceType() + "_" + item_default.getSourceFlag()
                + "_" + item_default.getDayMask() + "_" + item_default.getVolumeLevel()
                + "_" + item_default.getRepeat() + "_" + item_default.getSnooze()
                + "_" + item_default.getSleep() + "_" + item_default.getDimmer()
                + "_" + item_default.getLight() + "_" + item_default.getSound()
                + "_" + item_default.getSoundType() + "_" + item_default.getVibration()
                + "_" + item_default.getFlash();

        return item_def_default;
    }

    /**
     * Writes address_key_send_alarm_volume, the send-side value that isAlarmSettingChanged
     * compares with key_alarm_volume.
     */
    public static void setSendAlarmVolume(Context context, String address, int volume) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_send_alarm_volume";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, volume);
        editor.commit();
    }

    /**
     * Writes address_key_send_alarm_fadein_time, which is compared against the working fade-in
     * time whose default is 180.
     */
    public static void setSendAlarmFadeInTime(Context context, String address, int time) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_send_alarm_fadein_time";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, time);
        editor.commit();
    }

    /**
     * Writes address_key_send_alarm_fadein_curve as a full int. The comparison in
     * isAlarmSettingChanged uses the int, not the byte returned by getAlarmFadeInCurve.
     */
    public static void setSendAlarmFadeInCurve(Context context, String address, int curve) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_send_alarm_fadein_curve";

        SharedPreferences pref = context.getSharedPreferences("file_alarm", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, curve);
        editor.commit();
    }

    //******************************************************************************************


    //******************************************************************************************
    //    Smart timer
    //******************************************************************************************
    public static void saveSmartTimer(Context context, String address, AlarmData item, boolean issend) {
        // Writes one timer slot as separate preferences. Each key is
        // address_id_key_smart_timer_setting, or the key_send_ variant when issend is true,
        // followed by an underscore and a field name. All fields go into one editor and are
        // applied by a single commit.
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        if (issend) {
            // The slot comes from item.getId(), so the item decides which slot is written.
            address += "_" + item.getId() + "_" + "key_send_smart_timer_setting";
        } else {
            address += "_" + item.getId() + "_" + "key_smart_timer_setting";
        }

        // Joins the target ids with underscores, so a, b and c become a_b_c. loadSmartTimer splits
        // on the same character, so ids must not contain an underscore or they come back as
        // several ids.
        StringBuffer buffer = new StringBuffer();
        List<String> ids = item.getTargets();

        if (ids != null) {
            if (ids.size() > 0) {
                for (int i = 0; i < ids.size(); i++) {
                    if (i > 0)
                        buffer.append("_");
                    buffer.append((String) ids.get(i));
                }
            }
        }

        editor.putInt(address + "_" + "key_smart_timer_type", item.getTimerType());
        // Bit 0x80 is always set on save, on top of the day bits 0x01 to 0x40 that the conflict
        // checks read, so days 0x05 is stored as 0x85. The 0xFF default used on reads also has
        // 0x80 set, so saved and default masks compare on the same footing.
        editor.putInt(address + "_" + "key_smart_timer_week", (0x80 | item.getDays()));
        editor.putInt(address + "_" + "key_smart_timer_hour", item.getHour());
        editor.putInt(address + "_" + "key_smart_timer_minute", item.getMinute());
        // Key names follow the getters (light, brightness, beep, sound), except that volume is
        // stored as volumes. loadSmartTimer, copySmartTimersToSend
        // and saveDeviceTimer use the same pairing, so all of them must change together.
        editor.putInt(address + "_" + "key_smart_timer_light", item.getLight());
        editor.putInt(address + "_" + "key_smart_timer_brightness", item.getBrightness());
        editor.putInt(address + "_" + "key_smart_timer_beep", item.getBeep());
        editor.putInt(address + "_" + "key_smart_timer_sound", item.getSound());
        // An empty or null target list stores null, which SharedPreferences treats as removing the
        // key. loadSmartTimer then gets its null default and builds an empty list.
        if (ids != null && ids.size() > 0) {
            editor.putString(address + "_" + "key_smart_timer_music_list", buffer.toString());
        } else {
            editor.putString(address + "_" + "key_smart_timer_music_list", null);
        }

        editor.putInt(address + "_" + "key_smart_timer_volumes", item.getVolume());
        editor.commit();
    }

    /**
     * Rebuilds one timer slot from the keys that saveSmartTimer writes; the rest of the class uses
     * slots 1 to 8. The type is read first because the hour, light and sound defaults depend on
     * it. Absent keys fall back to defaults, so this never returns null.
     */
    public static AlarmData loadSmartTimer(Context context, String address, int id, boolean issend) {
        AlarmData item = null;
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);

        if (issend) {
            address += "_" + id + "_" + "key_send_smart_timer_setting";
        } else {
            address += "_" + id + "_" + "key_smart_timer_setting";
        }

        int index = 0x01;
        int days = 0;
        int hour = 8;
        int minute = 0;
        int mode = 1;
        int tone = 1;
        int volume = 1;
        int duration = 1;
        ArrayList<String> musicId = new ArrayList<String>();
        int repeat = 20;

        // Slots 5 to 8 default to type 0 and the others to type 1. With type 1 an unset slot gets
        // hour 8, light 2 and sound 0; with any other type it gets hour 23, light 1 and sound 1. A
        // fresh slot 6 therefore reads type 0 and hour 23.
        if (5 <= id && id <= 8) {
            index = pref.getInt(address + "_" + "key_smart_timer_type", 0x00);
        } else {
            index = pref.getInt(address + "_" + "key_smart_timer_type", 0x01);
        }

        // The 0xFF default sets all seven day bits plus 0x80, so an unset slot covers every day.
        days = pref.getInt(address + "_" + "key_smart_timer_week", 0xFF);
        if (index == 1) {
            hour = pref.getInt(address + "_" + "key_smart_timer_hour", 8);
        } else {
            hour = pref.getInt(address + "_" + "key_smart_timer_hour", 23);
        }
        minute = pref.getInt(address + "_" + "key_smart_timer_minute", 0);
        if (index == 1) {
            mode = pref.getInt(address + "_" + "key_smart_timer_light", 2);
        } else {
            mode = pref.getInt(address + "_" + "key_smart_timer_light", 1);
        }
        // The stored brightness, beep, sound and volumes values land in locals named tone, volume,
        // duration and repeat. The locals do not share their keys' names, so follow the key
        // strings rather than the variable names.
        tone = pref.getInt(address + "_" + "key_smart_timer_brightness", 1);
        volume = pref.getInt(address + "_" + "key_smart_timer_beep", 0);
        if (index == 1) {
            duration = pref.getInt(address + "_" + "key_smart_timer_sound", 0);
        } else {
            duration = pref.getInt(address + "_" + "key_smart_timer_sound", 1);
        }
        // Defaults to 20, the same value that isSmartTimerChanged and isDeviceTimerChanged use for
        // this field.
        repeat = pref.getInt(address + "_" + "key_smart_timer_volumes", 20);

        // A missing list leaves musicId empty, never null. split on a stored non-empty string
        // always gives at least one element.
        String musicsresult = pref.getString(address + "_" + "key_smart_timer_music_list", null);
        if (musicsresult != null) {
            String[] params = musicsresult.split("_");

            if (params.length > 0) {
                for (int i = 0; i < params.length; i++) {
                    musicId.add(params[i]);
                }
            }
        }

        // The constructor order differs from the read order: duration comes before the music list,
        // and repeat and volume come last. A new field must be placed by the constructor's
        // signature, not by where it is read.
        item = new AlarmData(id, index, days, hour, minute, mode, tone, duration, musicId, repeat, volume);

        return item;
    }


    /**
     * Writes the working enable flag for the address. copySmartTimersToSend copies it to
     * key_send_smart_timer_status.
     */
    public static void setSmartTimerStatus(Context context, String address, boolean isenable) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_smart_timer_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, isenable);
        editor.commit();
    }

    public static boolean isSmartTimerEnabled(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_smart_timer_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        // Defaults to true when unset.
        boolean isenable = pref.getBoolean(address, true);

        return isenable;
    }


    /**
     * A separate per-address flag, independent of key_smart_timer_status, stored in the same file.
     */
    public static void setSmartTimerLocalStatus(Context context, String address, boolean ischeck) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_smart_timer_local_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, ischeck);
        editor.commit();
    }

    public static boolean isSmartTimerLocalEnabled(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_smart_timer_local_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        // Defaults to true when unset.
        boolean ischeck = pref.getBoolean(address, true);

        return ischeck;
    }

    /**
     * The status is a bit mask over slots. The conflict checks compare against a slot only when
     * bit 0x01 << (slot - 1) is set, so 0x01 to 0x08 cover slots 1 to 4 and 0x10 to 0x80 cover
     * slots 5 to 8. For example, 0x21 marks slots 1 and 6.
     */
    public static void setSmartTimerOneStatus(Context context, String address, int status) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_smart_timer_one_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, status);
        editor.commit();
    }

    public static int getSmartTimerOneStatus(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_smart_timer_one_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        // Returns 0 when unset, which means no slot bit is set and the conflict checks compare
        // against nothing.
        int status = pref.getInt(address, 0x00);

        return status;
    }

    /**
     * Returns true at the first difference between the working and send copies. It first compares
     * the slot mask with key_send_smart_timer_one. Then, for each slot 1 to 8, it compares the
     * week, hour, minute, light, brightness, beep, sound and volumes fields and the target list.
     * Defaults match loadSmartTimer, including the type-dependent ones, so a slot missing from
     * both copies compares equal.
     */
    public static boolean isSmartTimerChanged(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        int address_status = 0x00;
        int address_status_send = 0x00;
        address_status = getSmartTimerOneStatus(context, address);
        // This reads the send-side mask key that setSendSmartTimerOne and copySmartTimersToSend
        // write.
        address_status_send = context.getSharedPreferences("file_smart_timer", 0)
                .getInt(address + "_" + "key_send_smart_timer_one", 0x00);

        String address_default = "";
        String address_send = "";

        if (address_status != address_status_send) {
            return true;
        }

        int index = 0x01;
        int index_send = 0x01;

        int weekdefault = 0x00;
        int hourdefault = 8;
        int minutedefault = 0;
        int modedefault = 0;
        int brightnessdefault = 0;
        int beepdefault = 0;
        int sounddefault = 0;
        int repeatdefault = 0x00;
        String musicsdefault = null;
        ArrayList<String> musicId_default = new ArrayList<String>();

        int weeksend = 0x00;
        int hoursend = 8;
        int minutesend = 0;
        int modesend = 0;
        int brightnesssend = 0;
        int beepsend = 0;
        int soundsend = 0;
        int repeatsend = 0x00;
        String musicssend = null;

        ArrayList<String> musicId_send = new ArrayList<String>();

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);

        // Covers slots 1 to 8, the same range that copySmartTimersToSend writes; alarms use 0 to 7
        // instead.
        for (int i = 1; i < 9; i++) {
            address_default = address + "_" + i + "_" + "key_smart_timer_setting";

            // The type is read only to pick defaults for the working side. It is never itself
            // compared with the send side.
            if (5 <= i && i <= 8) {
                index = pref.getInt(address_default + "_" + "key_smart_timer_type", 0x00);
            } else {
                index = pref.getInt(address_default + "_" + "key_smart_timer_type", 0x01);
            }

            weekdefault = pref.getInt(address_default + "_" + "key_smart_timer_week", 0xFF);
            if (index == 1) {
                hourdefault = pref.getInt(address_default + "_" + "key_smart_timer_hour", 8);
            } else {
                hourdefault = pref.getInt(address_default + "_" + "key_smart_timer_hour", 23);
            }
            minutedefault = pref.getInt(address_default + "_" + "key_smart_timer_minute", 0);
            if (index == 1) {
                modedefault = pref.getInt(address_default + "_" + "key_smart_timer_light", 2);
            } else {
                modedefault = pref.getInt(address_default + "_" + "key_smart_timer_light", 1);
            }
            brightnessdefault = pref.getInt(address_default + "_" + "key_smart_timer_brightness", 1);
            beepdefault = pref.getInt(address_default + "_" + "key_smart_timer_beep", 0);
            if (index == 1) {
                sounddefault = pref.getInt(address_default + "_" + "key_smart_timer_sound", 0);
            } else {
                sounddefault = pref.getInt(address_default + "_" + "key_smart_timer_sound", 1);
            }
            repeatdefault = pref.getInt(address_default + "_" + "key_smart_timer_volumes", 20);

            musicsdefault = pref.getString(address_default + "_" + "key_smart_timer_music_list", null);
            if (musicsdefault != null) {
                String[] paramsdefault = musicsdefault.split("_");

                if (paramsdefault.length > 0) {
                    for (int j = 0; j < paramsdefault.length; j++) {
                        musicId_default.add(paramsdefault[j]);
                    }
                }
            }

            // The send side uses the key_send_ prefix with the same field names and defaults, and
            // picks its defaults from its own stored type.
            address_send = address + "_" + i + "_" + "key_send_smart_timer_setting";

            if (5 <= i && i <= 8) {
                index_send = pref.getInt(address_send + "_" + "key_smart_timer_type", 0x00);
            } else {
                index_send = pref.getInt(address_send + "_" + "key_smart_timer_type", 0x01);
            }

            weeksend = pref.getInt(address_send + "_" + "key_smart_timer_week", 0xFF);
            if (index_send == 1) {
                hoursend = pref.getInt(address_send + "_" + "key_smart_timer_hour", 8);
            } else {
                hoursend = pref.getInt(address_send + "_" + "key_smart_timer_hour", 23);
            }
            minutesend = pref.getInt(address_send + "_" + "key_smart_timer_minute", 0);
            if (index_send == 1) {
                modesend = pref.getInt(address_send + "_" + "key_smart_timer_light", 2);
            } else {
                modesend = pref.getInt(address_send + "_" + "key_smart_timer_light", 1);
            }
            brightnesssend = pref.getInt(address_send + "_" + "key_smart_timer_brightness", 1);
            beepsend = pref.getInt(address_send + "_" + "key_smart_timer_beep", 0);
            if (index_send == 1) {
                soundsend = pref.getInt(address_send + "_" + "key_smart_timer_sound", 0);
            } else {
                soundsend = pref.getInt(address_send + "_" + "key_smart_timer_sound", 1);
            }
            repeatsend = pref.getInt(address_send + "_" + "key_smart_timer_volumes", 20);

            musicssend = pref.getString(address_send + "_" + "key_smart_timer_music_list", null);
            if (musicssend != null) {
                String[] paramssend = musicssend.split("_");

                if (paramssend.length > 0) {
                    for (int k = 0; k < paramssend.length; k++) {
                        musicId_send.add(paramssend[k]);
                    }
                }
            }

            // Fields are checked in a fixed order and the first mismatch returns, so later slots
            // are not read once a change is found.
            if (weekdefault != weeksend) {
                return true;
            }
            if (hourdefault != hoursend) {
                return true;
            }
            if (minutedefault != minutesend) {
                return true;
            }
            if (modedefault != modesend) {
                return true;
            }
            if (brightnessdefault != brightnesssend) {
                return true;
            }
            if (beepdefault != beepsend) {
                return true;
            }
            if (sounddefault != soundsend) {
                return true;
            }
            if (repeatdefault != repeatsend) {
                return true;
            }

            // ArrayList.equals compares element by element in order, so the same targets in a
            // different order count as a change.
            if (!musicId_default.equals(musicId_send)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Snapshots working slots 1 to 8 into the send keys, then copies the slot mask to
     * key_send_smart_timer_one and the enable flag to key_send_smart_timer_status. Going through
     * loadSmartTimer writes defaults for slots that were never saved, so every send field exists
     * afterwards.
     */
    public static void copySmartTimersToSend(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        String send_address = "";
        List<String> ids;

        for (int i = 1; i < 9; i++) {
            // The working mask already carries 0x80, and ORing it again below leaves it unchanged:
            // 0x85 stays 0x85.
            AlarmData item = loadSmartTimer(context, address, i, false);

            send_address = address + "_" + item.getId() + "_" + "key_send_smart_timer_setting";

            // Uses the same underscore join as saveSmartTimer, so the send list splits back into
            // the same ids.
            StringBuffer buffer = new StringBuffer();
            ids = item.getTargets();

            if (ids.size() > 0) {
                for (int j = 0; j < ids.size(); j++) {
                    if (j > 0)
                        buffer.append("_");
                    buffer.append((String) ids.get(j));
                }
            }

            // Each slot is committed on its own, which makes eight slot commits followed by two
            // for the status values.
            SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
            SharedPreferences.Editor editor = pref.edit();

            editor.putInt(send_address + "_" + "key_smart_timer_type", item.getTimerType());
            editor.putInt(send_address + "_" + "key_smart_timer_week", (0x80 | item.getDays()));
            editor.putInt(send_address + "_" + "key_smart_timer_hour", item.getHour());
            editor.putInt(send_address + "_" + "key_smart_timer_minute", item.getMinute());
            editor.putInt(send_address + "_" + "key_smart_timer_light", item.getLight());
            editor.putInt(send_address + "_" + "key_smart_timer_brightness", item.getBrightness());
            editor.putInt(send_address + "_" + "key_smart_timer_beep", item.getBeep());
            editor.putInt(send_address + "_" + "key_smart_timer_sound", item.getSound());
            if (ids.size() > 0) {
                editor.putString(send_address + "_" + "key_smart_timer_music_list", buffer.toString());
            } else {
                editor.putString(send_address + "_" + "key_smart_timer_music_list", null);
            }
            editor.putInt(send_address + "_" + "key_smart_timer_volumes", item.getVolume());
            editor.commit();
        }

        int address_status_send = 0x00;
        // isSmartTimerChanged compares this copied mask first.
        address_status_send = getSmartTimerOneStatus(context, address);

        send_address = address + "_" + "key_send_smart_timer_one";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(send_address, address_status_send);
        editor.commit();

        boolean isenable = isSmartTimerEnabled(context, address);
        send_address = address + "_" + "key_send_smart_timer_status";

        // The first status write has already been committed, so a new editor is taken for the
        // enable flag.
        editor = pref.edit();

        editor.putBoolean(send_address, isenable);
        editor.commit();
    }

    /**
     * Writes the send-side mask directly, under the same key that copySmartTimersToSend fills from
     * the working mask.
     */
    public static void setSendSmartTimerOne(Context context, String address, int status) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        address += "_" + "key_send_smart_timer_one";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, status);
        editor.commit();
    }

    /**
     * Reads its own key, key_smart_timer_volume, which is separate from the per-slot
     * key_smart_timer_volumes field. It defaults to 0x19, which is 25.
     */
    public static int getSmartTimerVolume(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_smart_timer_volume";

        int volume = 0x19;

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        volume = pref.getInt(address, volume);

        return volume;
    }

    /**
     * Writes key_send_smart_timer_volume. The int parameter named status carries the volume value.
     */
    public static void setSendSmartTimerVolume(Context context, String address, int status) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        address += "_" + "key_send_smart_timer_volume";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, status);
        editor.commit();
    }

    /**
     * Stores a per-slot boolean under address_id_key_smart_timer_islight, apart from the slot's
     * key_smart_timer_setting fields.
     */
    public static void setSmartTimerLight(Context context, String address, int id, boolean islight) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        address += "_" + id + "_" + "key_smart_timer_islight";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, islight);
        editor.commit();
    }

    /**
     * Checks whether slot id clashes with a lower slot among 5 to 8 whose mask bit is set, testing
     * one day chosen by type. A clash needs the same hour and minute, plus either an identical
     * week mask or the type's day bit set in both. Type 1 tests 0x40 and types 2 to 7 test 0x01 <<
     * (type - 2), so type 4 tests 0x04. Hours default to 23, the default for slots 5 to 8.
     */
    public static boolean hasEarlierTypedConflict(Context context, String address, int id, int type) {

        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        boolean isConflict = false;

        int days_i = 255;
        boolean flag1_i = false;
        boolean flag2_i = false;
        boolean flag3_i = false;
        boolean flag4_i = false;
        boolean flag5_i = false;
        boolean flag6_i = false;
        boolean flag7_i = false;
        int hour_i = 23;
        int minute_i = 0;

        int itemStatus = 0x00;
        int shiftItemStatus = 0x00;

        int days_i1 = 255;
        boolean flag1_i1 = false;
        boolean flag2_i1 = false;
        boolean flag3_i1 = false;
        boolean flag4_i1 = false;
        boolean flag5_i1 = false;
        boolean flag6_i1 = false;
        boolean flag7_i1 = false;
        int hour_i1 = 23;
        int minute_i1 = 0;

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);

        String address_compare = address + "_" + id + "_" + "key_smart_timer_setting";

        // Reads the slot under test once. Each candidate slot is read fresh inside the loop.
        days_i = pref.getInt(address_compare + "_" + "key_smart_timer_week", 0xFF);

        flag1_i = ((days_i & 0x01) > 0);
        flag2_i = ((days_i & 0x02) > 0);
        flag3_i = ((days_i & 0x04) > 0);
        flag4_i = ((days_i & 0x08) > 0);
        flag5_i = ((days_i & 0x10) > 0);
        flag6_i = ((days_i & 0x20) > 0);
        flag7_i = ((days_i & 0x40) > 0);

        hour_i = pref.getInt(address_compare + "_" + "key_smart_timer_hour", 23);
        minute_i = pref.getInt(address_compare + "_" + "key_smart_timer_minute", 0);

        // Only slots below id are compared. For id 7 the candidates are 5 and 6, and for any id of
        // 5 or less nothing is compared, so the result is false.
        for (int i = 5; i < 9; i++) {
            if ((id != i) && (id > i)) {

                // The mask is reread for each candidate, and slot i is compared only when bit 0x10
                // << (i - 5) is set. For example, mask 0x30 allows candidates 5 and 6.
                itemStatus = getSmartTimerOneStatus(context, address);
                shiftItemStatus = 0x10;

                if ((i == 5 && (itemStatus & shiftItemStatus) > 0)
                        || (i == 6 && (itemStatus & (shiftItemStatus << 1)) > 0)
                        || (i == 7 && (itemStatus & (shiftItemStatus << 2)) > 0)
                        || (i == 8 && (itemStatus & (shiftItemStatus << 3)) > 0)) {

                    String address_item = address + "_" + i + "_" + "key_smart_timer_setting";

                    days_i1 = pref.getInt(address_item + "_" + "key_smart_timer_week", 0xFF);

                    flag1_i1 = ((days_i1 & 0x01) > 0);
                    flag2_i1 = ((days_i1 & 0x02) > 0);
                    flag3_i1 = ((days_i1 & 0x04) > 0);
                    flag4_i1 = ((days_i1 & 0x08) > 0);
                    flag5_i1 = ((days_i1 & 0x10) > 0);
                    flag6_i1 = ((days_i1 & 0x20) > 0);
                    flag7_i1 = ((days_i1 & 0x40) > 0);

                    hour_i1 = pref.getInt(address_item + "_" + "key_smart_timer_hour", 23);
                    minute_i1 = pref.getInt(address_item + "_" + "key_smart_timer_minute", 0);

                    // When the masks differ, the first test needs the type's day bit in both masks
                    // and equal hours. The inner test then reduces to equal minutes, because the
                    // hours already match. For example, type 2 with masks 0x81 and 0x83, both at
                    // 23:00, is a conflict.
                    if (days_i != (days_i1)) {
                        if (
                                (type == 2 && ((flag1_i && flag1_i1))
                                        || (type == 3 && ((flag2_i && flag2_i1)))
                                        || (type == 4 && ((flag3_i && flag3_i1)))
                                        || (type == 5 && ((flag4_i && flag4_i1)))
                                        || (type == 6 && ((flag5_i && flag5_i1)))
                                        || (type == 7 && ((flag6_i && flag6_i1)))
                                        || (type == 1 && ((flag7_i && flag7_i1))))
                                && (hour_i == hour_i1)) {

                            if (hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    } else {
                        // With identical masks the two nested tests reduce to equal hour and equal
                        // minute, whatever the type.
                        if (days_i != days_i1 || hour_i == hour_i1) {
                            if (days_i != days_i1 || hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The first conflict breaks the loop, so the result is true as soon as one candidate
        // clashes. It stays false when no enabled lower slot matches.
        return isConflict;
    }

    /**
     * Same check as hasEarlierTypedConflict, but over slots 1 to 4 with mask bits 0x01 << (i - 1)
     * and hour defaults of 8, the type-1 default for those slots. For example, id 3 compares
     * against slots 1 and 2, while id 1 compares nothing.
     */
    public static boolean hasLowerSlotTypedConflict(Context context, String address, int id, int type) {

        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        boolean isConflict = false;

        int days_i = 255;
        boolean flag1_i = false;
        boolean flag2_i = false;
        boolean flag3_i = false;
        boolean flag4_i = false;
        boolean flag5_i = false;
        boolean flag6_i = false;
        boolean flag7_i = false;
        int hour_i = 8;
        int minute_i = 0;

        int itemStatus = 0x00;
        int shiftItemStatus = 0x00;

        int days_i1 = 255;
        boolean flag1_i1 = false;
        boolean flag2_i1 = false;
        boolean flag3_i1 = false;
        boolean flag4_i1 = false;
        boolean flag5_i1 = false;
        boolean flag6_i1 = false;
        boolean flag7_i1 = false;
        int hour_i1 = 8;
        int minute_i1 = 0;

        String address_compare = address + "_" + id + "_" + "key_smart_timer_setting";

        SharedPreferences pref_item = context.getSharedPreferences("file_smart_timer", 0);

        days_i = pref_item.getInt(address_compare + "_" + "key_smart_timer_week", 0xFF);

        flag1_i = ((days_i & 0x01) > 0);
        flag2_i = ((days_i & 0x02) > 0);
        flag3_i = ((days_i & 0x04) > 0);
        flag4_i = ((days_i & 0x08) > 0);
        flag5_i = ((days_i & 0x10) > 0);
        flag6_i = ((days_i & 0x20) > 0);
        flag7_i = ((days_i & 0x40) > 0);

        hour_i = pref_item.getInt(address_compare + "_" + "key_smart_timer_hour", 8);
        minute_i = pref_item.getInt(address_compare + "_" + "key_smart_timer_minute", 0);

        // Only slots below id are compared, so any id above 4 is checked against every enabled
        // slot from 1 to 4.
        for (int i = 1; i < 5; i++) {
            if ((id != i) && (id > i)) {

                itemStatus = getSmartTimerOneStatus(context, address);
                // Slot i is a candidate only when its bit is set, so mask 0x05 allows slots 1 and
                // 3 and skips 2 and 4.
                shiftItemStatus = 0x01;

                if ((i == 1 && (itemStatus & shiftItemStatus) > 0)
                        || (i == 2 && (itemStatus & (shiftItemStatus << 1)) > 0)
                        || (i == 3 && (itemStatus & (shiftItemStatus << 2)) > 0)
                        || (i == 4 && (itemStatus & (shiftItemStatus << 3)) > 0)) {

                    String address_item = address + "_" + i + "_" + "key_smart_timer_setting";

                    days_i1 = pref_item.getInt(address_item + "_" + "key_smart_timer_week", 0xFF);

                    flag1_i1 = ((days_i1 & 0x01) > 0);
                    flag2_i1 = ((days_i1 & 0x02) > 0);
                    flag3_i1 = ((days_i1 & 0x04) > 0);
                    flag4_i1 = ((days_i1 & 0x08) > 0);
                    flag5_i1 = ((days_i1 & 0x10) > 0);
                    flag6_i1 = ((days_i1 & 0x20) > 0);
                    flag7_i1 = ((days_i1 & 0x40) > 0);

                    hour_i1 = pref_item.getInt(address_item + "_" + "key_smart_timer_hour", 8);
                    minute_i1 = pref_item.getInt(address_item + "_" + "key_smart_timer_minute", 0);

                    // The same reduction applies as in hasEarlierTypedConflict: with differing
                    // masks, the type's day bit must be shared and the times equal.
                    if (days_i != (days_i1)) {
                        if (
                                (type == 2 && ((flag1_i && flag1_i1))
                                        || (type == 3 && ((flag2_i && flag2_i1)))
                                        || (type == 4 && ((flag3_i && flag3_i1)))
                                        || (type == 5 && ((flag4_i && flag4_i1)))
                                        || (type == 6 && ((flag5_i && flag5_i1)))
                                        || (type == 7 && ((flag6_i && flag6_i1)))
                                        || (type == 1 && ((flag7_i && flag7_i1))))
                                && (hour_i == hour_i1)) {

                            if (hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    } else {
                        if (days_i != days_i1 || hour_i == hour_i1) {
                            if (days_i != days_i1 || hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isConflict;
    }

    /**
     * Untyped form of hasLowerSlotTypedConflict. When the week masks differ, any shared day bit
     * from 0x01 to 0x40 plus equal hour and minute is enough. For example, masks 0x83 and 0x86
     * share 0x02, so both at 08:30 conflict.
     */
    public static boolean hasLowerSlotConflict(Context context, String address, int id) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        boolean isConflict = false;

        int days_i = 255;
        boolean flag1_i = false;
        boolean flag2_i = false;
        boolean flag3_i = false;
        boolean flag4_i = false;
        boolean flag5_i = false;
        boolean flag6_i = false;
        boolean flag7_i = false;
        int hour_i = 8;
        int minute_i = 0;

        int itemStatus = 0x00;
        int shiftItemStatus = 0x00;

        int days_i1 = 255;
        boolean flag1_i1 = false;
        boolean flag2_i1 = false;
        boolean flag3_i1 = false;
        boolean flag4_i1 = false;
        boolean flag5_i1 = false;
        boolean flag6_i1 = false;
        boolean flag7_i1 = false;
        int hour_i1 = 8;
        int minute_i1 = 0;

        String address_compare = address + "_" + id + "_" + "key_smart_timer_setting";

        SharedPreferences pref_item = context.getSharedPreferences("file_smart_timer", 0);

        days_i = pref_item.getInt(address_compare + "_" + "key_smart_timer_week", 0xFF);

        flag1_i = ((days_i & 0x01) > 0);
        flag2_i = ((days_i & 0x02) > 0);
        flag3_i = ((days_i & 0x04) > 0);
        flag4_i = ((days_i & 0x08) > 0);
        flag5_i = ((days_i & 0x10) > 0);
        flag6_i = ((days_i & 0x20) > 0);
        flag7_i = ((days_i & 0x40) > 0);

        hour_i = pref_item.getInt(address_compare + "_" + "key_smart_timer_hour", 8);
        minute_i = pref_item.getInt(address_compare + "_" + "key_smart_timer_minute", 0);

        for (int i = 1; i < 5; i++) {
            if ((id != i) && (id > i)) {

                itemStatus = getSmartTimerOneStatus(context, address);
                shiftItemStatus = 0x01;

                if ((i == 1 && (itemStatus & shiftItemStatus) > 0)
                        || (i == 2 && (itemStatus & (shiftItemStatus << 1)) > 0)
                        || (i == 3 && (itemStatus & (shiftItemStatus << 2)) > 0)
                        || (i == 4 && (itemStatus & (shiftItemStatus << 3)) > 0)) {

                    String address_item = address + "_" + i + "_" + "key_smart_timer_setting";

                    days_i1 = pref_item.getInt(address_item + "_" + "key_smart_timer_week", 0xFF);

                    flag1_i1 = ((days_i1 & 0x01) > 0);
                    flag2_i1 = ((days_i1 & 0x02) > 0);
                    flag3_i1 = ((days_i1 & 0x04) > 0);
                    flag4_i1 = ((days_i1 & 0x08) > 0);
                    flag5_i1 = ((days_i1 & 0x10) > 0);
                    flag6_i1 = ((days_i1 & 0x20) > 0);
                    flag7_i1 = ((days_i1 & 0x40) > 0);

                    hour_i1 = pref_item.getInt(address_item + "_" + "key_smart_timer_hour", 8);
                    minute_i1 = pref_item.getInt(address_item + "_" + "key_smart_timer_minute", 0);

                    if (days_i != (days_i1)) {
                        // The seven day bits are tested together, and bit 0x80 is left out of this
                        // test.
                        if ((((flag1_i && flag1_i1))
                                || ((flag2_i && flag2_i1))
                                || ((flag3_i && flag3_i1))
                                || ((flag4_i && flag4_i1))
                                || ((flag5_i && flag5_i1))
                                || ((flag6_i && flag6_i1))
                                || ((flag7_i && flag7_i1)))
                                && (hour_i == hour_i1)) {

                            if (hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    } else {
                        // Identical masks conflict whenever hour and minute match, even a mask
                        // with no day bits set, such as 0x80 against 0x80.
                        if (days_i != days_i1 || hour_i == hour_i1) {
                            if (days_i != days_i1 || hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    }
                }
            }

        }

        return isConflict;

    }

    /**
     * Untyped check over slots 5 to 8 below id. It reads mask bits 0x10 << (i - 5) and uses hour
     * default 23. Identical masks, or any shared day bit, together with equal hour and minute,
     * count as a conflict and stop the loop.
     */
    public static boolean hasEarlierTimerConflict(Context context, String address, int id) {

        boolean isConflict = false;
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        int days_i = 255;
        boolean flag1_i = false;
        boolean flag2_i = false;
        boolean flag3_i = false;
        boolean flag4_i = false;
        boolean flag5_i = false;
        boolean flag6_i = false;
        boolean flag7_i = false;
        int hour_i = 23;
        int minute_i = 0;

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);

        String address_compare = address + "_" + id + "_" + "key_smart_timer_setting";

        days_i = pref.getInt(address_compare + "_" + "key_smart_timer_week", 0xFF);

        flag1_i = ((days_i & 0x01) > 0);
        flag2_i = ((days_i & 0x02) > 0);
        flag3_i = ((days_i & 0x04) > 0);
        flag4_i = ((days_i & 0x08) > 0);
        flag5_i = ((days_i & 0x10) > 0);
        flag6_i = ((days_i & 0x20) > 0);
        flag7_i = ((days_i & 0x40) > 0);

        hour_i = pref.getInt(address_compare + "_" + "key_smart_timer_hour", 23);
        minute_i = pref.getInt(address_compare + "_" + "key_smart_timer_minute", 0);

        for (int i = 5; i < 9; i++) {
            if ((id != i) && (id > i)) {

                // The mask is reread on each pass. Slot i is compared only when its bit is set.
                int itemStatus = getSmartTimerOneStatus(context, address);
                int shiftItemStatus = 0x10;

                if ((i == 5 && (itemStatus & shiftItemStatus) > 0)
                        || (i == 6 && (itemStatus & (shiftItemStatus << 1)) > 0)
                        || (i == 7 && (itemStatus & (shiftItemStatus << 2)) > 0)
                        || (i == 8 && (itemStatus & (shiftItemStatus << 3)) > 0)) {

                    String address_item = address + "_" + i + "_" + "key_smart_timer_setting";

                    int days_i1 = 255;
                    boolean flag1_i1 = false;
                    boolean flag2_i1 = false;
                    boolean flag3_i1 = false;
                    boolean flag4_i1 = false;
                    boolean flag5_i1 = false;
                    boolean flag6_i1 = false;
                    boolean flag7_i1 = false;
                    int hour_i1 = 23;
                    int minute_i1 = 0;

                    days_i1 = pref.getInt(address_item + "_" + "key_smart_timer_week", 0xFF);

                    flag1_i1 = ((days_i1 & 0x01) > 0);
                    flag2_i1 = ((days_i1 & 0x02) > 0);
                    flag3_i1 = ((days_i1 & 0x04) > 0);
                    flag4_i1 = ((days_i1 & 0x08) > 0);
                    flag5_i1 = ((days_i1 & 0x10) > 0);
                    flag6_i1 = ((days_i1 & 0x20) > 0);
                    flag7_i1 = ((days_i1 & 0x40) > 0);

                    hour_i1 = pref.getInt(address_item + "_" + "key_smart_timer_hour", 23);
                    minute_i1 = pref.getInt(address_item + "_" + "key_smart_timer_minute", 0);

                    // This follows the same rule as hasLowerSlotConflict: with differing masks one
                    // shared day is enough, and with equal masks only the time is compared.
                    if (days_i != (days_i1)) {
                        if ((((flag1_i && flag1_i1))
                                || ((flag2_i && flag2_i1))
                                || ((flag3_i && flag3_i1))
                                || ((flag4_i && flag4_i1))
                                || ((flag5_i && flag5_i1))
                                || ((flag6_i && flag6_i1))
                                || ((flag7_i && flag7_i1)))
                                && (hour_i == hour_i1)) {

                            if (hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    } else {
                        if (days_i != days_i1 || hour_i == hour_i1) {
                            if (days_i != days_i1 || hour_i != hour_i1 || minute_i == minute_i1) {
                                isConflict = true;
                                break;
                            }
                        }
                    }
                }
            }

        }

        return isConflict;

    }

    /**
     * Compares one working slot with the copy that saveDeviceTimer wrote under
     * address_id_key_device_timer_setting, whose field names use key_device_timer_. Both sides use
     * the loadSmartTimer defaults, chosen by each side's own type. The first differing field among
     * week, hour, minute, light, brightness, beep, sound and volumes returns true; the type and
     * target list are not compared.
     */
    public static boolean isDeviceTimerChanged(Context context, String address, int id) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);

        String address_default = "";
        String address_send = "";

        int index = 0x01;
        int index_send = 0x01;

        int weekdefault = 0x00;
        int hourdefault = 8;
        int minutedefault = 0;
        int modedefault = 0;
        int brightnessdefault = 0;
        int beepdefault = 0;
        int sounddefault = 0;
        int repeatdefault = 0x00;


        int weeksend = 0x00;
        int hoursend = 8;
        int minutesend = 0;
        int modesend = 0;
        int brightnesssend = 0;
        int beepsend = 0;
        int soundsend = 0;
        int repeatsend = 0x00;

        address_default = address + "_" + id + "_" + "key_smart_timer_setting";

        // Type defaults follow the slot number as in loadSmartTimer: 0 for slots 5 to 8 and 1
        // otherwise.
        if (5 <= id && id <= 8) {
            index = pref.getInt(address_default + "_" + "key_smart_timer_type", 0x00);
        } else {
            index = pref.getInt(address_default + "_" + "key_smart_timer_type", 0x01);
        }

        weekdefault = pref.getInt(address_default + "_" + "key_smart_timer_week", 0xFF);
        if (index == 1) {
            hourdefault = pref.getInt(address_default + "_" + "key_smart_timer_hour", 8);
        } else {
            hourdefault = pref.getInt(address_default + "_" + "key_smart_timer_hour", 23);
        }
        minutedefault = pref.getInt(address_default + "_" + "key_smart_timer_minute", 0);
        if (index == 1) {
            modedefault = pref.getInt(address_default + "_" + "key_smart_timer_light", 2);
        } else {
            modedefault = pref.getInt(address_default + "_" + "key_smart_timer_light", 1);
        }
        brightnessdefault = pref.getInt(address_default + "_" + "key_smart_timer_brightness", 1);
        beepdefault = pref.getInt(address_default + "_" + "key_smart_timer_beep", 0);
        if (index == 1) {
            sounddefault = pref.getInt(address_default + "_" + "key_smart_timer_sound", 0);
        } else {
            sounddefault = pref.getInt(address_default + "_" + "key_smart_timer_sound", 1);
        }
        repeatdefault = pref.getInt(address_default + "_" + "key_smart_timer_volumes", 20);

        // The device-side prefix replaces smart_timer with device_timer in both the slot key and
        // each field name.
        address_send = address + "_" + id + "_" + "key_device_timer_setting";

        if (5 <= id && id <= 8) {
            index_send = pref.getInt(address_send + "_" + "key_device_timer_type", 0x00);
        } else {
            index_send = pref.getInt(address_send + "_" + "key_device_timer_type", 0x01);
        }

        weeksend = pref.getInt(address_send + "_" + "key_device_timer_week", 0xFF);
        if (index_send == 1) {
            hoursend = pref.getInt(address_send + "_" + "key_device_timer_hour", 8);
        } else {
            hoursend = pref.getInt(address_send + "_" + "key_device_timer_hour", 23);
        }
        minutesend = pref.getInt(address_send + "_" + "key_device_timer_minute", 0);
        if (index_send == 1) {
            modesend = pref.getInt(address_send + "_" + "key_device_timer_light", 2);
        } else {
            modesend = pref.getInt(address_send + "_" + "key_device_timer_light", 1);
        }
        brightnesssend = pref.getInt(address_send + "_" + "key_device_timer_brightness", 1);
        beepsend = pref.getInt(address_send + "_" + "key_device_timer_beep", 0);
        if (index_send == 1) {
            soundsend = pref.getInt(address_send + "_" + "key_device_timer_sound", 0);
        } else {
            soundsend = pref.getInt(address_send + "_" + "key_device_timer_sound", 1);
        }
        repeatsend = pref.getInt(address_send + "_" + "key_device_timer_volumes", 20);

        // Masks from saveSmartTimer and saveDeviceTimer both carry 0x80, so equal day bits compare
        // equal.
        if (weekdefault != weeksend) {
            return true;
        }

        if (hourdefault != hoursend) {
            return true;
        }

        if (minutedefault != minutesend) {
            return true;
        }

        if (modedefault != modesend) {
            return true;
        }

        if (brightnessdefault != brightnesssend) {
            return true;
        }

        if (beepdefault != beepsend) {
            return true;
        }

        if (sounddefault != soundsend) {
            return true;
        }

        if (repeatdefault != repeatsend) {
            return true;
        }

        return false;
    }

    /**
     * Device-side counterpart to key_smart_timer_one_status. hasTimerStatusMismatch compares the
     * two values.
     */
    public static void setDeviceTimerStatus(Context context, String address, int status) {

        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_device_timer_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(address, status);
        editor.commit();

    }

    public static int getDeviceTimerStatus(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_device_timer_status";

        // Returns 0 when unset, the same default that hasTimerStatusMismatch uses for this key.
        int status = 0x00;

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        status = pref.getInt(address, status);

        return status;
    }

    /**
     * Records a timer on the device side, with the same fields and 0x80 week bit as saveSmartTimer
     * but no target list. The slot comes from the id argument, not item.getId(), so the caller
     * chooses where it lands.
     */
    public static void saveDeviceTimer(Context context, String address, AlarmData item, int id) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();
        address += "_" + id + "_" + "key_device_timer_setting";

        editor.putInt(address + "_" + "key_device_timer_type", item.getTimerType());
        editor.putInt(address + "_" + "key_device_timer_week", (0x80 | item.getDays()));
        editor.putInt(address + "_" + "key_device_timer_hour", item.getHour());
        editor.putInt(address + "_" + "key_device_timer_minute", item.getMinute());
        editor.putInt(address + "_" + "key_device_timer_light", item.getLight());
        editor.putInt(address + "_" + "key_device_timer_brightness", item.getBrightness());
        editor.putInt(address + "_" + "key_device_timer_beep", item.getBeep());
        editor.putInt(address + "_" + "key_device_timer_sound", item.getSound());

        editor.putInt(address + "_" + "key_device_timer_volumes", item.getVolume());
        editor.commit();
    }
    //******************************************************************************************

    //******************************************************************************************
    //    demo mode
    //******************************************************************************************
    public static void setDemoMode(Context context, int mode) {
        // The demo mode shares file_system with the firmware version.
        SharedPreferences pref = context.getSharedPreferences("file_system", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("key_demo_mode", mode);
        editor.commit();
    }

    public static int getDemoMode(Context context) {
        SharedPreferences pref = context.getSharedPreferences("file_system", 0);
        // Defaults to 1 when unset.
        int mode = pref.getInt("key_demo_mode", 0x01);

        return mode;
    }
    //******************************************************************************************

    //******************************************************************************************
    //    battery alert mode
    //******************************************************************************************
    public static final void showBatteryAlert(Context context, int modelType) {
        // Casts context to Activity to get its LayoutInflater, so a non-Activity context throws
        // ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        CustomDialog customDialog = null;

        // dialog_text is inflated without a parent and cast to TextView, so that layout's root
        // must be a TextView.
        TextView message = (TextView) inflater.inflate(R.layout.dialog_text, null);
        // The message is a format string filled with the model's display name, which is empty for
        // types outside 0 to 15.
        message.setText(context.getString(R.string.text_battery_row_alert_message, getModelName(modelType)));
        // getColorStateList(int, Theme) requires API 23 and getDrawable(int, Theme) requires API
        // 21; both are passed a null theme here.
        message.setTextColor(context.getResources().getColorStateList(R.color.active, null));

        // The title, icon, content view and button text are all set before showDialog is called.
        customDialog = new CustomDialog();
        customDialog.setTitle(context.getString(R.string.text_battery_row_alert));
        customDialog.setIcon(context.getResources().getDrawable(R.drawable.ic_dialog_alert, null));
        customDialog.setContentView(message);

        customDialog.setPositiveText(context.getString(R.string.text_ok));

        customDialog.showDialog(context);
    }

    /**
     * Defaults to true, so the alert counts as enabled until false is stored under this app-wide
     * key.
     */
    public static boolean isBatteryAlertEnabled(Context context) {
        String address_default = "key_bat_alert_display";

        SharedPreferences pref = context.getSharedPreferences("file_battery_disp_setting", 0);

        boolean isshow = true;
        isshow = pref.getBoolean(address_default, isshow);

        return isshow;
    }
    //******************************************************************************************

    //******************************************************************************************
    //    selected demo mode
    //******************************************************************************************
    public static void setSelectedDemoModel(Context context, int mode) {
        // Uses a separate file from the demo mode value, and defaults to 2 when unset.
        SharedPreferences pref = context.getSharedPreferences("file_selected_demomodel", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("key_selected_demomodel", mode);
        editor.commit();
    }

    public static int getSelectedDemoModel(Context context) {
        SharedPreferences pref = context.getSharedPreferences("file_selected_demomodel", 0);
        int mode = pref.getInt("key_selected_demomodel", 0x02);

        return mode;
    }
    //******************************************************************************************


    //******************************************************************************************
    //    audio source
    //******************************************************************************************
    public static void saveAudioSources(Context context, String address, ConnectionSettings settings) {
        // Each device gets its own preferences file, named file_audio_source_ plus the resolved
        // address, so the keys need no address prefix. With no connected address the file name
        // ends in null.
        SharedPreferences pref = context.getSharedPreferences("file_audio_source_" + resolveAddress(context, address), 0);
        SharedPreferences.Editor editor = pref.edit();

        // The ConnectionSettings flags busy, connecting, paused, enabled, visible, locked, active
        // and ready fill the first through eighth source keys. getAudioSourceFlags reads them back
        // into indexes 1 to 8 in that order.
        editor.putBoolean("key_audiosource_ipod", settings.busy);
        editor.putBoolean("key_audiosource_cd", settings.connecting);
        editor.putBoolean("key_audiosource_usb", settings.paused);
        editor.putBoolean("key_audiosource_fm", settings.enabled);
        editor.putBoolean("key_audiosource_am", settings.visible);
        editor.putBoolean("key_audiosource_dab", settings.locked);
        editor.putBoolean("key_audiosource_aux", settings.active);
        editor.putBoolean("key_audiosource_bt", settings.ready);
        editor.commit();
    }

    public static boolean[] getAudioSourceFlags(Context context, String address) {
        SharedPreferences pref = context.getSharedPreferences("file_audio_source_" + resolveAddress(context, address), 0);
        // The array has 32 entries, and only indexes 1 to 8 are filled. Index 0 and indexes 9 to
        // 31 stay false, and each filled entry is also false when the file has no value.
        boolean[] sources = new boolean[32];
        sources[1] = pref.getBoolean("key_audiosource_ipod", false);
        sources[2] = pref.getBoolean("key_audiosource_cd", false);
        sources[3] = pref.getBoolean("key_audiosource_usb", false);
        sources[4] = pref.getBoolean("key_audiosource_fm", false);
        sources[5] = pref.getBoolean("key_audiosource_am", false);
        sources[6] = pref.getBoolean("key_audiosource_dab", false);
        sources[7] = pref.getBoolean("key_audiosource_aux", false);
        sources[8] = pref.getBoolean("key_audiosource_bt", false);

        return sources;
    }
    //******************************************************************************************

    //******************************************************************************************
    //    smart timer, bluetooth options
    //******************************************************************************************
    public static boolean isBluetoothStandby(Context context, String address) {
        // Bluetooth options live in file_smart_timer under per-address keys, and this one defaults
        // to true.
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_bluetooth_standby";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        boolean setting = pref.getBoolean(address, true);

        return setting;
    }

    public static void setBluetoothStandby(Context context, String address, boolean setting) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_bluetooth_standby";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, setting);
        editor.commit();
    }

    /**
     * Defaults to true when unset.
     */
    public static boolean isBluetoothAuto(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_bluetooth_auto";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        boolean setting = pref.getBoolean(address, true);

        return setting;
    }

    public static void setBluetoothAuto(Context context, String address, boolean setting) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_bluetooth_auto";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, setting);
        editor.commit();
    }

    /**
     * The key is key_bluetooth_autodis, and the value defaults to true.
     */
    public static boolean isBluetoothAutoDisconnect(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_bluetooth_autodis";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        boolean setting = pref.getBoolean(address, true);

        return setting;
    }

    public static void setBluetoothAutoDisconnect(Context context, String address, boolean setting) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_bluetooth_autodis";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, setting);
        editor.commit();
    }

    /**
     * Uses resolveAddress for the same null-or-empty fallback and keeps its own file_clock_sync
     * file. Defaults to false.
     */
    public static boolean isClockSyncEnabled(Context context, String address) {
        String address_default = resolveAddress(context, address) + "_" + "key_clock_sync";

        SharedPreferences pref = context.getSharedPreferences("file_clock_sync", 0);

        boolean isenable = false;
        isenable = pref.getBoolean(address_default, isenable);

        return isenable;
    }

    public static void setClockSync(Context context, String address, boolean isenable) {
        String address_default = resolveAddress(context, address) + "_" + "key_clock_sync";

        SharedPreferences pref = context.getSharedPreferences("file_clock_sync", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address_default, isenable);
        editor.commit();
    }

    /**
     * Compares the app-side slot mask under key_smart_timer_one_status with the device-side mask
     * under key_device_timer_status, both defaulting to 0. It returns true only when the two
     * stored masks differ. resolveAddress runs once per key, and both calls give the same address.
     */
    public static boolean hasTimerStatusMismatch(Context context, String address) {
        String address_default = resolveAddress(context, address) + "_" + "key_smart_timer_one_status";
        String address_send = resolveAddress(context, address) + "_" + "key_device_timer_status";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);

        int address_default_status = 0;
        int address_send_status = 0;

        address_default_status = pref.getInt(address_default, address_default_status);
        address_send_status = pref.getInt(address_send, address_send_status);

        if (address_default_status != address_send_status) {
            return true;
        }

        return false;
    }

    //******************************************************************************************
    public static String resolveAddress(Context context, String address) {
        // Null or empty becomes the stored connected address, which may itself be null.
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        return address;
    }

    /**
     * The editing flag is per address and defaults to false.
     */
    public static boolean isEditingTimer(Context context, String address) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_edit_timer";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        boolean setting = pref.getBoolean(address, false);

        return setting;
    }

    public static void setEditingTimer(Context context, String address, boolean setting) {
        if (address == null || address.equals("")) {
            address = getConnectedAddress(context);
        }
        address += "_" + "key_edit_timer";

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(address, setting);
        editor.commit();
    }

    //******************************************************************************************
    //    music list tab
    //******************************************************************************************
    public static void saveCurrentTab(Context context, int tab) {
        // Stores an app-wide tab index that is not keyed by address.
        SharedPreferences pref = context.getSharedPreferences("file_current_tab", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("key_current_tab", tab);
        editor.commit();
    }

    public static int loadCurrentTab(Context context) {
        SharedPreferences pref = context.getSharedPreferences("file_current_tab", 0);

        // Returns 0 when no tab has been saved.
        return pref.getInt("key_current_tab", 0);
    }
}
