/*
 * Reloads the delay configuration through RingtoneUtils under a class-wide lock, so concurrent
 * load() calls run one at a time; any exception is dropped.
 */
package com.welmevan.animal.collections.analytics2;

import com.welmevan.animal.collections.network.RingtoneUtils;

public class ConfigLoader {
    public static void load(){
        try{
            synchronized (ConfigLoader.class){
                RingtoneUtils.reloadDelayConfig();
            }
        }catch (Exception e){
        }

    }
}
