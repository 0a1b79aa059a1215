package com.pribelix.android.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
* Generic class for logcat files
*
*/
public class OLLogFile {
    private static final String COMMAND = "logcat -d -v time";

    static String CLEAR_LOGCAT_COMMAND="logcat -c";

    /*
    * Fetch the logcat log back to destination
    * param destination Output stream to fill with logcat
    * throws IOException
    */
    public static void fetch(OutputStream destination, boolean close)
            throws IOException {

        byte[] buffer = new byte[2048];
        Process process = null;
        InputStream inputStream = null;
        boolean fetched = false;
        try{

            process = Runtime.getRuntime().exec(COMMAND);
            inputStream = process.getInputStream();

            int bytesRead = inputStream.read(buffer);
            while (-1 != bytesRead) {
                destination.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
            }
            fetched = true;

        } finally {

            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            if (null != process) {
                process.destroy();
            }

            if (null != destination) {
                try {
                    destination.flush();
                    if (close) {
                        destination.close();
                    }

                } catch (IOException e) {
                    // do nothing
                }
            }

            //after fetching logcat entries, clear them (not after a failed fetch)
            if (fetched) {
                try {
                    process = Runtime.getRuntime().exec(CLEAR_LOGCAT_COMMAND);
                    process.waitFor();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /*
    * Fetch the logcat log into a file
    * param file Log file name
    * throws IOException
    */
    public static void fetch(File file)
            throws IOException {

            FileOutputStream fos=new FileOutputStream(file,true);
            fetch(fos, true);

    }
}
