// Stand-in for the drone (device): the file list and deletes of its card, not the product's firmware.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The .jpg and .mp4 files under Drone.card, newest first. "CMD_GETFCAMFILETYPE:<normal|picture|video>PAGE:<n>"
 * answers page n (ten files) as "CMD_GETCAMFILENAME" and per file
 * "NAME:<name>TYPE:<1 picture, 2 video>PATH:<folder on the card, /.../>FORM:0SIZE:<bytes>DAY:<yyyy-MM-dd>TIME:<HH:mm:ss>COUNT:<files>END".
 * "CMD_DELFCAMFILENAME:<name>TYPE:..FORM:..END" deletes the file and a video's thumbnail (the .THM
 * beside it): CMD_DELSUCCESS, or CMD_DELFAULT when there is no such file.
 */
class Card implements Drone.Handler {
    private static final Pattern LIST = Pattern.compile("CMD_GETFCAMFILETYPE:(normal|picture|video)(?:PAGE:(\\d+))?");
    private static final Pattern DEL = Pattern.compile("CMD_DELFCAMFILENAME:(.+?)TYPE:.*FORM:.*END");

    @Override
    public String answer(Drone d, String cmd) {
        Matcher m = LIST.matcher(cmd);
        if (m.matches()) {
            List<File> files = files(d.card, m.group(1));
            int page = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
            StringBuilder out = new StringBuilder("CMD_GETCAMFILENAME");
            for (int i = (page - 1) * 10; i >= 0 && i < Math.min(files.size(), page * 10); i++) {
                File f = files.get(i);
                Date t = new Date(f.lastModified());
                String folder = d.card.toURI().relativize(f.getParentFile().toURI()).getPath();
                out.append("NAME:").append(f.getName()).append("TYPE:").append(video(f) ? 2 : 1).append("PATH:/").append(folder)
                        .append("FORM:0SIZE:").append(f.length()).append("DAY:").append(new SimpleDateFormat("yyyy-MM-dd").format(t))
                        .append("TIME:").append(new SimpleDateFormat("HH:mm:ss").format(t)).append("COUNT:").append(files.size()).append("END");
            }
            return out.toString();
        }
        m = DEL.matcher(cmd);
        if (m.matches()) {
            for (File f : files(d.card, "normal")) {
                if (f.getName().equals(m.group(1)) && f.delete()) {
                    thumb(f).delete();
                    return "CMD_DELSUCCESS";
                }
            }
            return "CMD_DELFAULT";
        }
        return null;
    }

    /** A video's thumbnail: the JPEG with the same name and the extension .THM. */
    static File thumb(File video) {
        return new File(video.getParent(), video.getName().replaceAll("\\.\\w+$", ".THM"));
    }

    static boolean video(File f) {
        return f.getName().toLowerCase().endsWith(".mp4");
    }

    private static List<File> files(File card, final String kind) {
        try {
            return Files.walk(card.toPath()).map(p -> p.toFile()).filter(f -> {
                String n = f.getName().toLowerCase();
                return f.isFile() && (n.endsWith(".jpg") && !kind.equals("video") || n.endsWith(".mp4") && !kind.equals("picture"));
            }).sorted(Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }
}
