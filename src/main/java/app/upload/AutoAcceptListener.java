/*
 * Declares a callback that receives a room id and that room's new auto-accept flag.
 */
package app.upload;

    public interface AutoAcceptListener {
        void onAutoAcceptChanged(long roomId, boolean autoAccept);
    }
