/*
 * Holds only a lazily created shared instance, made on the first getInstance call.
 */
package me.torvilix.epos.connect.como;

public class ComoSubmitManager {
    public static ComoSubmitManager instance;
    public static ComoSubmitManager getInstance(){
        if(instance==null){
            instance = new ComoSubmitManager();
        }
        return instance;
    }
}
