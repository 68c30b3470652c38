/*
 * Shows and drives an SMS payment prompt for the game on a fixed 240×320 screen, and keeps its
 * progress in a record store. refreshStatus loads saved entries from the "smsinfo7" store and
 * reports whether the current entry already carries the completion flags; otherwise it fills an
 * unsent entry from SmsEntry.create. paint and handleKey share the state field as a small state
 * machine: 0 is the prompt, 1 sending, 2 registration success, 3 the unfinished-payment warning, 4
 * send failure and 5 no network. saveData writes entries back in the same field order that
 * refreshStatus reads them. drawMessages records the wrapped line count that scrolling and the
 * arrows depend on.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SmsPromoScreen {
    int state;
    private static SmsSettings settings = new SmsSettings();
    SmsEntry[] entries;
    /**
     * Index into entries. It is set to 0 here and in refreshStatus, which is the only valid index
     * for the one-slot array.
     */
    int current;
    private GameCanvas host;
    SmsOrderResult result;
    /**
     * Number of wrapped text lines scrolled off the top. handleKey keeps it from 0 up to the point
     * where the last line is visible.
     */
    int scrollTop;
    /**
     * Total wrapped lines of the current message text, recomputed by drawMessages on each paint.
     */
    private int lineCount;
    
    public SmsPromoScreen(GameCanvas host) {
        this.state = 0;
        this.entries = new SmsEntry[1];
        this.current = 0;
        this.scrollTop = 0;
        this.lineCount = 0;
        this.host = host;
        // Filling every slot up front means refreshStatus, paint and saveData can dereference
        // entries[i] without null checks.
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = new SmsEntry(this);
        }
    }
    
    /**
     * Returns true only when the stored flags of the current entry match the completion sequence.
     * Every other path returns false, after first preparing pricing data for an entry that has
     * sent nothing yet.
     */
    public final boolean refreshStatus(final int n) {
        try {
            final byte[] record = readRecord("smsinfo7");
            if (record != null) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // The record starts with an entry count, then holds each entry's fields in the
                // order saveData writes them. A count larger than entries.length throws, and the
                // Throwable catch below absorbs it.
                for (int int1 = dataInputStream.readInt(), i = 0; i < int1; ++i) {
                    this.entries[i].free = dataInputStream.readInt();
                    this.entries[i].code = dataInputStream.readUTF();
                    this.entries[i].number = dataInputStream.readUTF();
                    this.entries[i].description = dataInputStream.readUTF();
                    this.entries[i].count = dataInputStream.readInt();
                    this.entries[i].price = dataInputStream.readInt();
                    this.entries[i].sent = dataInputStream.readInt();
                    for (int j = 0; j < 5; ++j) {
                        this.entries[i].flags[j] = dataInputStream.readByte();
                    }
                }
                byteArrayInputStream.close();
                dataInputStream.close();
            }
        }
        catch (Throwable t) {
            System.out.println(t.getMessage());
        }
        // Resets the view so that each refresh starts at the prompt, scrolled to the top.
        this.current = 0;
        this.state = 0;
        this.scrollTop = 0;
        // Every path through the body returns, so the loop runs exactly once.
        while (true) {
            // the flag sequence 4,3,3,2,4 marks a completed registration
            if (this.entries[this.current].flags[0] == 4 && this.entries[this.current].flags[1] == 3 && this.entries[this.current].flags[2] == 3 && this.entries[this.current].flags[3] == 2) {
                if (this.entries[this.current].flags[4] == 4) {
                    return true;
                }
            }
            // Only an entry with no messages sent yet gets fresh code, number, price and count. A
            // partly paid entry keeps its saved values so that its progress stays consistent.
            if (this.entries[this.current].sent == 0) {
                try {
                    this.result = SmsEntry.create("557", "043", "00", "000", "4");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                this.entries[this.current].code = this.result.getCode();
                this.entries[this.current].number = this.result.getNumber();
                this.entries[this.current].description = this.result.getDescription();
                this.entries[this.current].count = this.result.getCount();
                this.entries[this.current].price = this.result.getPrice();
                this.entries[this.current].free = 0;
                // When the result offers both a free code and free text, one extra message is
                // added to count, and paint leaves it out of the price. For example, a count of 3
                // becomes 4, with 3 charged messages.
                if (this.result.getFreeCode() != null && this.result.getFreeText() != null) {
                    this.entries[this.current].free = 1;
                    final SmsEntry smsEntry = this.entries[this.current];
                    ++smsEntry.count;
                }
            }
            return false;
        }
    }
    
    public final void paint(final Graphics graphics) {
        // Clears the full screen to white before drawing in black for the current state.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        switch (this.state) {
            case 1: {
                // Subtraction binds tighter than the shift, so x is half the space left beside a
                // text of charWidth times a fixed character count. With charWidth 12 this gives
                // (240-72)>>1 = 84.
                graphics.drawString("信息发送中....", 240 - GameCanvas.charWidth * 6 >> 1, 320 - GameCanvas.lineHeight >> 1, 0);
                return;
            }
            case 2: {
                graphics.drawString("注册成功感谢您的支持", 240 - GameCanvas.charWidth * 10 >> 1, 320 - GameCanvas.lineHeight >> 1, 0);
                graphics.drawString("按任意键继续游戏", 240 - (GameCanvas.charWidth << 3) >> 1, (320 - GameCanvas.lineHeight >> 1) + GameCanvas.lineHeight + 5, 0);
                return;
            }
            case 4: {
                graphics.drawString("信息发送失败", 240 - (GameCanvas.charWidth << 2) >> 1, 320 - GameCanvas.lineHeight >> 1, 0);
                graphics.drawString("确定", 10, 320 - GameCanvas.lineHeight - 10, 0);
                return;
            }
            case 5: {
                graphics.drawString("无网络连接", 240 - (GameCanvas.charWidth << 2) >> 1, 320 - GameCanvas.lineHeight >> 1, 0);
                graphics.drawString("确定", 10, 320 - GameCanvas.lineHeight - 10, 0);
                return;
            }
            case 0:
            case 3: {
                if (this.entries[this.current].sent == 0) {
                    final StringBuffer sb = new StringBuffer();
                    final String[] lines = new String[3];
                    switch (this.current) {
                        case 0: {
                            sb.append("短信点播，您将获取全新的营救之旅体验，信息费");
                            break;
                        }
                    }
                    sb.append(this.entries[this.current].price);
                    sb.append("元/条，共");
                    sb.append(this.entries[this.current].count);
                    sb.append("条，合计");
                    if (this.entries[this.current].free == 1) {
                        // The free message is excluded from the total. At price 2 with count 4 and
                        // free set, the text shows (4-1)*2 = 6.
                        sb.append((this.entries[this.current].count - 1) * this.entries[this.current].price);
                    }
                    else {
                        sb.append(this.entries[this.current].count * this.entries[this.current].price);
                    }
                    sb.append("元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：02000000000");
                    lines[0] = sb.toString();
                    lines[1] = this.entries[this.current].description;
                    // This third paragraph reports progress as sent versus count minus sent, with
                    // an extra note when the first message is the free one.
                    if (this.entries[this.current].free == 1) {
                        sb.delete(0, sb.length());
                        sb.append("您已经发送");
                        sb.append(this.entries[this.current].sent);
                        sb.append("条短信，还需发送");
                        sb.append(this.entries[this.current].count - this.entries[this.current].sent);
                        sb.append("条短信，");
                        sb.append("第一条免费短信是用来接受免费游戏信息。");
                    }
                    else {
                        sb.delete(0, sb.length());
                        sb.append("您已经发送");
                        sb.append(this.entries[this.current].sent);
                        sb.append("条短信，还需发送");
                        sb.append(this.entries[this.current].count - this.entries[this.current].sent);
                        sb.append("条短信。");
                    }
                    lines[2] = sb.toString();
                    drawMessages(graphics, lines, 0);
                }
                else {
                    final StringBuffer sb = new StringBuffer();
                    final String[] lines = new String[4];
                    sb.append("共需发送");
                    sb.append(this.entries[this.current].count);
                    sb.append("条短信。");
                    lines[0] = sb.toString();
                    sb.delete(0, sb.length());
                    sb.append("已成功发送");
                    sb.append(this.entries[this.current].sent);
                    sb.append("条。");
                    lines[1] = sb.toString();
                    sb.delete(0, sb.length());
                    sb.append("将要发送第");
                    sb.append(this.entries[this.current].sent + 1);
                    sb.append("条，点击“发送短信”继续。");
                    // The line built just above is replaced here, so lines[2] ends up holding
                    // either the free-message note or an empty string.
                    if (this.entries[this.current].free == 1) {
                        sb.delete(0, sb.length());
                        sb.append("第一条免费短信是用来接受免费游戏信息。");
                    }
                    else {
                        sb.delete(0, sb.length());
                        sb.append("");
                    }
                    lines[2] = sb.toString();
                    lines[3] = this.entries[this.current].description;
                    drawMessages(graphics, lines, 0);
                }
                graphics.setColor(16777215);
                // Blanks the last whole text row, starting at (320/lineHeight - 1)*lineHeight, so
                // that scrolled text never overlaps the soft-key labels.
                graphics.fillRect(0, (320 / GameCanvas.lineHeight - 1) * GameCanvas.lineHeight, 240, 320);
                graphics.setColor(0);
                graphics.drawString("点播", 2, 320 - GameCanvas.lineHeight - 2, 0);
                graphics.drawString("返回", 240 - (GameCanvas.charWidth << 1) - 2, 320 - GameCanvas.lineHeight - 2, 0);
                // The visible rows are 320/lineHeight minus the row reserved for the labels. With
                // lineHeight 16 that is 19 rows, so 25 wrapped lines show the arrows until
                // scrollTop reaches 6.
                if (this.lineCount > this.scrollTop + 320 / GameCanvas.lineHeight - 1) {
                    drawUpArrow(graphics, 117, 307, 6);
                    drawDownArrow(graphics, 123, 310, 6);
                }
                // The warning overlays the lower 80 pixels and swaps the soft-key labels to exit
                // on the left and pay on the right. It returns early so that nothing paints over
                // it.
                if (this.state == 3) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 240, 240, 80);
                    graphics.setColor(16777215);
                    drawWrappedText(graphics, "您还未完成付费，建议您继续付费。", 2, 250, 238, 0);
                    graphics.drawString("退出", 2, 320 - GameCanvas.lineHeight - 2, 0);
                    graphics.drawString("付费", 240 - (GameCanvas.charWidth << 1) - 2, 320 - GameCanvas.lineHeight - 2, 0);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Keys are interpreted per state. In states 0 and 3, key codes 4 and 5 scroll, and the other
     * handled codes change state or leave the screen.
     */
    public final void handleKey(final int key) {
        switch (this.state) {
            case 0: {
                switch (key) {
                    case 0:
                    case 6: {
                        this.state = 1;
                        // The state is set to 1 before the thread starts, so that a repaint shows
                        // the sending message and state 1 ignores further keys.
                        new SmsSendThread(this).start();
                        return;
                    }
                    case 1: {
                        // Leaving after at least one message has been sent first shows the
                        // unfinished-payment warning, state 3, instead of exiting directly.
                        if (this.entries[this.current].sent != 0) {
                            this.state = 3;
                            return;
                        }
                        // Exits to screen 2, opening the host only when its ready flag is set.
                        GameCanvas.screen = 2;
                        if (this.host.ready) {
                            this.host.open(0, 0);
                            return;
                        }
                        break;
                    }
                    case 4: {
                        // Scrolling up stops at the first line.
                        if (this.scrollTop > 0) {
                            --this.scrollTop;
                            return;
                        }
                        break;
                    }
                    case 5: {
                        // Scrolling down uses the same test as the arrows in paint, so the last
                        // wrapped line can scroll up to just above the label row but no further.
                        if (this.lineCount > this.scrollTop + 320 / GameCanvas.lineHeight - 1) {
                            ++this.scrollTop;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                // Any key after a successful registration moves the canvas to screen 9, marks the
                // host finished and resets its step counter.
                GameCanvas.screen = 9;
                this.host.finished = true;
                this.host.step = 0;
                return;
            }
            case 3: {
                switch (key) {
                    case 0: {
                        // Exiting from the warning persists the partial progress first, so that
                        // the next refreshStatus sees the sent count.
                        this.saveData();
                        GameCanvas.screen = 2;
                        if (this.host.ready) {
                            this.host.open(0, 0);
                            return;
                        }
                        break;
                    }
                    case 1:
                    case 6: {
                        this.state = 0;
                        return;
                    }
                    case 4: {
                        if (this.scrollTop > 0) {
                            --this.scrollTop;
                            return;
                        }
                        break;
                    }
                    case 5: {
                        if (this.lineCount > this.scrollTop + 320 / GameCanvas.lineHeight - 1) {
                            ++this.scrollTop;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            case 4:
            case 5: {
                switch (key) {
                    case 0:
                    case 6: {
                        // Both error screens return to the prompt, where the user can retry.
                        this.state = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Returns record 1 of the named store, or null if the MIDlet has no stores or the store cannot
     * be opened or read.
     */
    private static byte[] readRecord(final String s) {
        try {
            // MIDP returns null from listRecordStores when the MIDlet owns no stores, which avoids
            // the exception thrown by opening a missing store without creating it.
            if (RecordStore.listRecordStores() == null) {
                System.out.println("the stores is null");
                return null;
            }
            // Opening with createIfNecessary false means a missing store raises
            // RecordStoreNotFoundException, which the catch below turns into null.
            final RecordStore openRecordStore = RecordStore.openRecordStore(s, false);
            final byte[] record = openRecordStore.getRecord(1);
            openRecordStore.closeRecordStore();
            return record;
        }
        catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Serializes all entries into one record in the layout that refreshStatus expects. A null
     * code, number or description makes writeUTF throw, and the outer catch then drops the save.
     */
    public final void saveData() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.entries.length);
            for (int i = 0; i < this.entries.length; ++i) {
                dataOutputStream.writeInt(this.entries[i].free);
                dataOutputStream.writeUTF(this.entries[i].code);
                dataOutputStream.writeUTF(this.entries[i].number);
                dataOutputStream.writeUTF(this.entries[i].description);
                dataOutputStream.writeInt(this.entries[i].count);
                dataOutputStream.writeInt(this.entries[i].price);
                dataOutputStream.writeInt(this.entries[i].sent);
                for (int j = 0; j < 5; ++j) {
                    dataOutputStream.writeByte(this.entries[i].flags[j]);
                }
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final byte[] bs = byteArray;
            final String s = "smsinfo7";
            try {
                final RecordStore recordStore = RecordStore.openRecordStore(s, true);
                // An empty, newly created store gets record ID 1 from addRecord; after that,
                // record 1 is overwritten. The store therefore always holds the single record that
                // readRecord fetches.
                if (recordStore.getNumRecords() == 0) {
                    recordStore.addRecord(bs, 0, bs.length);
                }
                else {
                    recordStore.setRecord(1, bs, 0, bs.length);
                }
                recordStore.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }
            catch (InvalidRecordIDException ex2) {
                System.out.println(ex2);
                ex2.printStackTrace();
            }
            catch (RecordStoreFullException ex3) {
                System.out.println(ex3);
                ex3.printStackTrace();
            }
            catch (RecordStoreNotFoundException ex4) {
                System.out.println(ex4);
                ex4.printStackTrace();
            }
            catch (RecordStoreException ex5) {
                System.out.println(ex5);
                ex5.printStackTrace();
            }
            // The streams are closed only after the record store work, and any store failure above
            // is printed without skipping this step.
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Throwable t) {
            System.out.println(t.getMessage());
        }
    }
    
    /**
     * Wraps text greedily, character by character, into lines no wider than width. Each line is
     * drawn spacing pixels below the previous one, and the return value is the y just below the
     * last line so that callers can stack paragraphs.
     */
    private static int drawWrappedText(final Graphics graphics, final String text, final int x, final int y, final int width, final int spacing) {
        graphics.setFont(GameCanvas.font);
        final int lineStep = GameCanvas.font.getHeight() + spacing;
        int line = 0;
        int start = 0;
        int i = 1;
        while (i < text.length()) {
            // When text[start, i) first exceeds the width, the line ends before character i-1,
            // which starts the next line. For example, with start at 0, if "abcd" is too wide then
            // "abc" is drawn and the next line starts at "d".
            if (GameCanvas.font.substringWidth(text, start, i - start) > width) {
                graphics.drawString(text.substring(start, i - 1), x, y + line * lineStep, Graphics.TOP | Graphics.LEFT);
                start = i - 1;
                ++line;
            }
            ++i;
        }
        // The remainder is always drawn, so an empty string still advances y by one line step.
        graphics.drawString(text.substring(start, text.length()), x, y + line * lineStep, Graphics.TOP | Graphics.LEFT);
        return y + (line + 1) * lineStep;
    }
    
    /**
     * Counts the wrapped lines of all paragraphs using the same width-240 rule as drawWrappedText
     * and stores the count in lineCount. It then draws the paragraphs stacked, shifted up by
     * scrollTop lines.
     */
    private void drawMessages(final Graphics graphics, final String[] messages, final int n) {
        // Starting above the top of the screen by scrollTop whole lines is how scrolling is
        // rendered, since nothing above row 0 is visible.
        int y = -this.scrollTop * GameCanvas.lineHeight;
        int lines = 0;
        for (int i = 0; i < messages.length; ++i) {
            int start = 0;
            int j = 1;
            while (j < messages[i].length()) {
                if (GameCanvas.font.substringWidth(messages[i], start, j - start) > 240) {
                    start = j - 1;
                    ++lines;
                }
                ++j;
            }
            // A remainder with zero width adds no line, so an empty paragraph counts as zero lines
            // here.
            if (GameCanvas.font.substringWidth(messages[i], start, j - start) > 0) {
                ++lines;
            }
        }
        this.lineCount = lines;
        for (int k = 0; k < messages.length; ++k) {
            y = drawWrappedText(graphics, messages[k], 0, y, 240, 0);
        }
    }
    
    /**
     * Draws seven rows downward from y, from columns 117..123 narrowing to the single column 120,
     * forming a triangle that points down.
     */
    private static void drawDownArrow(final Graphics graphics, final int x, final int y, final int size) {
        int row = y;
        for (int i = 0; i <= 6; ++i) {
            graphics.drawLine(117 + i * 3 / 6, row, 123 - i * 3 / 6, row);
            ++row;
        }
    }
    
    /**
     * Same rows as drawDownArrow but stepping upward from y, so the narrow tip is at the top and
     * the triangle points up.
     */
    private static void drawUpArrow(final Graphics graphics, final int x, final int y, final int size) {
        int row = y;
        for (int i = 0; i <= 6; ++i) {
            graphics.drawLine(117 + i * 3 / 6, row, 123 - i * 3 / 6, row);
            --row;
        }
    }
}
