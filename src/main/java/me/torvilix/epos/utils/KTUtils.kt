/*
 * Best-effort logging that writes text to a timestamped file and swallows every exception.
 */
package me.torvilix.epos.utils

import java.io.File

fun logResult(content:String){
    try {
        if(!File("/sdcard/ktlog/").exists()){
            File("/sdcard/ktlog/").mkdir()
        }
        // The file name is the current millisecond, so each call usually gets its own file.
        File("/sdcard/ktlog/"+System.currentTimeMillis()+".log").appendText(content)
    }catch (e:java.lang.Exception){

    }
}
