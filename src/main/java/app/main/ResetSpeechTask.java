/*
 * Runnable tied to a TtsProgressListener that resumes the speech queue only if the activity's
 * utteranceId still equals the expected id. A flush sets utteranceId to an empty string, so a callback
 * from before it does nothing. On a match, the task clears speaking and calls
 * drainSpeechQueue; both kinds behave the same.
 */
package app.main;

public final class ResetSpeechTask implements Runnable {
    public final int kind;
    public final TtsProgressListener owner;
    public final String expected;

    public ResetSpeechTask(TtsProgressListener owner, String expected, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.expected = expected;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                JsBridge b0 = owner.bridge;
                if (expected.equals(b0.activity.utteranceId)) { b0.activity.speaking = false; b0.drainSpeechQueue(); }
                break;
            default:
                JsBridge b1 = owner.bridge;
                if (expected.equals(b1.activity.utteranceId)) { b1.activity.speaking = false; b1.drainSpeechQueue(); }
        }
    }
}
