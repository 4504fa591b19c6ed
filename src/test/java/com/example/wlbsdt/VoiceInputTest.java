/*
 * Exercises the bridge's voice input against Robolectric's speech recognizer shadow. page idles
 * the main looper so that posted bridge work runs, then reads the last URL loaded into the
 * WebView. say delivers two candidates, and the tests expect only the first to reach the page.
 */
package com.example.wlbsdt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer;
import static org.robolectric.util.ReflectionHelpers.*;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.IRecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    MainActivity a;

    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    void say(String t) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(t, "x")));
        shadowOf(getLatestSpeechRecognizer()).triggerOnResults(b);
    }

    @Test
    public void voiceResultGoesToPageCallbackOnce() {
        a.jsBridge.startVoiceInput("onVoice");
        // Idling runs the posted start so that the recognizer and its intent exist before the
        // check.
        page();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(getLatestSpeechRecognizer()).getLastRecognizerIntent().getAction());
        say("hello");
        assertEquals("javascript:onVoice('hello')", page());
        // A second result without a new start is expected to be dropped.
        say("again");
        assertEquals("javascript:onVoice('hello')", page());
        a.jsBridge.startVoiceInput("cb");
        page();
        say("it's\n");
        // The quote and the newline are expected to be escaped inside the quoted argument.
        assertEquals("javascript:cb('it\\'s\\n')", page());
    }

    @Test
    public void cancelEmptyNameAndSupport() {
        a.jsBridge.startVoiceInput("");
        page();
        // An empty callback name is expected to create no recognizer.
        assertNull(getLatestSpeechRecognizer());
        a.jsBridge.startVoiceInput("onVoice");
        String before = page();
        Object impl = getField(getLatestSpeechRecognizer(), "mDelegate");
        IRecognitionService s = getField(impl, "mService");
        List<String> calls = new ArrayList<>();
        // Wraps the recognizer's service in a proxy that records each method name and then
        // forwards the call, so the test can see that cancel reached the service.
        setField(impl, "mService", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IRecognitionService.class},
                (p, m, x) -> { calls.add(m.getName()); return m.invoke(s, x); }));
        a.jsBridge.cancelVoiceInput();
        page();
        assertTrue(calls.contains("cancel"));
        say("hello");
        // After cancelling, a late result must not load anything.
        assertEquals(before, page());
        assertEquals("false", a.jsBridge.isVoiceSupported());
        // Support is expected only once some activity resolves ACTION_RECOGNIZE_SPEECH.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
        assertEquals("true", a.jsBridge.isVoiceSupported());
    }
}
