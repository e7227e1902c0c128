/*
 * Measures round-trip latency by running the system ping binary and parsing the average from its
 * summary line. normalizeHost vets the host, and a command is built with a two-second deadline.
 * execCommand captures the output, and pingLatency extracts the avg field; failures give -1.
 */
package com.jallevel.speed.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingUtil {

    public static int ping(String host){
            // Sends one packet of 100 data bytes.
            return pingLatency(host, 1, 100);
    }

    /**
     * 执行ping命令，获取网络的延迟时间
     *
     * @param host
     * @return
     */
    public static int pingLatency(String host, int count, int size) {
        host = normalizeHost(host);
        if (null == host) {
            return -1;
        }
        String ping = null;
        String cmd = buildPingCommand(count, size, host);
        String timeRegx = "min/avg/max/mdev";
        ping = execCommand(cmd);
        if (!TextUtils.isEmpty(ping)) {
            try {
                // The +3 skips " = ": for "rtt min/avg/max/mdev = 10.1/12.6/15.0/1.2 ms", the rest
                // splits on '/' so sub[1] is 12.6, which rounds to 13.
                int pos = ping.indexOf(timeRegx) + (timeRegx.length() + 3);
                ping = ping.substring(pos);
                String sub[] = ping.split("/");
                if (sub.length >= 2) {
                    float avgPing = Float.valueOf(sub[1]);
                    return Math.round(avgPing);
                }
            }catch(Exception e){
                e.printStackTrace();
            }


        }
        return -1;
    }

    /* ping命令
     * @param count
     * @param timeout
     * @param packageSize
     * @param dest
     * @return
     */
    private static String buildPingCommand(int count, int timeout, int packageSize,
                                           String dest) {
        // -c sets the packet count, -w a deadline in seconds for the whole run, and -s the payload
        // size in bytes.
        return "/system/bin/ping -c " + count + " -w " + timeout + "  -s "
                + packageSize + " " + dest;
    }

    private static String buildPingCommand(int count, int packageSize,
                                           String dest) {
        return buildPingCommand(count, 2, packageSize, dest);
    }


    public static String execCommand(String command) {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStream in = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            in.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (process != null) {
                try {
                    // exitValue throws IllegalThreadStateException while the process still runs,
                    // and that triggers destroy.
                    process.exitValue();
                } catch (IllegalThreadStateException e) {
                    process.destroy();
                }
                process = null;
            }
        }
    }

    /**
     * 主机名预处理，去除首尾空白；含空白字符或以 '-' 开头的主机名返回 null
     *
     * @param host
     * @return
     */
    private static String normalizeHost(String host) {
        if (host == null) {
            return null;
        }
        host = host.trim();
        // Runtime.exec(String) splits on whitespace, so inner whitespace would add arguments and a
        // leading '-' would be read as a ping option; both are refused after trimming.
        if (host.isEmpty() || host.startsWith("-")) {
            return null;
        }
        for (int i = 0; i < host.length(); i++) {
            if (Character.isWhitespace(host.charAt(i))) {
                return null;
            }
        }
        return host;
    }

}
