package com.prirerex.mako.utils;

public class Config {
   /**
    * Remote endpoints the app's network requests are sent to.
    */
   public static final String BASE_URL = "https://firmware.vendor.example/prod/mako/latestfirmware";


    public  static final String EMAIL_VERIFICATION_URL = "https://api.vendor.example/mako-email-approver/approve-email";
}
