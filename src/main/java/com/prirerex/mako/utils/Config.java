package com.prirerex.mako.utils;

public class Config {
   /**
    * Remote endpoints the app's network requests are sent to. The system properties mako.base_url
    * and mako.email_verification_url, when set, point them elsewhere.
    */
   public static final String BASE_URL = System.getProperty("mako.base_url", "https://firmware.vendor.example/prod/mako/latestfirmware");


    public  static final String EMAIL_VERIFICATION_URL = System.getProperty("mako.email_verification_url", "https://api.vendor.example/mako-email-approver/approve-email");
}
