/*
 * Builds byte arrays to send to a device, each payload wrapped by frame into a header, a length
 * byte, the payload and a checksum. Most builders frame a fixed two-byte prefix plus their int
 * arguments cast to bytes, so only the low 8 bits of each argument are sent. The timer, alarm and
 * a few other builders first read stored values from SettingsStore for the given context and mac,
 * and buildTimerParameter also writes one back. Builders that make several frames join them into
 * one array with ByteBuffer, in the order the frames are built.
 */
package app.device.connection;

import android.content.Context;

import alarm.list.AlarmItem;
import app.rate.SettingsStore;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CommandBuilder
{
    /**
     * Picks a stored smart timer from the shared static DtaController.retryCount, builds one
     * 14-byte payload from its fields and returns it framed (18 bytes). The result therefore
     * depends on whatever last set that count.
     */
    public static byte[] buildTimerParameter(Context context, String mac, int profile, int selection)
    {
        int count = DtaController.retryCount;
        byte param;

        // Counts 1 to 7 map to the single-bit values 1, 2, 4 up to 64. Any other count, including
        // 0 or a negative one, falls to -128, the byte form of the top bit.
        if (count == 1)
        {
            param = 1;
        }
        else if (count == 2)
        {
            param = 2;
        }
        else if (count == 3)
        {
            param = 4;
        }
        else if (count == 4)
        {
            param = 8;
        }
        else if (count == 5)
        {
            param = 16;
        }
        else if (count == 6)
        {
            param = 32;
        }
        else if (count == 7)
        {
            param = 64;
        }
        else
        {
            param = -128;
        }

        ArrayList<byte[]> list = new ArrayList<>();
        int timerIndex;

        // Maps the bit back to its position, so timerIndex ends up equal to count for 1 to 7 and 8
        // otherwise; for example, count 3 gives param 4 and then timerIndex 3.
        if (param == 1)
        {
            timerIndex = 1;
        }
        else if (param == 2)
        {
            timerIndex = 2;
        }
        else if (param == 4)
        {
            timerIndex = 3;
        }
        else if (param == 8)
        {
            timerIndex = 4;
        }
        else if (param == 16)
        {
            timerIndex = 5;
        }
        else if (param == 32)
        {
            timerIndex = 6;
        }
        else if (param == 64)
        {
            timerIndex = 7;
        }
        else
        {
            timerIndex = 8;
        }

        // The timer is loaded with the flag false and saved straight back with the flag true, so
        // each call also changes stored settings.
        AlarmData alarm = SettingsStore.loadSmartTimer(context, mac, timerIndex, false);
        SettingsStore.saveSmartTimer(context, mac, alarm, true);

        byte[] message;

        // Each field is cast to byte and keeps only its low 8 bits; the tenth payload byte is
        // always 0.
        message = new byte[]{34, 7, (byte) alarm.getId(), (byte) alarm.getTimerType(), (byte) alarm.getDays(), (byte) alarm.getHour(), (byte) alarm.getMinute(), (byte) alarm.getLight(), (byte) alarm.getBrightness(), 0, (byte) alarm.getSound(), (byte) alarm.getSequence(), (byte) alarm.getVolume(), (byte) alarm.getCount()};

        byte[] framed = frame(message);
        list.add(framed);

        // The list only ever holds the single frame, so the buffer copy returns the same bytes as
        // framed.
        int totalLength = 0;

        for (byte[] chunk : list)
        {
            totalLength += chunk.length;
        }

        ByteBuffer buffer = ByteBuffer.allocate(totalLength);

        for (int i = 0; i < list.size(); i++)
        {
            buffer.put(list.get(i));
        }

        return buffer.array();
    }

    /**
     * Builds one frame per alarm slot from 0 to 7 and returns all eight frames back to back, in
     * slot order.
     */
    public static byte[] buildAlarmParameters(Context context, String mac)
    {
        ArrayList<byte[]> list = new ArrayList<>();

        int totalLength = 0;

        for (int index = 0; index < 8; index++)
        {
            AlarmItem item = SettingsStore.loadAlarm(context, mac, (byte) index);

            byte[] command = null;
            // These defaults apply when the source flag is neither 1 nor 2: repeat byte 1 and type
            // 0, whatever the item's own source type is.
            byte repeatValue = 1;
            byte typeValue = 0;

            if (item.getSourceFlag() == 2)
            {
                repeatValue = 1;
                typeValue = (byte) item.getSourceType();
            }
            else if (item.getSourceFlag() == 1)
            {
                repeatValue = 0;
                typeValue = (byte) item.getSourceType();
            }

            // Every payload starts with the same eight bytes, and the type decides the tail. Types
            // 0 and 1 end in a fixed 0. Types 2 to 6 end in one field when that field is 0, and
            // add one or two more fields when it is not. The second byte stays 9 for every tail,
            // while frame's length byte tracks the real size of 9, 10 or 11.
            switch (typeValue)
            {
                case 0:
                    command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, 0};
                    break;

                case 1:
                    command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, 0};
                    break;

                case 2:
                    if (item.getRepeat() == 0)
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getRepeat()};
                    }
                    else
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getRepeat(), (byte) item.getSnooze()};
                    }
                    break;

                case 3:
                    if (item.getSoundType() == 0)
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getSoundType()};
                    }
                    else
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getSoundType(), (byte) item.getVibration(), (byte) item.getFlash()};
                    }
                    break;

                case 4:
                    if (item.getLight() == 0)
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getLight()};
                    }
                    else
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getLight(), (byte) item.getSound()};
                    }
                    break;

                case 5:
                    if (item.getDayMask() == 0)
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getDayMask()};
                    }
                    else
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getDayMask(), (byte) item.getVolumeLevel()};
                    }
                    break;

                case 6:
                    if (item.getSleep() == 0)
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getSleep()};
                    }
                    else
                    {
                        command = new byte[]{2, 9, (byte) item.getAlarmId(), (byte) item.getOn(), (byte) item.getHour(), (byte) item.getMinute(), repeatValue, typeValue, (byte) item.getSleep(), (byte) item.getDimmer()};
                    }
                    break;
            }

            byte[] framed = frame(command);

            list.add(framed);
            // The running total sizes the buffer exactly; for example, eight 9-byte payloads give
            // eight 13-byte frames, 104 bytes in all.
            totalLength += framed.length;
        }

        ByteBuffer buffer = ByteBuffer.allocate(totalLength);

        for (int i = 0; i < list.size(); i++)
        {
            buffer.put(list.get(i));
        }

        return buffer.array();
    }

    /**
     * Returns two 9-byte frames that differ only in the third payload byte, 1 and then 0, both
     * carrying powerMode; 18 bytes in total.
     */
    public static byte[] buildRemoteKey(int powerMode)
    {
        byte[] message = new byte[5];
        message[0] = 3;
        message[1] = 1;
        message[2] = 1;
        message[3] = 0;
        message[4] = (byte) powerMode;

        byte[] framed = frame(message);
        byte[] standby = frame(new byte[]{3, 1, 0, 0, (byte) powerMode});

        ByteBuffer buffer = ByteBuffer.allocate(framed.length + standby.length);
        buffer.put(framed);
        buffer.put(standby);

        return buffer.array();
    }

    /**
     * Uses the same two frames as buildRemoteKey, but sends the first one three times before the
     * single 0 frame, 36 bytes in total.
     */
    public static byte[] buildRemoteKeyRepeated(int powerMode)
    {
        byte[] message = new byte[5];
        message[0] = 3;
        message[1] = 1;
        message[2] = 1;
        message[3] = 0;
        message[4] = (byte) powerMode;

        byte[] framed = frame(message);
        byte[] standby = frame(new byte[]{3, 1, 0, 0, (byte) powerMode});

        ByteBuffer buffer = ByteBuffer.allocate(framed.length * 3 + standby.length);
        buffer.put(framed);
        buffer.put(framed);
        buffer.put(framed);
        buffer.put(standby);

        return buffer.array();
    }

    /**
     * Makes a single frame whose third byte is the caller's inputId instead of the fixed 1 or 0
     * used by buildRemoteKey.
     */
    public static byte[] buildRemoteKeyData(byte inputId, int inputSub)
    {
        return frame(new byte[]{3, 1, inputId, 0, (byte) inputSub});
    }

    public static byte[] buildStatusQuery()
    {
        return frame(new byte[]{34, 2});
    }

    public static byte[] buildAckRequest()
    {
        return frame(new byte[]{34, 3});
    }

    /**
     * Produces the same payload layout as buildRequestValue; this one takes a byte and the other
     * takes an int cast to byte.
     */
    public static byte[] buildRequestByte(byte value)
    {
        return frame(new byte[]{34, 1, value});
    }

    public static byte[] buildCdTrack(int track)
    {
        return frame(new byte[]{5, 16, (byte) track});
    }

    public static byte[] buildTimerBrightness(int brightness)
    {
        return frame(new byte[]{35, 5, 0, (byte) brightness});
    }

    /**
     * Reads the stored status and sends it followed by three zero bytes.
     */
    public static byte[] buildTimerOnOff(Context context, String mac)
    {
        int status = SettingsStore.getSmartTimerOneStatus(context, mac);
        byte[] message = new byte[]{34, 8, (byte) status, 0, 0, 0};

        return frame(message);
    }

    // Wraps a payload as 0xCC 0xAA <length> <payload> <two's-complement checksum>
    private static byte[] frame(byte[] message)
    {
        // Only the low 8 bits of len go into the length byte, so the count stays exact only for
        // payloads of at most 255 bytes.
        int len = message.length;
        byte[] output = new byte[len + 4];

        output[0] = -52;
        output[1] = -86;
        output[2] = (byte) len;

        // The checksum adds the length byte and every payload byte modulo 256, so the length, the
        // payload and the trailer together sum to 0 mod 256. For example, payload {1, 4, 1} gives
        // 3+1+4+1 = 9 and a trailer of -9 (0xF7).
        byte checksum = (byte) len;

        for (int i = 0; i < message.length; i++)
        {
            output[i + 3] = message[i];
            checksum = (byte) (checksum + message[i]);
        }

        // ~checksum + 1 is computed as an int and cast back, which equals -checksum as a byte.
        output[output.length - 1] = (byte) ((~checksum) + 1);

        return output;
    }

    /**
     * Echoes the caller's category and command between two leading zero bytes and one trailing
     * zero byte.
     */
    public static byte[] buildAck(byte category, byte command)
    {
        return frame(new byte[]{0, 0, category, command, 0});
    }

    public static byte[] buildPingCommand()
    {
        return frame(new byte[]{2, 2});
    }

    public static byte[] buildQueryAll()
    {
        return frame(new byte[]{2, 3});
    }

    public static byte[] buildAlarmFadeInCurve(Context context, String mac)
    {
        int value = SettingsStore.getAlarmFadeInCurve(context, mac);
        return frame(new byte[]{2, 8, (byte) value});
    }

    public static byte[] buildAlarmFadeInTime(Context context, String mac)
    {
        int value = SettingsStore.getAlarmFadeInTime(context, mac);
        // Splits value into a high and a low byte, so it must lie in 0 to 65535; for example, 300
        // gives 1 and 44.
        return frame(new byte[]{2, 7, (byte) (value / 256), (byte) (value % 256)});
    }

    public static byte[] buildAlarmMode(byte mode)
    {
        return frame(new byte[]{2, 1, mode});
    }

    public static byte[] buildAlarmVolume(Context context, String mac)
    {
        int value = SettingsStore.getAlarmVolume(context, mac);
        return frame(new byte[]{2, 6, (byte) value});
    }

    public static byte[] buildHostInfo(int osMajor, int osMinor, int osRevision, int appMajor, int appMinor, int appRevision)
    {
        // Holds two version triples, each preceded by a fixed byte: 2 before the OS values and 1
        // before the app values.
        return frame(new byte[]{0, 2, 2, (byte) osMajor, (byte) osMinor, (byte) osRevision, 1, (byte) appMajor, (byte) appMinor, (byte) appRevision});
    }

    public static byte[] buildBluetoothAuto(int autoConnect, int autoDisconnect)
    {
        return frame(new byte[]{33, 16, (byte) autoConnect, (byte) autoDisconnect});
    }

    public static byte[] buildBluetoothStandby(int standby)
    {
        return frame(new byte[]{33, 17, (byte) standby});
    }

    /**
     * year, like every other field, is cast to byte, so only its low 8 bits are sent and callers
     * must pass a value that fits.
     */
    public static byte[] buildClock(int year, int month, int day, int hour, int minute, int second)
    {
        return frame(new byte[]{0, 4, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second});
    }

    /**
     * Carries the same fields as buildClock under a different two-byte prefix, plus week as a
     * ninth byte.
     */
    public static byte[] buildClockWithWeekday(int year, int month, int day, int hour, int minute, int second, int week)
    {
        return frame(new byte[]{32, 1, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, (byte) week});
    }

    public static byte[] buildListRequest()
    {
        return frame(new byte[]{16, 1});
    }

    public static byte[] buildInfoRequest()
    {
        return frame(new byte[]{16, 2});
    }

    public static byte[] buildEqSetting(int low, int mid, int high)
    {
        // The low, mid and high values follow a fixed 0 byte.
        return frame(new byte[]{16, 16, 0, (byte) low, (byte) mid, (byte) high});
    }

    public static byte[] buildStopRequest()
    {
        return frame(new byte[]{0, 3});
    }

    public static byte[] buildTuningSetting(int mode, int preset)
    {
        // mode and preset are followed by a fixed trailing 0.
        return frame(new byte[]{37, 1, (byte) mode, (byte) preset, 0});
    }

    public static byte[] buildSoundEnvironment(int placement, int distance, int level)
    {
        return frame(new byte[]{33, 1, (byte) placement, (byte) distance, (byte) level});
    }

    public static byte[] buildRequestValue(int value)
    {
        return frame(new byte[]{34, 1, (byte) value});
    }

    public static byte[] buildLightBrightness(int value)
    {
        return frame(new byte[]{35, 4, (byte) value});
    }

    public static byte[] buildLightPower(int value)
    {
        return frame(new byte[]{35, 1, (byte) value});
    }

    public static byte[] buildPower(int value)
    {
        return frame(new byte[]{1, 1, (byte) value});
    }

    public static byte[] buildMute(int value)
    {
        return frame(new byte[]{1, 4, (byte) value});
    }

    public static byte[] buildVolume(int value)
    {
        return frame(new byte[]{1, 3, (byte) value});
    }
}
