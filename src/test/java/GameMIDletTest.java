/*
 * Starts GameMIDlet once in a headless MicroEmulator, then before each test deletes the smsinfo7
 * record store and installs a fresh GameCanvas. Tests drive the canvas by calling keyPressed
 * directly and read its output by painting into a Recorder that joins every drawn string. Sending
 * is faked by registering an sms connector whose connections are dynamic proxies that record each
 * address and payload or throw IOException. Because sending runs on its own thread, waitFor polls
 * the painted text instead of checking once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/** Runs GameMIDlet in MicroEmulator without a window and reads what the screen draws. */
public class GameMIDletTest {
    static final String OFFER = "信息费2元/条，共4条，合计6元";
    static Display display;
    GameCanvas canvas;
    final List<String> sent = new ArrayList<>();
    ConnectorAdapter sms;

    /** Records each drawString; MicroEmulator's Graphics throws in every method not overridden. */
    static final class Recorder extends Graphics {
        final StringBuilder text = new StringBuilder();
        /**
         * The y of the first string drawn, used to check scrolling; it stays MIN_VALUE if nothing
         * is drawn.
         */
        int firstY = Integer.MIN_VALUE;

        public void drawString(String s, int x, int y, int anchor) {
            if (text.length() == 0) {
                firstY = y;
            }
            text.append(s);
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }
    }

    @BeforeClass
    public static void startMIDlet() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "GameMIDlet"});
        // Polls up to 100 times at 50 ms, about five seconds, for the MIDlet to come up showing a
        // GameCanvas.
        for (int i = 0; i < 100 && !(display != null && display.getCurrent() instanceof GameCanvas); ++i) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() != null) {
                display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
            }
        }
        assertTrue(display.getCurrent() instanceof GameCanvas);
    }

    @Before
    public void freshStart() throws Exception {
        try {
            // Each test then starts with no saved sends, and a store that does not exist yet is
            // fine.
            RecordStore.deleteRecordStore("smsinfo7");
        } catch (RecordStoreNotFoundException none) {
        }
        // Constructing the canvas also resets the static GameCanvas.screen to 2, undoing the
        // previous test's navigation.
        canvas = new GameCanvas();
        display.setCurrent(canvas);
    }

    @After
    public void removeConnector() {
        if (sms != null) {
            // Keeps one test's fake connector from leaking into the next;
            // noConnectionCountsNothing relies on there being none.
            ImplFactory.unregistedGCF("sms", sms);
        }
    }

    /** An sms connector that records each message, or whose send throws. */
    void registerSms(final boolean fails) {
        sms = new ConnectorAdapter() {
            public Connection open(final String address, int mode, boolean timeouts) {
                // Only newMessage and send do anything, and every other MessageConnection call,
                // close included, returns null.
                return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MessageConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("newMessage")) {
                        final String[] payload = new String[1];
                        // The message proxy stores the text given to setPayloadText and returns it
                        // for every call, so getPayloadText reads it back.
                        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {TextMessage.class}, (message, m, a) -> {
                            if (m.getName().equals("setPayloadText")) {
                                payload[0] = (String) a[0];
                            }
                            return payload[0];
                        });
                    }
                    if (method.getName().equals("send")) {
                        if (fails) {
                            throw new IOException("refused");
                        }
                        sent.add(address + " " + ((TextMessage) args[0]).getPayloadText());
                    }
                    return null;
                });
            }
        };
        ImplFactory.registerGCF("sms", sms);
    }

    Recorder paint() {
        final Recorder recorder = new Recorder();
        canvas.paint(recorder);
        return recorder;
    }

    String screenText() {
        return paint().text.toString();
    }

    void press(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    void waitFor(String text) throws InterruptedException {
        // Up to 100 polls at 50 ms, and the final assert reports the current screen text if it
        // never appears.
        for (int i = 0; i < 100 && !screenText().contains(text); ++i) {
            Thread.sleep(50);
        }
        assertTrue(screenText(), screenText().contains(text));
    }

    @Test
    public void startShowsMenuThenOffer() {
        assertEquals(2, GameCanvas.screen);
        assertTrue(screenText().contains("开始游戏"));
        press(canvas.getKeyCode(Canvas.FIRE));
        final String offer = screenText();
        assertTrue(offer, offer.contains(OFFER));
        assertTrue(offer, offer.contains("开启完整游戏：全部关卡与全新的营救任务。"));
        assertTrue(offer, offer.contains("您已经发送0条短信，还需发送4条短信，第一条免费短信是用来接受免费游戏信息。"));
    }

    @Test
    public void deliveredOrderRegisters() throws Exception {
        registerSms(false);
        press(canvas.getKeyCode(Canvas.FIRE));
        press(-6);
        waitFor("已成功发送1条");
        for (int k = 2; k <= 3; ++k) {
            press(canvas.getKeyCode(Canvas.FIRE));
            waitFor("已成功发送" + k + "条");
        }
        press(canvas.getKeyCode(Canvas.FIRE));
        waitFor("注册成功感谢您的支持");
        // Four messages to one number: the free code first, then the order code three times.
        assertEquals("[sms://00000000 557043000000, sms://00000000 557043000004, sms://00000000 557043000004, sms://00000000 557043000004]", sent.toString());
        press(canvas.getKeyCode(Canvas.LEFT));
        assertEquals(9, GameCanvas.screen);
        // A new SmsPromoScreen must report the order complete, so the result has to come from
        // saved state and not from this canvas.
        assertTrue(new SmsPromoScreen(canvas).refreshStatus(0));
    }

    @Test
    public void noConnectionCountsNothing() throws Exception {
        press(canvas.getKeyCode(Canvas.FIRE));
        press(-6);
        waitFor("无网络连接");
        // The right soft key must leave the error message shown, and the left one must go back to
        // the offer with nothing counted.
        press(-7);
        assertTrue(screenText().contains("无网络连接"));
        press(-6);
        assertTrue(screenText().contains("您已经发送0条短信"));
    }

    @Test
    public void failedSendCountsNothing() throws Exception {
        registerSms(true);
        press(canvas.getKeyCode(Canvas.FIRE));
        press(-6);
        waitFor("信息发送失败");
        press(canvas.getKeyCode(Canvas.FIRE));
        assertTrue(screenText().contains("您已经发送0条短信"));
        // A refused send must leave the saved status unfinished.
        assertFalse(new SmsPromoScreen(canvas).refreshStatus(0));
    }

    @Test
    public void backGoesToMenuOrAsksToPay() throws Exception {
        press(canvas.getKeyCode(Canvas.FIRE));
        press(-7);
        assertEquals(2, GameCanvas.screen);
        registerSms(false);
        press(canvas.getKeyCode(Canvas.FIRE));
        press(-6);
        waitFor("已成功发送1条");
        // After one paid send, backing out prompts to keep paying, a second -7 dismisses the
        // prompt, and -7 then -6 leaves for the menu.
        press(-7);
        assertTrue(screenText().contains("您还未完成付费，建议您继续付费。"));
        press(-7);
        assertFalse(screenText().contains("您还未完成付费"));
        press(-7);
        press(-6);
        assertEquals(2, GameCanvas.screen);
        press(canvas.getKeyCode(Canvas.FIRE));
        // Re-entering the offer must still show the one send counted before leaving.
        assertTrue(screenText().contains("已成功发送1条"));
    }

    @Test
    public void downScrollsLongTextAndUpStopsAtTop() {
        press(canvas.getKeyCode(Canvas.FIRE));
        final StringBuilder description = new StringBuilder();
        // 200 copies of a five-character phrase give a description far longer than one screen.
        for (int i = 0; i < 200; ++i) {
            description.append("很长的说明");
        }
        canvas.sms.entries[0].description = description.toString();
        press(canvas.getKeyCode(Canvas.UP));
        // UP at the top must keep the first line at y 0, and one DOWN moves it up by exactly one
        // line height.
        assertEquals(0, paint().firstY);
        press(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(-GameCanvas.lineHeight, paint().firstY);
    }
}
