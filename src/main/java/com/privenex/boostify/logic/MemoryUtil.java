/*
 * Reports device memory figures from ActivityManager, falling back to the first line of
 * /proc/meminfo when the reported total is not plausible, and formats byte counts for display.
 * getMemoryInfo refills one shared static MemoryInfo on each call, so each caller receives the
 * same object. showInfo starts a self-rescheduling loop that logs runtime and system memory every
 * two seconds through the static Handler.
 */
package com.privenex.boostify.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.text.format.Formatter;

import com.privenex.boostify.App;
import com.privenex.taflib.helpers.LogHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;

public class MemoryUtil {
    public static String TAG = MemoryUtil.class.getSimpleName();

    /**
     * Created at class load with the no-argument constructor, which needs a Looper on the loading
     * thread, so the class must first be used on such a thread.
     */
    static Handler handler = new Handler();

    /**
     * Single result object returned by getMemoryInfo; each call overwrites its fields in place.
     */
    static MemoryInfo info = new MemoryInfo();
    static ActivityManager actManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    static ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    static Runtime runtime = Runtime.getRuntime();

    /**
     * -1 means not yet read; a failed read caches 0, so the file is never tried again.
     */
    static long procTotalMemory = -1;
    public static class MemoryInfo{
        public long totalMem = 0;
        public long availableMem = 0;
        public long usedMem = 0;


        /**
         * Integer percent truncated toward zero, or 0 when the total is unknown; for example 3 GB
         * used of 4 GB gives 75.
         */
        public int getUsedMemoryPercent(){
            if(totalMem == 0)
                return 0;

            return (int) (((float)usedMem/totalMem )*100);
        }


    }
    /**
     * The unit index is the floor of log base 1024 of size. For example, 1536 gives index 1 and
     * 1.5, which the ### pattern rounds half-even to "2 kB". From GB up, three decimals are kept,
     * so 1.5 GB prints as "1.5 GB". Sizes of zero or less give "0".
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        String format = "###";
        if(digitGroups > 2){
            format = "#.###";
        }
        return new DecimalFormat(format).format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    public static void showInfo(){

        showInfoTask();
    }
    /**
     * Logs a snapshot and reposts itself every 2000 ms, so a single showInfo call keeps logging
     * indefinitely.
     */
    static void showInfoTask(){
        ActivityManager actManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();


        actManager.getMemoryInfo(memInfo);

        Runtime runtime = Runtime.getRuntime();

        Context context = App.getContext();
        LogHelper.log("showInfoTask", "totalMemory : "+ Formatter.formatFileSize(context, runtime.totalMemory()));
        LogHelper.log("showInfoTask", "freeMemory : "+ Formatter.formatFileSize(context, runtime.freeMemory()));
        LogHelper.log("showInfoTask", "availMem : "+ Formatter.formatFileSize(context, memInfo.availMem));

        LogHelper.log("showInfoTask", "availMem + freeMemory : "+ Formatter.formatFileSize(context, memInfo.availMem + runtime.freeMemory()));

        LogHelper.log("showInfoTask", "availMem + totalMemory: "+ Formatter.formatFileSize(context, memInfo.availMem + runtime.totalMemory()));

        LogHelper.log("showInfoTask", "used mem : "+ Formatter.formatFileSize(context,
                memInfo.totalMem - memInfo.availMem));

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInfoTask();
            }
        }, 2000);


    }

    public static MemoryInfo getMemoryInfo(){

        actManager.getMemoryInfo(memInfo);

        // Fall back to /proc/meminfo when the reported total is not plausible
        if(memInfo.availMem >= memInfo.totalMem){
            info.totalMem =  getProcTotalMemory();
        } else {
            info.totalMem = memInfo.totalMem ;
        }
        // usedMem uses whichever total was chosen above, so with the /proc fallback it is that
        // total minus availMem.
        info.availableMem = memInfo.availMem + 0l;
        info.usedMem = (info.totalMem - memInfo.availMem - 0l );
        return info;
    }



    /**
     * Reads only the first line, MemTotal in kB, and converts it to bytes. For example, "MemTotal:
     * 3900000 kB" splits into MemTotal:, 3900000 and kB, giving 3,993,600,000 bytes.
     */
    public static long getProcTotalMemory(){
        if(procTotalMemory != -1)
            return procTotalMemory;



        long totalSize = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String memTotalLine = bufferedReader.readLine();
            String[] fields = memTotalLine.split("\\s+");

            totalSize = Long.valueOf(fields[1]).longValue() * 1024;
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e){
            LogHelper.logx(e);
        }

        procTotalMemory = totalSize;
        return totalSize;
    }
}
