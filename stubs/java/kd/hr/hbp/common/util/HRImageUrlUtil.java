// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): image URLs.
package kd.hr.hbp.common.util;

/**
 * Turns a stored image path into a full URL under the image server, whose address is the system
 * property "image.server.url" (default "http://localhost:8080/ierp/attachment/").
 */
public class HRImageUrlUtil {

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.matches("(?i)^https?://.*")) {
            return path;
        }
        String base = System.getProperty("image.server.url", "http://localhost:8080/ierp/attachment/");
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
