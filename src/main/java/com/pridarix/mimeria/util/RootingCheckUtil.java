package com.pridarix.mimeria.util;

import android.os.Environment;

import java.io.File;

public class RootingCheckUtil {

   private static boolean checkRootingFiles(String[] filePaths) {

      boolean isFind = false;
      for (String path : filePaths) {
         File f = new File(path);
         // Only regular files count. A directory at a listed path is not a match.
         isFind = f.exists() && f.isFile();
         if (isFind) {
            break;
         }
      }
      return isFind;
   }

   /**
    * True when "su" can be started or any listed path is an existing file.
    */
   public static boolean checkRootingDevice() {
      boolean isFind = false;
      try {
         Runtime.getRuntime().exec("su");
         isFind = true;
      } catch (Exception e) {

      }
      
      // The file check runs only when starting "su" failed.
      return isFind ? isFind : checkRootingFiles(RootFilesPath);
   }   
   
   public static final String ROOTING_PATH_1 = "/system/bin/su";
   public static final String ROOTING_PATH_2 = "/system/xbin/su";
   public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
   public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
   public static final String ROOTING_PATH_5 = "/data/data/com.tegrak.lagfix";
   public static final String ROOTING_PATH_6 = "/data/data/eu.chainfire.supersu";
   
   public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";

   /**
    * Each path gets the external storage directory as a prefix, e.g. "/storage/emulated/0" +
    * "/system/bin/su".
    */
   public static String[] RootFilesPath = new String[] {ROOT_PATH + ROOTING_PATH_1, 
                                                        ROOT_PATH + ROOTING_PATH_2, 
                                                        ROOT_PATH + ROOTING_PATH_3, 
                                                        ROOT_PATH + ROOTING_PATH_4, 
                                                        ROOT_PATH + ROOTING_PATH_5, 
                                                        ROOT_PATH + ROOTING_PATH_6};
   
}
