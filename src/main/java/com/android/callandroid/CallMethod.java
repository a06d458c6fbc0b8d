/*
 * Static helpers that a Unity-hosted Android activity calls into. init stores the activity and its
 * AssetManager, registers a battery receiver that keeps a cached charge fraction, and loads
 * channel.ini from assets into a static string. The asset, telephony, restart and expansion-file
 * helpers read that stored state, so init must run before them or they hit null fields. The copy
 * helpers stream bytes from assets or from the main APK expansion zip to a given path; the _S
 * variants return a boolean instead of throwing or only logging.
 */
package com.android.callandroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class CallMethod {
    /**
     * Written by the battery receiver on each battery broadcast and read by MonitorBatteryState;
     * it stays 0 until the first broadcast arrives.
     */
    private static float batteryFraction = 0;
    private static Activity unityActivity;
    private static AssetManager assetManager;

    public static void init (Context context) {
        // The cast throws ClassCastException unless the caller passes an Activity.
        unityActivity = (Activity) context;
        assetManager = unityActivity.getAssets();

        BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
        
           @Override
           public void onReceive(Context context, Intent intent){
        	   int level = intent.getIntExtra("level", 0);    
        	   int scale = intent.getIntExtra("scale", 0);    
			   try{
			   		// Float division, so level 45 with scale 100 gives 0.45; a scale of 0 yields
			   		// Infinity or NaN rather than an exception.
			   		batteryFraction = (float)level / (float)scale;
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
           }
        };
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right after
        // registration instead of only at the next change.
        context.registerReceiver(batteryReceiver, batteryFilter);
		try {
			// Any failure to open or read channel.ini is swallowed here, leaving iniConfig as an
			// empty string.
			IniReader("channel.ini", context);
		}
		catch (Exception e)
		{
		}
    }
	
	/**
	 * Holds the full text of the last successfully read ini file, with each line ending in a
	 * newline.
	 */
	public static String iniConfig = ""; 
	public static void IniReader(String path, Context context) throws IOException 
	{ 
		InputStream is = context.getAssets().open(path); 
		// Bytes are decoded as GBK, so non-ASCII text only reads correctly if the asset uses that
		// encoding.
		InputStreamReader isreader = new InputStreamReader(is, "GBK");    
		StringBuffer sb =new StringBuffer();  
		try{ 
			if(isreader != null){ 
				BufferedReader bufRead = new BufferedReader(isreader);  
				String read = null; 
				// readLine drops line terminators, so the content "a\r\nb" is stored as "a\nb\n".
				while((read = bufRead.readLine()) != null){ 
					sb.append(read + "\n"); 
				} 
				bufRead.close();  
				iniConfig = sb.toString(); 
			} 
			isreader.close();
		}catch(Exception e){ 
			e.printStackTrace();
			// Read errors are rethrown as FileNotFoundException, while a failure to open the asset
			// on the first line propagates as the original IOException.
			throw new FileNotFoundException("文件不存在或者文件读取失败");
		} 	
	}
	
	public static String GetiniConfig(){
		return iniConfig;
	}
	
	//读取streamAsset文件为字节数组
    public static byte[] readFromStreamAsset(String fileName) {
		// Loads the whole asset into memory. It returns null only when the asset cannot be opened;
		// a read error midway returns the bytes gathered so far.
		InputStream is = null;
        try {
            is = assetManager.open(fileName);
        } catch (IOException e) {
            Log.v("unity", e.getMessage());
            return null;
        }
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        try {
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            is.close();
        } catch (IOException e) {
        }
        return out.toByteArray();
    }

    //输出字节文件到本地存储卡下
    public static void CopyFromSteamAsset(String readFileName, String outPathString) {
		// Overwrites outPathString with the asset's bytes. It logs and returns without writing
		// when either side cannot be opened, and a read error leaves a partial file.
		InputStream is = null;
        try {
            is = assetManager.open(readFileName);
        } catch (IOException e) {
            Log.v("unity", e.getMessage());
        }
        if (is != null) {
            File file = new File(outPathString);     
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
            } catch (IOException e) {
                Log.v("unity", e.getMessage());
                return;
            }
            byte []buffer =new byte[1024];
            int len = 0;
            try {
                // With a non-empty buffer, read never returns 0, so this condition ends the loop
                // only at -1, the same as a != -1 test.
                while ((len=is.read(buffer))>= 0) {
                    os.write(buffer,0,len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
    public static float MonitorBatteryState(){
	   return batteryFraction;
    }
      
    public static String GetSystemVersion(){      
       return android.os.Build.VERSION.RELEASE;
    }

    public static String GetSystemModel(){      
       return android.os.Build.MODEL;
    }
      
    public static String GetDeviceBrand(){
       return android.os.Build.BRAND;
    }
      
    public static int GetOperatorType(){
		// Stays 1 when the operator string matches none of the three lists below, including an
		// empty string.
		int OpeType = 1;
		TelephonyManager telephonyManager = (TelephonyManager)unityActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getNetworkOperator();
		if ("46000".equals(operator)
		|| "46002".equals(operator)
		|| "46004".equals(operator)
		|| "46007".equals(operator))
		{			
			OpeType = 2;
		} 
		else if ("46003".equals(operator)
		|| "46005".equals(operator)
		|| "46011".equals(operator))
		{			
			OpeType = 4;
		} 
		else if ("46001".equals(operator)
		|| "46006".equals(operator)
		|| "46009".equals(operator))
		{			
			OpeType = 3;
		}
      return OpeType;
    }
      
    public static String GetIMEI(){
		String TelIMEI = "";
		try{
			TelephonyManager TelephonyMgr = (TelephonyManager)unityActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing phone-state permission, is caught below, so callers
			// always get a string.
			TelIMEI = TelephonyMgr.getDeviceId();
			if(TelIMEI == null){
				TelIMEI = "";
			}
		} catch (Exception e){
			e.printStackTrace();
			TelIMEI = "";
		}
		return TelIMEI;
    }

    public static String GetCpuName(){ 
		String fileName = "/proc/cpuinfo";
		String cpuName = "";
		try { 
			FileReader fileRead = new FileReader(fileName); 
			BufferedReader bufRead = new BufferedReader(fileRead); 
			String read = null; 
			while((read = bufRead.readLine()) != null){ 
				// Takes the text after the first colon on the first line containing "Hardware";
				// "Hardware : XYZ" gives "XYZ". If no such line exists or the file cannot be read,
				// the result is "".
				if(read.contains("Hardware")){
					cpuName = read.split(":")[1];
					cpuName = cpuName.trim();
					break;
				}                  
			} 
			bufRead.close();        
		} catch (IOException e) { 
			
		}  
		return cpuName;
	}
    
    public static String GetMainObbFilePath() throws PackageManager.NameNotFoundException
	{
    	String pName = unityActivity.getPackageName();
    	// The path depends on versionCode: package a.b at version 12 gives <external
    	// storage>/Android/obb/a.b/main.12.a.b.obb.
    	int vcode = unityActivity.getApplicationContext().getPackageManager().getPackageInfo(pName, 0).versionCode;
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + pName + 
		File.separator + "main." + vcode + "." + pName + ".obb";
	}
    
    public static void DoRestart(int delayed) {
    	Log.d("Unity", "========restart==== ");
    	String pName = unityActivity.getPackageName();
    	Intent mainIntent = unityActivity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(pName);
    	PendingIntent restartIntent = PendingIntent.getActivity(unityActivity, 0, mainIntent, 0);
        AlarmManager mgr = (AlarmManager) unityActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // RTC fires at wall-clock now plus delayed milliseconds, so 2000 relaunches about two
        // seconds later. The alarm must be set before killProcess, because nothing after that call
        // runs.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayed, restartIntent);
    	unityActivity.finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void CopyFileFromZip(String readFileName, String outPathString) throws Exception {
    	String pName = unityActivity.getPackageName();
    	int vcode = unityActivity.getApplicationContext().getPackageManager().getPackageInfo(pName, 0).versionCode;
    	// Uses the current versionCode as the main version and 0 as the patch version, so only a
    	// main expansion file matching this build is opened.
    	ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(unityActivity, vcode, 0);
		InputStream is = expansionFile.getInputStream(readFileName);
		File file = new File(outPathString);     
		FileOutputStream os =new FileOutputStream(file);
		// A 1 MiB buffer, compared with 1 KiB for the asset copies. Any exception propagates to
		// the caller.
		byte []buffer =new byte[1024*1024];
        int len = 0;
        while ((len=is.read(buffer))!=-1) {
        	os.write(buffer,0,len);
        }
        os.close();
        is.close();
    }
    
    /**
     * Same copy as CopyFromSteamAsset, but any IOException from open, read or write returns false
     * after logging, and true means the whole stream was written.
     */
    public static boolean CopyFromSteamAsset_S(String readFileName, String outPathString) {
		try {
			InputStream is = assetManager.open(readFileName);
			if (is != null) {
				File file = new File(outPathString);     
				OutputStream os = new FileOutputStream(file);
				byte []buffer =new byte[1024];
				int len = 0;
				while ((len=is.read(buffer))>= 0) {
					os.write(buffer,0,len);
				}			
				os.close();
				is.close();
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			Log.v("unity", e.getMessage());
			return false;
		}
	}
	
	/**
	 * Catches every Exception, including a failed package lookup or a missing zip entry, and turns
	 * it into false. A file may already be partly written when that happens.
	 */
	public static boolean CopyFileFromZip_S(String readFileName, String outPathString) {
		try {
			String pName = unityActivity.getPackageName();
			int vcode = unityActivity.getApplicationContext().getPackageManager().getPackageInfo(pName, 0).versionCode;
			ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(unityActivity, vcode, 0);
			InputStream is =  expansionFile.getInputStream(readFileName);
			File file = new File(outPathString);     
			FileOutputStream os =new FileOutputStream(file);
			byte []buffer =new byte[1024*1024];
			int len = 0;
			while ((len=is.read(buffer))!=-1) {
				os.write(buffer,0,len);
			}
			os.close();
			is.close();
			return true;
		} catch (Exception e) {
			Log.v("unity", e.getMessage());
			return false;
		}
	}
}
