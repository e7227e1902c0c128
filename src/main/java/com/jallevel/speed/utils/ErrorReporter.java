/*
 * Steps a shared server address through the lines of a bundled asset file, moving one line forward
 * on each refreshIp call. It keeps the last address once the lines run out or reading fails.
 */
package com.jallevel.speed.utils;

import android.util.Log;

import com.jallevel.speed.GzApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ErrorReporter {
    public static String serverIps[]={"203.0.113.1:3276",
            "203.0.113.2:7840",
            "203.0.113.3:9556",
            "203.0.113.4:3484",
            "203.0.113.5:2350",
            "203.0.113.6:5909",
            "203.0.113.7:8436",
            "203.0.113.8:8026",
            "203.0.113.9:6051",
            "203.0.113.10:9813",
            "203.0.113.11:2705",
            "203.0.113.12:7967",
            "203.0.113.13:5787",
            "203.0.113.14:6751",
            "203.0.113.15:6398"};
    /**
     * Number of lines already taken; the next refreshIp returns the line at this zero-based index.
     */
    public  static int ipIndex=0;
    /**
     * Holds the first entry of serverIps until refreshIp replaces it.
     */
    public static String currentIp = "203.0.113.1:3276";

    /**
     * 依次从 testIp.txt 中读取下一个服务器地址
     */
    public static String refreshIp(){
        Log.i("devlog","refresh IP");
        try{

            InputStream instream=GzApplication.getContext().getAssets().open("testIp.txt");

            int index=0;
            DataInputStream dataInputStream=new DataInputStream(instream);
            String line;
            while((line =dataInputStream.readLine())!=null)
            {
                if (ipIndex <= index){
                    ipIndex++;
                    currentIp = line;
                    break;
                }
                index++;
            }
            dataInputStream.close();
            instream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return currentIp;
    }
}
