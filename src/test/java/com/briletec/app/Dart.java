/*
 * Plays the Dart side in tests. call delivers synchronously, so an answer given at once is in
 * place when call returns; an answer given later, such as after an activity result, lands in the
 * same object. answers lets a test check that a call got exactly one answer.
 */
package com.briletec.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CallResult;
import unnamed.ChannelHolder;

/**
 * Plays the Dart side: call sends a method call into one of the app's channels and keeps its
 * answer; listen keeps the calls that the app sends to the Dart side of a channel.
 */
final class Dart implements CallResult {

    Object value;
    String error;
    String message;
    boolean notImplemented;
    int answers;

    static Dart call(MainActivity activity, String channel, String method, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<>();
        // Arguments must alternate a String key and a value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that isn't a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Dart reply = new Dart();
        activity.channels.get(channel).receive(method, arguments, reply);
        return reply;
    }

    static List<ChannelHolder> listen(MainActivity activity, String channel) {
        List<ChannelHolder> calls = new ArrayList<>();
        // Replaces any earlier listener and never answers, so the app's callback is never called.
        activity.channels.get(channel).dartSide = (call, result) -> calls.add(call);
        return calls;
    }

    @Override
    public void success(Object value) {
        this.value = value;
        answers++;
    }

    @Override
    public void error(String code, String message, Object details) {
        this.error = code;
        this.message = message;
        answers++;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answers++;
    }
}
