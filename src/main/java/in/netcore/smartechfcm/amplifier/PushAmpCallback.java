package in.netcore.smartechfcm.amplifier;

/** Receives the push server's answer to the amplifier's poll (null when it was not reached). */
public interface PushAmpCallback {
    /**
     * PushAmpTask calls this on the main thread.
     */
    void onResponse(String response);
}
