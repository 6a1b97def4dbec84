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
                if (expected.equals(owner.bridge.activity.utteranceId)) { owner.bridge.activity.speaking = false; owner.bridge.drainSpeechQueue(); }
                break;
            default:
                if (expected.equals(owner.bridge.activity.utteranceId)) { owner.bridge.activity.speaking = false; owner.bridge.drainSpeechQueue(); }
        }
    }
}
