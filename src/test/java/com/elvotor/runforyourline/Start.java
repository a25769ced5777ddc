package com.elvotor.runforyourline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Starts the game the way its host does (README): mvn test -Dtest=Start -Dstart.args="...".
 * Arguments: "N:x,y" taps at frame N, "N:back" presses back at frame N, a plain "N" writes the
 * screen at frame N. The screen is also written at the last frame. With no arguments it shows the
 * intro (frame 100) and then the main menu (frame 300).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        String args = System.getProperty("start.args", "");
        if (args.startsWith("${") || args.trim().isEmpty()) {
            args = "100 300";
        }
        TreeMap<Integer, String> inputs = new TreeMap<>();
        TreeSet<Integer> shots = new TreeSet<>();
        for (String arg : args.trim().split("\\s+")) {
            String[] parts = arg.split(":", 2);
            int at = Integer.parseInt(parts[0]);
            if (parts.length == 1) {
                shots.add(at);
            } else {
                inputs.put(at, parts[1]);
            }
        }
        int last = Math.max(shots.isEmpty() ? 0 : shots.last(), inputs.isEmpty() ? 0 : inputs.lastKey() + 60);
        shots.add(last);

        GameHost host = new GameHost();
        File dir = new File("target/screens");
        while (host.frame < last) {
            String input = inputs.get(host.frame);
            if ("back".equals(input)) {
                host.back();
            } else if (input != null) {
                String[] xy = input.split(",");
                host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else {
                host.frame();
            }
            if (shots.contains(host.frame)) {
                File file = new File(dir, String.format("frame-%04d.png", host.frame));
                host.save(file);
                System.out.println("wrote " + file);
            }
        }
    }
}
