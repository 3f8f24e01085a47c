/*
 * One implementation serves each channel; MethodInvoker passes every incoming call here together
 * with its answer sink.
 */
package unnamed;

/**
 * Answers the method calls that reach one channel.
 */
public interface CallHandler {
    void onMethodCall(ChannelHolder call, CallResult result);
}
