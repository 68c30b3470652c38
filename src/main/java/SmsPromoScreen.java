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
    private int state;
    private static SmsSettings settings;
    private SmsEntry[] entries;
    private int current;
    private GameCanvas host;
    SmsOrderResult result;
    private int scrollTop;
    private int lineCount;
    
    public SmsPromoScreen(GameCanvas host) {
        this.state = 0;
        this.entries = new SmsEntry[1];
        this.current = 0;
        this.scrollTop = 0;
        this.lineCount = 0;
        this.host = host;
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = new SmsEntry(this);
        }
    }
    
    public final boolean refreshStatus(final int n) {
        try {
            final byte[] record = readRecord("smsinfo7");
            if (record != null) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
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
        this.current = 0;
        this.state = 0;
        this.scrollTop = 0;
        while (true) {
            // the flag sequence 4,3,3,2,4 marks a completed registration
            if (this.entries[this.current].flags[0] == 4 && this.entries[this.current].flags[1] == 3 && this.entries[this.current].flags[2] == 3 && this.entries[this.current].flags[3] == 2) {
                if (this.entries[this.current].flags[4] == 4) {
                    return true;
                }
            }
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
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        switch (this.state) {
            case 1: {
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
                    final String[] array = new String[3];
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
                        sb.append((this.entries[this.current].count - 1) * this.entries[this.current].price);
                    }
                    else {
                        sb.append(this.entries[this.current].count * this.entries[this.current].price);
                    }
                    sb.append("元，不含通信费。点击“确定”开始享受服务，返回则不扣费。客服电话：02000000000");
                    array[0] = sb.toString();
                    array[1] = this.entries[this.current].description;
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
                    array[2] = sb.toString();
                    drawMessages(graphics, array, 0);
                }
                else {
                    final StringBuffer sb2 = new StringBuffer();
                    final String[] array2 = new String[4];
                    sb2.append("共需发送");
                    sb2.append(this.entries[this.current].count);
                    sb2.append("条短信。");
                    array2[0] = sb2.toString();
                    sb2.delete(0, sb2.length());
                    sb2.append("已成功发送");
                    sb2.append(this.entries[this.current].sent);
                    sb2.append("条。");
                    array2[1] = sb2.toString();
                    sb2.delete(0, sb2.length());
                    sb2.append("将要发送第");
                    sb2.append(this.entries[this.current].sent + 1);
                    sb2.append("条，点击“发送短信”继续。");
                    if (this.entries[this.current].free == 1) {
                        sb2.delete(0, sb2.length());
                        sb2.append("第一条免费短信是用来接受免费游戏信息。");
                    }
                    else {
                        sb2.delete(0, sb2.length());
                        sb2.append("");
                    }
                    array2[2] = sb2.toString();
                    array2[3] = this.entries[this.current].description;
                    drawMessages(graphics, array2, 0);
                }
                graphics.setColor(16777215);
                graphics.fillRect(0, (320 / GameCanvas.lineHeight - 1) * GameCanvas.lineHeight, 240, 320);
                graphics.setColor(0);
                graphics.drawString("点播", 2, 320 - GameCanvas.lineHeight - 2, 0);
                graphics.drawString("返回", 240 - (GameCanvas.charWidth << 1) - 2, 320 - GameCanvas.lineHeight - 2, 0);
                if (this.lineCount > this.scrollTop + 320 / GameCanvas.lineHeight - 1) {
                    drawUpArrow(graphics, 117, 307, 6);
                    drawDownArrow(graphics, 123, 310, 6);
                }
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
    
    public final void handleKey(final int n) {
        switch (this.state) {
            case 0: {
                switch (n) {
                    case 0:
                    case 6: {
                        this.state = 1;
                        new SmsSendThread(this).start();
                        return;
                    }
                    case 1: {
                        if (this.entries[this.current].sent != 0) {
                            this.state = 3;
                            return;
                        }
                        GameCanvas.screen = 2;
                        if (this.host.ready) {
                            this.host.open(0, 0);
                            return;
                        }
                        break;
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
            case 1: {
                return;
            }
            case 2: {
                GameCanvas.screen = 9;
                this.host.finished = true;
                this.host.step = 0;
                return;
            }
            case 3: {
                switch (n) {
                    case 0: {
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
                switch (n) {
                    case 0:
                    case 6: {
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
    
    private static byte[] readRecord(final String s) {
        try {
            if (RecordStore.listRecordStores() == null) {
                System.out.println("the stores is null");
                return null;
            }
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
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Throwable t) {
            System.out.println(t.getMessage());
        }
    }
    
    private static int drawWrappedText(final Graphics graphics, final String str, final int x, final int n, final int n2, final int n3) {
        graphics.setFont(GameCanvas.font);
        final int n4 = GameCanvas.font.getHeight() + n3;
        int n5 = 0;
        int n6 = 0;
        int i = 1;
        while (i < str.length()) {
            if (GameCanvas.font.substringWidth(str, n6, i - n6) > n2) {
                graphics.drawString(str.substring(n6, i - 1), x, n + n5 * n4, 20);
                n6 = i - 1;
                ++n5;
            }
            ++i;
        }
        graphics.drawString(str.substring(n6, str.length()), x, n + n5 * n4, 20);
        return n + (n5 + 1) * n4;
    }
    
    private void drawMessages(final Graphics graphics, final String[] array, final int n) {
        int scrollTop = (0 - this.scrollTop) * GameCanvas.lineHeight;
        int n2 = 0;
        for (int i = 0; i < array.length; ++i) {
            int n3 = 0;
            int j = 1;
            while (j < array[i].length()) {
                if (GameCanvas.font.substringWidth(array[i], n3, j - n3) > 240) {
                    n3 = j - 1;
                    ++n2;
                }
                ++j;
            }
            if (GameCanvas.font.substringWidth(array[i], n3, j - n3) > 0) {
                ++n2;
            }
        }
        this.lineCount = n2;
        for (int k = 0; k < array.length; ++k) {
            scrollTop = drawWrappedText(graphics, array[k], 0, scrollTop, 240, 0);
        }
    }
    
    private static void drawDownArrow(final Graphics graphics, final int n, final int n2, final int n3) {
        int n4 = n2;
        for (int i = 0; i <= 6; ++i) {
            graphics.drawLine(117 + i * 3 / 6, n4, 123 - i * 3 / 6, n4);
            ++n4;
        }
    }
    
    private static void drawUpArrow(final Graphics graphics, final int n, final int n2, final int n3) {
        int n4 = n2;
        for (int i = 0; i <= 6; ++i) {
            graphics.drawLine(117 + i * 3 / 6, n4, 123 - i * 3 / 6, n4);
            --n4;
        }
    }
    
    static {
        SmsPromoScreen.settings = new SmsSettings();
    }
    
    static SmsEntry[] getEntries(final SmsPromoScreen smsPromoScreen) {
        return smsPromoScreen.entries;
    }
    
    static int getCurrent(final SmsPromoScreen smsPromoScreen) {
        return smsPromoScreen.current;
    }
    
    static void setState(final SmsPromoScreen smsPromoScreen, final int state) {
        smsPromoScreen.state = state;
    }
    
    static void resetScroll(final SmsPromoScreen smsPromoScreen, final int n) {
        smsPromoScreen.scrollTop = 0;
    }
}
