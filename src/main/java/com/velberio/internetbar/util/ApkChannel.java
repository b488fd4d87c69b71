/*
 * Reads a channel name from the installed APK by scanning its zip entries for the first one whose
 * name starts with META-INF/channel_, and falls back to "default".
 */
package com.velberio.internetbar.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkChannel {
    public static String getChannel(Context ctx) {
        ApplicationInfo appinfo = ctx.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first matching entry counts; later ones are ignored.
                if (entryName.startsWith("META-INF/channel_")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Everything after the first underscore is the channel: "META-INF/channel_a_b" splits into
        // three parts and substring yields "a_b". With no match or an IO error, ret is empty,
        // split gives one part, and "default" is returned; a bare "META-INF/channel_" also gives
        // one part because split drops trailing empty strings.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            ret = ret.substring(split[0].length() + 1);

            return ret;
        } else {
            return "default";
        }
    }
}
