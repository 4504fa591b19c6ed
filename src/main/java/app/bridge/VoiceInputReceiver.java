/*
 * Runs speech recognition for a WebView page: a start broadcast begins listening, and any other
 * action the receiver is registered for cancels. The SpeechRecognizer is made on the first start
 * and reused. When results arrive, the first candidate is escaped and passed to the JavaScript
 * function whose name is stored under KEY_VoiceCallBackName. That name is then cleared, so one
 * request gets one answer.
 */
package app.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;

import java.util.ArrayList;

import util.PrefsStore;

//接收页面的语音识别开始/取消广播，把识别结果交给页面回调
public class VoiceInputReceiver extends BroadcastReceiver implements RecognitionListener {
    public final Activity activity;
    public final WebView webView;
    public SpeechRecognizer recognizer;

    public VoiceInputReceiver(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //只处理发起请求的页面
        if (AppConfig.currentActivity != activity) {
            return;
        }
        if ("android.wlbsdt.voiceRecognition.start".equals(intent.getAction())) {
            if (recognizer == null) {
                // Created on the owning activity with this object as its listener, which is how
                // onResults below receives the text.
                recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
                recognizer.setRecognitionListener(this);
            }
            Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognize.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizer.startListening(recognize);
        } else if (recognizer != null) {
            // Any other action, including cancel, stops a session in progress; before the first
            // start there is nothing to cancel.
            recognizer.cancel();
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String callBackName = PrefsStore.getString("data", "KEY_VoiceCallBackName", "", AppConfig.instance.getContext());
        // Without results or without a stored callback name nothing is sent, and the stored name
        // is left as it was.
        if (texts == null || texts.isEmpty() || callBackName.isEmpty()) {
            return;
        }
        //转义结果，避免破坏单引号字符串
        String escaped = texts.get(0).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The text sits inside single quotes, so backslashes are escaped before quotes: it's a\b
        // becomes 'it\'s a\\b'.
        webView.loadUrl("javascript:" + callBackName + "('" + escaped + "')");
        // Cleared after the call so a later recognition does not reuse this callback.
        PrefsStore.putString("data", "KEY_VoiceCallBackName", "", AppConfig.instance.getContext());
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
