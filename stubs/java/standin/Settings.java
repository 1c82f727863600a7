// Stand-in for the drone (device): not the product's firmware.
package standin;

import java.io.File;

/**
 * Settings area: serial number, the camera's argument settings (anti-flicker frequency), the SD-card
 * format of the drone's card and the factory reset.
 */
public class Settings implements Drone.Handler {
    public volatile String serial = "FS18A00042", frequency = "50HZ";
    /** While the camera records the card is not formatted; while formatting the status is BUSY. */
    public volatile boolean formatting;

    @Override
    public String answer(Drone d, String cmd) {
        switch (cmd) {
            case "CMD_GET_SERIAL_NUM":
                return "SERIAL_NUM=" + serial + ";";
            case "CMD_GET_ARGSETTING":
                return "CMD_ACK_GET_ARGSETTINGVideolength:3RecordMode:0" + "3DNR:1ADAS_LDW:0WhiteBalance:0Exposure:0"
                        + "MotionDetection:0DataStamp:1RecordAudio:1BootRecord:0Language:1Frequency:" + frequency
                        + "Bright:50USBMODE:0Time:" + System.currentTimeMillis() / 1000 + "Version:1";
            case "CMD_ARGSETTINGFrequency:50HZ":
            case "CMD_ARGSETTINGFrequency:60HZ":
                frequency = cmd.substring(cmd.indexOf(':') + 1);
                return null;
            case "CMD_ARGSETTINGRecovery":
                frequency = "50HZ";
                return null;
            case "CMD_GET_FORMAT_STATUS":
                return "CMD_GET_ACK_FORMAT_STATUS_" + (formatting ? "BUSY" : "IDLE");
            case "CMD_ARGSETTINGFormat:Format":
                return "CMD_GET_ACK_FORMAT_STATUS_" + (d.camera.recording ? "RECORDING" : format(d.card) ? "FINISH" : "FAULT");
            default:
                return null;
        }
    }

    /** Empties the card; false when there is no card or something on it stays. */
    private boolean format(File card) {
        formatting = true;
        boolean ok = card.isDirectory() && empty(card);
        formatting = false;
        return ok;
    }

    private static boolean empty(File dir) {
        boolean ok = true;
        for (File f : dir.listFiles()) {
            ok &= (!f.isDirectory() || empty(f)) & f.delete();
        }
        return ok;
    }
}
