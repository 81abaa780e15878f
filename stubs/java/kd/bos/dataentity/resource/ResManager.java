// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): resource texts.
package kd.bos.dataentity.resource;

import java.util.IllegalFormatException;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Resource texts. Only the Chinese source text is kept, so the text given is the text returned.
 */
public class ResManager {

    /** The text, with "{0}"... and "%s"/"%1$s" placeholders filled when args are given. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String out = text;
        for (int i = 0; i < args.length; i++) {
            out = out.replace("{" + i + "}", String.valueOf(args[i]));
        }
        if (!out.contains("%")) {
            return out;
        }
        try {
            return String.format(out, args);
        } catch (IllegalFormatException e) {
            return out;
        }
    }

    public static LocaleString getLocaleString(String text, String resourceId, String project) {
        return new LocaleString(text);
    }
}
