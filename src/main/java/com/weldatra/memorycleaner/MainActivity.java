/*
 * Shows RAM, system-partition and external-storage usage as rotating gauge handles and text, and
 * frees RAM by asking the system to kill background processes of every installed app. onCreate
 * measures storage on a worker thread, and each onResume measures RAM the same way;
 * UpdateAllReadings then fills the text and, 1.5 s later, rotates the three handles and counts the
 * RAM percentage up. The boost button disables itself, drops the RAM gauge to zero, shows the
 * processing bar and runs CleaningProcess. That task kills processes and re-measures RAM, then
 * UpdateRamReading redraws the gauge and re-enables the button. All readings sit in shared long
 * fields, in megabytes, written on worker threads and read on the main thread.
 */
package com.weldatra.memorycleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class MainActivity extends Activity {

    /**
     * Sizes are whole megabytes and the *Percent fields are integer percentages from 0 to 100,
     * filled by CalculateRAM and CalculatePhoneMemory.
     */
    long usedRAM, freeRam, totalRam, usedRAMPercent, previousFreeRam, totalInt, freeInt, usedIntPercent, freeExt, totalExt, usedExtPercent;
    ImageView ivRamHandle,ivSystemHandle,ivPhoneHandle;
    TextView tvRamPercent,tvPhoneValue,tvSystemValue, tvPackageName;
    ProgressBar pbProcessing, pbBG;
    private Button mButton;
    private Button mButtonKill;
    private AdView mAdView;
    private TextView mTextView;
    String strPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ivRamHandle =(ImageView) findViewById(R.id.ivRamhandle);
        tvRamPercent =(TextView) findViewById(R.id.tvRamPercent);

        ivSystemHandle =(ImageView) findViewById(R.id.ivSystemHandle);
        tvSystemValue =(TextView) findViewById(R.id.tvSystemValue);

        ivPhoneHandle =(ImageView) findViewById(R.id.ivPhoneHandle);
        tvPhoneValue =(TextView) findViewById(R.id.tvPhoneValue);

        pbProcessing = (ProgressBar)findViewById(R.id.progressBarProcessing);
        pbBG= (ProgressBar)findViewById(R.id.progressBarBackground);

        mButtonKill = (Button)findViewById(R.id.btnRAM);

        mButtonKill.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button stays disabled until CleaningProcess.onPostExecute, so a second tap
            // cannot start overlapping cleaning runs.
            mButtonKill.setEnabled(false);
            BoostPhone();
        }
        });


        new asyncCalculatePhoneMemory().execute();

        // Banner Ad
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



    }

    @Override
    protected void onResume()
    {
        super.onResume();
        new asyncCalculateRam().execute();
    }

    public void BoostPhone()
    {

        previousFreeRam = freeRam; //saving previous ram size

        // The gauge and the percentage count down to zero first, so the drop is visible before the
        // new reading animates back up in UpdateRamReading.
        rotateHandle(ivRamHandle,0);
        animateTextViewValue ((int) usedRAMPercent, 0, tvRamPercent);




        // Fades the processing bar in and the background bar out over 100 ms; UpdateRamReading
        // reverses this with alpha 0 and 0.25.
        pbBG.animate().setDuration(100);
        pbProcessing.animate().setDuration(100);
        pbProcessing.animate().alpha(1);
        pbBG.animate().alpha(0);



        new CleaningProcess().execute();

    }

    public void CalculateRAM() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // If the service is unavailable, mi keeps its default zero fields.
        if(activityManager!=null)
            activityManager.getMemoryInfo(mi);

        //we will get memory in mb
        freeRam= mi.availMem/0x100000L;
        totalRam= mi.totalMem/0x100000L;
        usedRAM = totalRam - freeRam;
        // The result is a truncated integer, e.g. 2900 MB used of 3800 gives 290000/3800 = 76.
        usedRAMPercent = usedRAM*100/totalRam;
    }

    public void CalculatePhoneMemory()
    {
        // The root directory's partition feeds the SYSTEM MEMORY text and the external storage
        // directory feeds PHONE MEMORY in UpdateAllReadings.
        freeInt = getAvailableInternalMemory()/(1024*1024);
        totalInt = getTotalInternalMemory()/(1024*1024);
        usedIntPercent = (totalInt-freeInt)*100/totalInt;

        freeExt = getAvailableExternalMemory()/(1024*1024);
        totalExt = getTotalExternalMemory()/(1024*1024);
        usedExtPercent = (totalExt-freeExt)*100/totalExt;

    }

    /**
     * Bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give 4,096,000.
     */
    public static long getAvailableInternalMemory() {

        StatFs stats = new StatFs(Environment.getRootDirectory().getPath());
        long blockSize = stats.getBlockSize();
        long availableBlocks = stats.getAvailableBlocks();
        return availableBlocks * blockSize;

    }

    public static long getTotalInternalMemory() {

        StatFs stats = new StatFs(Environment.getRootDirectory().getPath());
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getBlockCount();
        return totalBlocks * blockSize;

    }

    public static long getAvailableExternalMemory() {

        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stats.getBlockSize();
        long availableBlocks = stats.getAvailableBlocks();
        return availableBlocks * blockSize;

    }

    public static long getTotalExternalMemory() {

        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getBlockCount();
        return totalBlocks * blockSize;

    }



    /**
     * Maps 0–100 percent onto 0–180 degrees with integer math, e.g. 76 gives 13680/100 = 136
     * degrees, animated over one second.
     */
    public void rotateHandle(ImageView ivHandle, int percent)
    {
        ivHandle.animate().setDuration(1000);
        ivHandle.animate().rotation(180*percent/100).start();
    }




    public void UpdateAllReadings()
    {
        TextView txtRam=  (TextView) findViewById(R.id.tvRamValue);
        TextView txtPhoneMemory =  (TextView) findViewById(R.id.tvPhoneValue);
        TextView txtSystemMemory =  (TextView) findViewById(R.id.tvSystemValue);
        String tempTxtRam, tempTxtPhoneMem, tempTxtSysMem;
        // formatNumber expects megabytes, which is why every field above is already in MB.
        String freeRamGB = formatNumber(freeRam);
        String totalRamGB = formatNumber(totalRam);
        String freeExtGB = formatNumber(freeExt);
        String totalExtGB = formatNumber(totalExt);
        String freeIntGB = formatNumber(freeInt);
        String totalIntGB = formatNumber(totalInt);

        tempTxtRam = "Free : " + freeRamGB + "\n"+ "Total: " + totalRamGB;
        txtRam.setText(tempTxtRam);

        tempTxtPhoneMem = "PHONE MEMORY" + "\n" + "Free : " + freeExtGB + "\n"+ "Total: " + totalExtGB;
        txtPhoneMemory.setText(tempTxtPhoneMem);

        tempTxtSysMem = "SYSTEM MEMORY" + "\n" + "Free : " + freeIntGB + "\n"+ "Total: " + totalIntGB;
        txtSystemMemory.setText(tempTxtSysMem);

        // The Handler is created on the main thread, because onPostExecute runs there, so the
        // delayed runnable can touch views; the 1.5 s wait lets the text settle before the gauges
        // move.
        final Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                rotateHandle(ivRamHandle,(int) usedRAMPercent);
                rotateHandle(ivSystemHandle,(int) usedIntPercent);
                rotateHandle(ivPhoneHandle,(int) usedExtPercent);
                animateTextViewValue (0, (int) usedRAMPercent, tvRamPercent);
            }
        };

        handler.postDelayed(r, 1500);

    }

    public void UpdateRamReading()
    {
        TextView txtRam=  (TextView) findViewById(R.id.tvRamValue);
        String tempTxtRam;
        String freeRamGB = formatNumber(freeRam);
        String totalRamGB = formatNumber(totalRam);

        tempTxtRam = "Free : " + freeRamGB + "\n"+ "Total: " + totalRamGB;
        txtRam.setText(tempTxtRam);

        final Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                rotateHandle(ivRamHandle,(int) usedRAMPercent);
                animateTextViewValue (0, (int) usedRAMPercent, tvRamPercent);
                pbProcessing.animate().alpha(0);
                pbBG.animate().alpha(0.25f);

            }
        };

        handler.postDelayed(r, 1500);
        // The toast shows at once, while the gauge animation waits for the delayed runnable.
        Toast.makeText(this, "Done!", Toast.LENGTH_LONG).show();

    }




    /**
     * Values under 1024 MB stay in MB; larger ones become GB with two decimals, e.g. 3072 gives
     * "3.00 GB". String.format uses the default locale, so the decimal separator may be a comma.
     */
    static String formatNumber(long mem)
    {
        String mem2="";
       if (mem < 1024)
            mem2 = String.valueOf(mem) + " MB";
       else if (mem >= 1024)
        mem2 =  String.format("%.2f",((double)mem/1024)) + " GB";
        return mem2;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the
     * measurement stays off the UI thread and the view updates stay on it.
     */
    private class asyncCalculateRam extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params) {
            CalculateRAM();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            UpdateAllReadings();
        }
    }

    /**
     * With no onPostExecute, the storage values are shown only when the next UpdateAllReadings
     * runs.
     */
    private class asyncCalculatePhoneMemory extends AsyncTask
    {

        @Override
        protected Object doInBackground(Object[] params) {
            CalculatePhoneMemory();
            return null;
        }
    }

    private class CleaningProcess extends AsyncTask
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            List<ApplicationInfo> packages;
            PackageManager pm;

            pm = getPackageManager();

            // Every installed app is targeted, not only running ones; killBackgroundProcesses
            // needs the KILL_BACKGROUND_PROCESSES permission.
            packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ApplicationInfo packageInfo : packages) {

                strPackageName = packageInfo.packageName;

                mActivityManager.killBackgroundProcesses(packageInfo.packageName);
            }
            // RAM is re-measured here on the worker thread, so onPostExecute displays the values
            // from after the cleaning.
            CalculateRAM();

            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            UpdateRamReading();
            mButtonKill.setEnabled(true);
        }
    }

    /**
     * Posts one delayed runnable per integer between the two values, and each shows its number
     * when it fires. With a 0.5 factor, DecelerateInterpolator returns its input unchanged, so the
     * delay is round(count/difference*10)*count ms. From 0 to 76, count 38 waits 5*38 = 190 ms and
     * count 76 waits 760 ms.
     */
    public void animateTextViewValue (int valueLower, int valueHigher, final TextView textView) {
        Interpolator interpolator = new DecelerateInterpolator(0.5f);
        int start = Math.min(valueLower, valueHigher);  // start from smallest value
        int end = Math.max(valueLower, valueHigher);    // end with the largest value
        int difference = Math.abs(valueHigher - valueLower);
        Handler handler = new Handler();

        for (int count = start ; count <= end; count++) {

            // get an interpolation percentage
            float interpolation = interpolator.getInterpolation((float)count / (float)difference);

            // apply that to a delay for the handler
            int delay = Math.round(interpolation * 10) * count  ;

            // finally, if it is counting down, we need to adjust the number we display
            final int finalCount = valueLower > valueHigher ? valueLower - count : count;

            // display the value in a postDelayed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textView.setText(String.valueOf(finalCount) +"%");
                }
            }, delay);

        }
    }

}
