// Stand-in for the drone (device): not the product's firmware.
package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Wi-Fi area: the access point's name (Drone.wifiName, sent by discovery), password, mode and channel. */
public class Wifi implements Drone.Handler {
    /** The channels it has, as " mode:channel ". */
    private static final String CHANNELS = " 1:6 2:40 2:153 ";
    private static final Pattern SET_NAME = Pattern.compile("CMD_SETWIFIWIFINAME:(.*?)PASSWD:(.*)");
    private static final Pattern SET_CHANNEL = Pattern.compile("CMD_SETWIFICHANNEL:WIFIMODE:(\\d+)WIFI_CHANNEL:(\\d+)END");
    public volatile String password = "12345678", mode = "2", channel = "153";

    @Override
    public String answer(Drone d, String cmd) {
        Matcher m;
        if (cmd.equals("CMD_GETWIFI")) {
            return "CMD_WIFI_INFOWIFINAME:" + d.wifiName + "WIFIPASSWORD:" + password + "MODE:" + mode + "END";
        } else if (cmd.equals("CMD_GETWIFICHANNEL")) {
            return "WIFIMODE:" + mode + "WIFI_CHANNEL:" + channel + "END";
        } else if ((m = SET_NAME.matcher(cmd)).matches()) {
            d.wifiName = m.group(1);
            password = m.group(2);
        } else if ((m = SET_CHANNEL.matcher(cmd)).matches()) {
            if (!CHANNELS.contains(" " + m.group(1) + ":" + m.group(2) + " ")) {
                return "CMD_SETWIFICHANNEL_PARAM_ERROR";
            }
            mode = m.group(1);
            channel = m.group(2);
            return "CMD_SETWIFICHANNEL_PARAM_SUCCESS";
        }
        return null;
    }
}
