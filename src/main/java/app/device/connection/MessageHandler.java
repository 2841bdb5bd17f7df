/*
 * Processes the controller's messages by msg.what. Type 2 carries raw received bytes: it checks
 * the leading header, reacts to a bad one according to the saved model, then cuts the bytes into
 * frames at each 0xCC 0xAA marker and passes the frames to DtaController.handleVersionQuery and
 * controller.dispatchPacket. Type 1 arms or cancels the controller's initTimeoutTask on
 * delayHandler, type 4 stores the reported device name in the static shared state, and type 5
 * forwards an error text to the error listener and the device listener.
 */
package app.device.connection;

import android.os.Handler;
import android.os.Message;

import app.rate.SettingsStore;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmWatingService;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothResponseListener;

class MessageHandler extends Handler {
    final DtaController controller;

    MessageHandler(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        label0:
        switch (msg.what) {
            default:
                break;
            case 1: // '\001'
                // arg1 of 0 or 1 cancels initTimeoutTask, and 3 schedules it after 10 s. Other values
                // do nothing.
                switch (msg.arg1) {
                    default:
                        break label0;

                    case 0: // '\0'
                    case 1: // '\001'
                        controller.delayHandler.removeCallbacks(controller.initTimeoutTask);
                        break label0;

                    case 3: // '\003'
                        // Posting again without a cancel in between queues initTimeoutTask a
                        // second time.
                        controller.delayHandler.postDelayed(controller.initTimeoutTask, 10000L);
                        break;
                }
                break;

            case 2: // '\002'
                if ((msg.obj instanceof byte[])) {
                    byte[] data = (byte[]) msg.obj;
                    // arg1 is the count of valid bytes; taking the minimum keeps both loops inside
                    // the array when arg1 exceeds its length.
                    int length = Math.min(msg.arg1, data.length);
                    StringBuffer dump = new StringBuffer();
                    for (int i = 0; i < length; i++) {
                        dump.append(new StringBuilder(":").append(Integer.toHexString(data[i] & 0xff)).toString());
                    }

                    String logData = dump.toString();
                    // Packets are expected to start with the 0xCC 0xAA header
                    if (data.length < 2 || (data[0] != -52 || data[1] != -86)) {
                        // A bad header on models 6, 10 or 9 sends the first seven bytes back when
                        // there are at least seven; any other model disconnects, and in both cases
                        // the framing loop below still runs.
                        int connectedModel = SettingsStore.getConnectedModel(controller.context);
                        if (connectedModel == 6 || connectedModel == 10 || connectedModel == 9) {
                            if (data.length >= 7) {
                                controller.sendPacket(new byte[]{
                                        data[0], data[1], data[2],
                                        data[3], data[4], data[5], data[6]
                                });
                            }
                        } else {
                            controller.disconnect(true);
                        }
                    }

                    String hex = "";
                    int responseLength = 0;
                    byte[] response = null;

                    // Bytes before the first header are dropped because response is still null.
                    // Example: CC AA 01 02 CC AA 03 with arg1 7 dispatches CC AA 01 02, length 4,
                    // when the second header is met at i 4, then CC AA 03, length 3, at the last
                    // byte.
                    for (int i = 0; i < length; i++) {
                        if (i + 1 < data.length && data[i] == -52 && data[i + 1] == -86) {
                            if (response != null) {
                                String modelName = DtaController.state.deviceName;

                                // handleVersionQuery receives the whole 128-byte buffer, while
                                // dispatchPacket also gets the count of bytes actually filled.
                                DtaController.handleVersionQuery(controller, response);

                                controller.dispatchPacket(response, responseLength);
                            }

                            // A header starts a fresh 128-byte buffer, and the 0xCC itself is
                            // stored by the append below, so each frame keeps its header.
                            responseLength = 0;
                            hex = "";
                            response = new byte[128];
                        } else if (i == length - 1) {
                            if (response != null) {
                                if (response.length > responseLength) {
                                    response[responseLength] = data[i];
                                    responseLength++;
                                }

                                hex = hex + ":" + Integer.toHexString(data[i] & 0xff);
                                String modelName = DtaController.state.deviceName;


                                DtaController.handleVersionQuery(controller, response);

                                controller.dispatchPacket(response, responseLength);
                            }

                            responseLength = 0;
                            hex = "";
                            response = null;
                        }

                        // The guard keeps each frame within its 128-byte buffer.
                        if (response != null && response.length > responseLength) {
                            response[responseLength] = data[i];
                            responseLength++;
                        }

                        hex = hex + ":" + Integer.toHexString(data[i] & 0xff);
                    }
                }
                break;

            case 3: // '\003'
                if (msg.obj instanceof byte[]) {
                    byte[] packet = (byte[]) msg.obj;
                    String hex = "";

                    for (int i = 0; i < packet.length; i++) {
                        hex = hex + ":" + Integer.toHexString(packet[i] & 0xff);
                    }

                    if (packet.length >= 14 && packet[3] == 0 && packet[4] == 2) {
                        if (packet[5] != 0 && packet[5] != 1) {
                            int status = packet[5];
                        }

                        String.format("%2x", new Object[]{Byte.valueOf(packet[2])}).trim();
                        int category = packet[3];
                        int itemId = packet[4];

                        String osMajor = String.format("%02x", packet[6]);
                        String osMinor = String.format("%02x", packet[7]);
                        String osRevision = String.format("%02x", packet[8]);

                        int packetLength = packet[9];
                        String appMajor = String.format("%02x", packet[10]);
                        String appMinor = String.format("%02x", packet[11]);
                        String appRevision = String.format("%02x", packet[12]);

                        int checksum = packet[13];
                    }
                }
                break;

            case 4: // '\004'
                // state is static, so the name from the device_name extra is seen through every
                // controller.
                DtaController.state.deviceName = msg.getData().getString("device_name");
                String modelName = DtaController.state.deviceName;
                break;

            case 5: // '\005'
                String message = msg.getData().getString("toast");
                // Both listeners receive the same toast text; the device listener is cast to
                // AlarmWatingService, so any other type makes the cast throw.
                if (controller.errorListener != null) {
                    controller.errorListener.onError(msg.getData().getString("toast"));
                }

                if (DtaController.deviceListener != null) {
                    BluetoothResponseListener deviceListener = DtaController.deviceListener;
                    String toast = msg.getData().getString("toast");
                    ((AlarmWatingService) deviceListener).onMessageReceived(toast);
                }
                break;
        }
    }
}
