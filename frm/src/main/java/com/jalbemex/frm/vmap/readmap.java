/*
 * JNI bindings to a native map reader, loaded once at class initialization. Every method is static
 * synchronized, and loadMap calls them in a fixed sequence between init and closemap.
 */
package com.jalbemex.frm.vmap;

public class readmap
{
  static
  {
    System.loadLibrary("MapInterfaceSo");
  }

  public static synchronized native int readmap2Int(int type);

  public static synchronized native void init(String path);

  public static synchronized native String readmap2Char();
  
  public static synchronized native void closemap();

  public static synchronized native int readEnve(int num);

  public static synchronized native int getFileVersion(String filename);

  public static synchronized native String soVersion();
  
  public static synchronized native int getMapAngle();
}
