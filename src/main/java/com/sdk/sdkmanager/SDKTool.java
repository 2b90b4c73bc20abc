/*
 * Two helpers. One measures the bytes available on the filesystem that holds a path. The other
 * opens a URL through an ACTION_VIEW intent started from an Activity.
 */
package com.sdk.sdkmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

public class SDKTool {

    
    @SuppressLint("NewApi")
    long readFreeSpace(String path){
        // This initial value is returned unchanged if StatFs or any later step throws, for example
        // when the path does not exist.
        long freespace = 1000000000000L;
        
        try{
            File root = new File(path);
            StatFs stats = new StatFs( root.getPath() );
            
            stats.restat( root.getPath() );
            // Before API 18 only the int getters exist, so the block size is cast to long before
            // multiplying to keep the product from overflowing int.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                freespace = (long) stats.getBlockSize() * stats.getAvailableBlocks();
            }else{
                freespace = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
            }              
        }catch (Exception e) {}
         
        return freespace;
    }
    void OpenURL(String url, Context ctx){
         
        // 外部ブラウザを起動
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        
        // ctx must be an Activity; any other Context throws ClassCastException here.
        Activity c = (Activity) ctx;
        c.startActivity(i);
         
    }

}
