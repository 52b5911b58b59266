package com.pridarix.mimeria.util;

import java.io.File;

public class RootingCheckUtil {

   private static boolean checkRootingFiles(String[] filePaths) {

      boolean isFind = false;
      for (String path : filePaths) {
         File f = new File(path);
         // A file or a directory at a listed path is a match.
         isFind = f.exists();
         if (isFind) {
            break;
         }
      }
      return isFind;
   }

   /**
    * True when "su" can be started or any listed path exists.
    */
   public static boolean checkRootingDevice() {
      boolean isFind = false;
      try {
         Runtime.getRuntime().exec("su").destroy();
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
   
   public static final String ROOT_PATH = "";

   /**
    * Each path gets ROOT_PATH, the file system's root, as a prefix, e.g. "" + "/system/bin/su".
    */
   public static String[] RootFilesPath = new String[] {ROOT_PATH + ROOTING_PATH_1, 
                                                        ROOT_PATH + ROOTING_PATH_2, 
                                                        ROOT_PATH + ROOTING_PATH_3, 
                                                        ROOT_PATH + ROOTING_PATH_4, 
                                                        ROOT_PATH + ROOTING_PATH_5, 
                                                        ROOT_PATH + ROOTING_PATH_6};
   
}
