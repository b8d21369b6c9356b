/*
 * Splits a Unity stack trace into lines and turns each line that fits FRAME into a map of class,
 * method, line and, when given, file. Other lines are skipped, and null input gives an empty list.
 */
package com.common.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 每行如 "Namespace.Class:Method(args) (at Assets/File.cs:42)"
public class UnityStackTrace {
    private static final Pattern FRAME = Pattern.compile(
            "^\\s*(.+?)[.:]([^.:\\s(]+)\\s*\\(.*?\\)(?:\\s*\\(at (.+):(\\d+)\\))?\\s*$");

    public static List<Map<String, String>> parseStackTraceString(String stackTraces) {
        List<Map<String, String>> frames = new ArrayList<>();
        if (stackTraces == null) {
            return frames;
        }
        for (String line : stackTraces.split("\\r?\\n")) {
            Matcher m = FRAME.matcher(line);
            if (!m.matches()) {
                continue;
            }
            Map<String, String> frame = new HashMap<>();
            frame.put("class", m.group(1));
            frame.put("method", m.group(2));
            if (m.group(3) != null) {
                frame.put("file", m.group(3));
            }
            frame.put("line", m.group(4) != null ? m.group(4) : "-1");
            frames.add(frame);
        }
        return frames;
    }
}
