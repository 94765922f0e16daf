/*
 * Builds printer command bytes. The constructor fills the inherited charSetCodes and pageModeCodes
 * tables and sets default width and printArea, and buildInitCommand turns the inherited
 * multiCharMode, height and printArea into one reset-and-configure sequence. The bytes are
 * returned, not sent, and each call also overwrites the inherited status field with the computed
 * left margin.
 */
package printer.escpos;

import java.io.ByteArrayOutputStream;

public abstract class EscPosBuilder extends PrinterBase {
    /**
     * Page-mode codes are not consecutive (5 is followed by 17), so a code must be looked up here
     * rather than computed.
     */
    public EscPosBuilder() {
        charSetCodes.put(CharacterSet.CHARACTERSET_USA, 0);
        charSetCodes.put(CharacterSet.CHARACTERSET_FRANCE, 1);
        charSetCodes.put(CharacterSet.CHARACTERSET_GERMANY, 2);
        charSetCodes.put(CharacterSet.CHARACTERSET_UK, 3);
        charSetCodes.put(CharacterSet.CHARACTERSET_DENMARK, 4);
        charSetCodes.put(CharacterSet.CHARACTERSET_SWEDEN, 5);
        charSetCodes.put(CharacterSet.CHARACTERSET_ITALY, 6);
        charSetCodes.put(CharacterSet.CHARACTERSET_SPAIN, 7);
        charSetCodes.put(CharacterSet.CHARACTERSET_JAPAN, 8);
        charSetCodes.put(CharacterSet.CHARACTERSET_NORWAY, 9);
        charSetCodes.put(CharacterSet.CHARACTERSET_DENMARK2, 10);
        charSetCodes.put(CharacterSet.CHARACTERSET_SPAIN2, 11);
        charSetCodes.put(CharacterSet.CHARACTERSET_LATINAMERICA, 12);
        charSetCodes.put(CharacterSet.CHARACTERSET_KOREA, 13);

        pageModeCodes.put(PageMode.PAGEMODE_PC437, 0);
        pageModeCodes.put(PageMode.PAGEMODE_KANA, 1);
        pageModeCodes.put(PageMode.PAGEMODE_PC850, 2);
        pageModeCodes.put(PageMode.PAGEMODE_PC860, 3);
        pageModeCodes.put(PageMode.PAGEMODE_PC863, 4);
        pageModeCodes.put(PageMode.PAGEMODE_PC865, 5);
        pageModeCodes.put(PageMode.PAGEMODE_PC866, 17);
        pageModeCodes.put(PageMode.PAGEMODE_PC852, 18);
        pageModeCodes.put(PageMode.PAGEMODE_PC858, 19);
        pageModeCodes.put(PageMode.PAGEMODE_WPC1253, 24);
        pageModeCodes.put(PageMode.PAGEMODE_TIS620, 26);
        pageModeCodes.put(PageMode.PAGEMODE_PC737, 29);
        pageModeCodes.put(PageMode.PAGEMODE_PC862, 32);
        pageModeCodes.put(PageMode.PAGEMODE_WPC1257, 46);
        pageModeCodes.put(PageMode.PAGEMODE_771, 47);
        pageModeCodes.put(PageMode.PAGEMODE_PC720, 50);
        pageModeCodes.put(PageMode.PAGEMODE_USER, 255);
        this.width = 5;
        this.printArea = new int[2];
        this.printArea[0] = 44;
        this.printArea[1] = 64;
    }
    public byte[] buildInitCommand() {
        // ByteArrayOutputStream.write keeps only the low 8 bits of its int argument, so the (byte)
        // casts below do not change the output.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // 初始化
        byteStream.write(0x1b);
        byteStream.write(0x40);

        // 设置移动单位
        byteStream.write(0x1d);
        byteStream.write(0x50);
        byteStream.write((byte)0x00);
        byteStream.write((byte)0x00);

        // 关闭自动状态返回
        byteStream.write(0x1d);
        byteStream.write(0x61);
        byteStream.write(0x00);

        // 设置编码模式
        int kanjiModeCommand = 0x2e;
        // Any other multiCharMode, null included, takes the last branch. The page numbers written
        // after 0x1b 0x74 are 0x13 (19), 0x1a (26) and 0x01. They equal the pageModeCodes values
        // for PC858, TIS620 and KANA but are literals, so editing that table does not change this
        // output.
        if ((multiCharMode == MultiCharMode.MULTICHARMODE_JISKANJI)
                || (multiCharMode == MultiCharMode.MULTICHARMODE_BIG5)) {
            byteStream.write(0x1b);
            byteStream.write(0x52);
            byteStream.write(0x00);
            byteStream.write(0x1b);
            byteStream.write(0x74);
            byteStream.write(0x13);
            byteStream.write(0x1c);
            byteStream.write(0x43);
            byteStream.write(0x00);
            kanjiModeCommand = 0x26;
        } else if (multiCharMode == MultiCharMode.MULTICHARMODE_SHIFTJIS) {
            byteStream.write(0x1b);
            byteStream.write(0x52);
            byteStream.write(0x08);
            byteStream.write(0x1b);
            byteStream.write(0x74);
            byteStream.write(0x01);
            byteStream.write(0x1c);
            byteStream.write(0x43);
            byteStream.write(0x01);
        } else if (multiCharMode == MultiCharMode.MULTICHARMODE_TIS620) {
            byteStream.write(0x1b);
            byteStream.write(0x52);
            byteStream.write(0x00);
            byteStream.write(0x1b);
            byteStream.write(0x74);
            byteStream.write(0x1a);
        } else {
            byteStream.write(0x1b);
            byteStream.write(0x52);
            byteStream.write(0x00);
            byteStream.write(0x1b);
            byteStream.write(0x74);
            byteStream.write(0x13);
        }

        // 选择或取消汉字模式
        byteStream.write(0x1c);
        byteStream.write(kanjiModeCommand);

        // 设置字体大小
        byteStream.write(0x1d);
        byteStream.write(0x21);
        byteStream.write((byte)0x00);

        // 取消加粗
        byteStream.write(0x1b);
        byteStream.write(0x45);
        byteStream.write(0);

        // 取消下划线
        byteStream.write(0x1b);
        byteStream.write(0x2d);
        byteStream.write(0);

        // 取消反白
        byteStream.write(0x1d);
        byteStream.write(0x42);
        byteStream.write(0);

        // 设置左边距
        this.status = 0;
        if ((printArea[0] != 0) && (this.height != 0)) {
            if (printArea[0] > this.height) {
                this.status = (printArea[0] - this.height) / 2;
                this.status *= 13;
            }
        }
        byteStream.write(0x1d);
        byteStream.write(0x4c);
        // Written as two bytes, low then high: 91 gives 0x5b 0x00 and 300 gives 0x2c 0x01. Values
        // of 0xffff and above are clamped to 0xff 0xff.
        if (this.status <= 0) {
            byteStream.write(0x00);
            byteStream.write(0x00);
        } else {
            if (0xffff <= this.status) {
                byteStream.write(0xff);
                byteStream.write(0xff);
            } else {
                byteStream.write(this.status % 256);
                byteStream.write(this.status / 256);
            }
        }

        // 选择字体
        byteStream.write(0x1b);
        byteStream.write(0x4d);
        byteStream.write(0x00);

        return byteStream.toByteArray();
    }
}
