/*
 * Splits printer markup text into tokens and declares the rendering steps that a concrete printer
 * class supplies. splitEscapes takes one token from the front of an input string: plain text up to
 * the next CR, LF or ESC, a line break, or one ESC '|' sequence checked by parseEscape. It returns
 * the token's type, the consumed text and the remainder. parseEscape reads an optional prefix,
 * decimal digits, up to two lowercase letters and one uppercase command letter, then for some
 * commands a data run whose length is the digits; parseBarcodeParams further splits barcode data.
 * Subclasses implement the abstract render methods, which work on lists of byte arrays, and may
 * override the identity list hooks.
 */
package printer.escpos;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared text encoder and the parsing code; the parsing methods read no instance field
 * and depend only on their arguments and the EscapeType names.
 */
public abstract class EscapePrinter {
    /**
     * Set once by the constructor from the encoding name; encodeString delegates every conversion
     * to it.
     */
    public CharsetEncoder encoder = null;
    /**
     * Stored by setMode with no check on the value; being public, it can also be assigned
     * directly.
     */
    public int mode = 0;
    /**
     * Starts false and changes through setEnabled or direct assignment, since the field is public.
     */
    public boolean enabled = false;
    /**
     * Builds the encoder eagerly, so encodeString works as soon as the object exists.
     */
    public EscapePrinter(final String encoding) {
        this.encoder = new CharsetEncoder(encoding);
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Conversion goes through the shared encoder, so the encoding chosen at construction applies
     * to every call.
     */
    public byte[] encodeString(final String text) {
        return this.encoder.encode(text);
    }

    /**
     * Abstract steps: each takes an output list of byte arrays and returns a list, leaving each
     * subclass to decide what bytes a step adds.
     */
    public abstract List<byte[]> renderInit(final List<byte[]> list);
    public abstract List<byte[]> renderReset(final List<byte[]> list);
    public abstract List<byte[]> renderLines(final List<byte[]> list, final int number);
    public abstract List<byte[]> renderFeed(final List<byte[]> list, final int number);
    public abstract List<byte[]> renderCut(final List<byte[]> list, final int number);
    public abstract List<byte[]> renderText(
            final List<byte[]> list,
            final String text);
    /**
     * BarType, BarAlignment and HriPosition are the enums declared at the end of this class.
     */
    public abstract List<byte[]> renderQrCode(
            final List<byte[]> list,
            final BarType type,
            final int width,
            final int height,
            final int spacing,
            final int lineAmount,
            final int lineSpacing,
            final BarAlignment align,
            final String code);
    public abstract List<byte[]> renderBarcode(
            final List<byte[]> list,
            final BarType type,
            final int width,
            final int calculatedWidth,
            final BarAlignment align,
            final HriPosition pos,
            final String code);
    public abstract List<byte[]> renderRotate(final List<byte[]> list, final int rotate);
    public abstract byte[] encodeBitmaps(final Bitmap[] maps);

    /**
     * Parses one ESC '|' sequence at the start of text. On success the list holds the EscapeType
     * name, the sequence text from the ESC through the command letter (or through the data for
     * data-carrying commands), the prefix and the digits; some data commands append further
     * fields. Any mismatch yields an empty list rather than a partial one.
     */
    public List<String> parseEscape(final String text)
    {
        List<String> escapes = new ArrayList<>();
        final int len = text.length();
        // Scanning starts after the ESC and '|' that the checks below require.
        int pos = 2;
        // Stage 1 accepts prefix marks, 2 digits, 3 lowercase letters, 4 the uppercase command and
        // 5 the data after it; a character is accepted only while the stage has not passed its
        // kind, so the parts must come in that order.
        int stage = 1;
        char tmp;

        StringBuilder prefix = new StringBuilder();
        StringBuilder param  = new StringBuilder();
        StringBuilder cmd    = new StringBuilder();
        StringBuilder cmdTmp = new StringBuilder();

        // Anything shorter than two chars, or not starting with ESC then '|', is not an escape; a
        // text of exactly those two chars skips the loop and also returns empty.
        if(len < 2) return escapes;
        if(text.charAt(0) != 0x1B) return escapes;
        if(text.charAt(1) != 0x7C) return escapes;

        while (pos < len) {
            tmp = text.charAt(pos);

            if(stage <= 4) {
                // A first '|' keeps stage 1 so that one more mark can follow, giving '|', '||',
                // '|!' or '|*'; a lone '!' or '*', or any second mark, closes the prefix. A mark
                // after digits or letters ends parsing with an empty list.
                if(tmp == '|' || tmp == '!' || tmp == '*' ) {
                    if (stage > 1) { /* incorrect position of prefix */
                        return escapes;
                    }
                    prefix.append(tmp);
                    if(tmp != '|' || prefix.length() > 1) { /* prefix part is over */
                        stage = 2;
                    }
                    pos++;
                    continue;
                } else if('0' <= tmp && tmp <= '9' && stage <= 2) {
                    param.append(tmp);
                    stage = 2;
                    pos++;
                    continue;
                } else if(('a' <= tmp && tmp <= 'z') && stage <= 3) {
                    cmdTmp.append(tmp);
                    stage = 3;
                    if(cmdTmp.length() > 2) {
                        return escapes;
                    }
                    pos++;
                    continue;
                } else if(('A' <= tmp && tmp <= 'Z') && stage <= 4) {
                    cmd.append(tmp);
                    stage = 4;
                } else { /* incorrect char */
                    return escapes;
                }
            }

            if(cmd.toString().equals("A")) {
                if(cmdTmp.toString().equals("c")) {
                    // Ac, Ar and Al are accepted only bare, with no digits and no prefix; e.g.
                    // ESC|cA gives ESC_CA, while ESC|2cA matches nothing.
                    if (param.length() == 0 && prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_CA.toString());
                    }
                } else if(cmdTmp.toString().equals("r")) {
                    if (param.length() == 0 && prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_RA.toString());
                    }
                } else if(cmdTmp.toString().equals("l")) {
                    if (param.length() == 0 && prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_LA.toString());
                    }
                }
                // The shared tail runs only when a type was matched, so a rejected combination
                // still breaks out with an empty list.
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                break;
            } else if(cmd.toString().equals("B")) {
                // Plain B needs digits and no prefix; bB needs the prefix '|' or '|!' and places
                // no rule on the digits.
                if(cmdTmp.toString().length() == 0) {
                    if(param.length() > 0 && prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_B.toString());
                    }
                } else if(cmdTmp.toString().equals("b")) {
                    if (prefix.toString().equals("|") || prefix.toString().equals("|!")) {
                        escapes.add(EscapeType.ESC_BB.toString());
                    }
                }
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                break;
            } else if(cmd.toString().equals("C")) {
                // Plain C maps a single digit 1 to 4 onto ESC_1C to ESC_4C; other digits, such as
                // '5' or '12', or none at all, match nothing.
                if(cmdTmp.toString().length() == 0) {
                    if(param.toString().equals("1")) {
                        if(prefix.length() == 0) {
                            escapes.add(EscapeType.ESC_1C.toString());
                        }
                    } else if(param.toString().equals("2")){
                        if(prefix.length() == 0) {
                            escapes.add(EscapeType.ESC_2C.toString());
                        }
                    } else if(param.toString().equals("3")){
                        if(prefix.length() == 0) {
                            escapes.add(EscapeType.ESC_3C.toString());
                        }
                    } else if(param.toString().equals("4")){
                        if(prefix.length() == 0) {
                            escapes.add(EscapeType.ESC_4C.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("b")) {
                    // bC, iC, rvC, tbC and tpC share one rule: no digits, and a prefix that is
                    // empty or '!'; uC and stC take the same prefixes but allow digits.
                    if (param.length() == 0) {
                        if(prefix.length() == 0 || prefix.toString().equals("!")) {
                            escapes.add(EscapeType.ESC_BC.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("u")) {
                    if(prefix.length() == 0 || prefix.toString().equals("!")) {
                        escapes.add(EscapeType.ESC_UC.toString());
                    }
                } else if(cmdTmp.toString().equals("i")) {
                    if(param.length() == 0) {
                        if(prefix.length() == 0 || prefix.toString().equals("!")) {
                            escapes.add(EscapeType.ESC_IC.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("r")) {
                    // rC and sC only forbid a prefix; digits are optional.
                    if(prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_RC.toString());
                    }
                } else if(cmdTmp.toString().equals("rv")) {
                    if(param.length() == 0) {
                        if (prefix.length() == 0 || prefix.toString().equals("!")) {
                            escapes.add(EscapeType.ESC_RVC.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("s")) {
                    if(prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_SC.toString());
                    }
                } else if(cmdTmp.toString().equals("h")) {
                    // hC and vC require digits and no prefix.
                    if (param.length() > 0) {
                        if (prefix.length() == 0) {
                            escapes.add(EscapeType.ESC_HC.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("v")) {
                    if (param.length() > 0) {
                        if (prefix.length() == 0) {
                            escapes.add(EscapeType.ESC_VC.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("f")) {
                    if(prefix.length() == 0) {
                        // fC with no digits is accepted; with digits it needs exactly nine, read
                        // as three three-digit groups each at most 255. E.g. 255128000 gives 255,
                        // 128, 0 and passes, 256000000 fails, and any other digit count matches
                        // nothing.
                        if(param.length() == 0) {
                            escapes.add(EscapeType.ESC_FC.toString());
                        } else if (param.length() == 9) {
                            final String r = param.substring(0, 3);
                            final String g = param.substring(3, 6);
                            final String b = param.substring(6, 9);
                            // param holds only digits, so each three-digit group fits in an int
                            // and Integer.valueOf cannot throw here.
                            if(Integer.valueOf(r) <= 255 && Integer.valueOf(g) <= 255 && Integer.valueOf(b) <= 255) {
                                escapes.add(EscapeType.ESC_FC.toString());
                            }
                        }
                    }
                } else if(cmdTmp.toString().equals("tb")) {
                    if(param.length() == 0) {
                        if (prefix.length() == 0 || prefix.toString().equals("!")) {
                            escapes.add(EscapeType.ESC_TBC.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("tp")) {
                    if(param.length() == 0) {
                        if(prefix.length() == 0 || prefix.toString().equals("!")) {
                            escapes.add(EscapeType.ESC_TPC.toString());
                        }
                    }
                } else if(cmdTmp.toString().equals("st")) {
                    if (prefix.length() == 0 || prefix.toString().equals("!")) {
                        escapes.add(EscapeType.ESC_STC.toString());
                    }
                }
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                break;
            } else if(cmd.toString().equals("D")) {
                // D requires exactly the '|' prefix and a single digit 0 to 7; e.g. ESC||3D passes
                // while ESC||8D and ESC||12D do not.
                if(cmdTmp.toString().length() == 0 && prefix.toString().equals("|")){
                    if(param.toString().equals("0") || param.toString().equals("1") || param.toString().equals("2")
                            || param.toString().equals("3") || param.toString().equals("4")
                            || param.toString().equals("5") || param.toString().equals("6")
                            || param.toString().equals("7")) {
                        escapes.add(EscapeType.ESC_D.toString());
                    }
                }
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                break;
            } else if(cmd.toString().equals("E")) {
                // E carries data: its digits give the data length, and no prefix or subcommand is
                // allowed. Failures return at once, as nothing was added yet.
                if(cmdTmp.toString().length() != 0) return escapes;
                if(param.length() <= 0) return escapes;
                if(prefix.length() != 0) return escapes;
                stage = 5;
            } else if(cmd.toString().equals("F")) {
                // lF, uF and rF forbid a prefix but keep any digits as the parameter.
                if(cmdTmp.toString().equals("l")) {
                    if (prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_LF.toString());
                    }
                } else if(cmdTmp.toString().equals("u")) {
                    if (prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_UF.toString());
                    }
                } else if(cmdTmp.toString().equals("r")){
                    if (prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_RF.toString());
                    }
                }
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                break;
            } else if(cmd.toString().equals("L")) {
                // Ld needs digits and exactly the '*' prefix and carries barcode data; tL, bL and
                // sL must be bare. For Ld nothing is added here, so the shared tail is skipped.
                if(cmdTmp.toString().equals("d")) {
                    if (param.length() <= 0) return escapes;
                    if (!prefix.toString().equals("*")) return escapes;
                    stage = 5;
                } else if(cmdTmp.toString().equals("t")) {
                    if (param.length() == 0 && prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_TL.toString());
                    }
                } else if(cmdTmp.toString().equals("b")) {
                    if (param.length() == 0 && prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_BL.toString());
                    }
                } else if(cmdTmp.toString().equals("s")) {
                    if (param.length() == 0 && prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_SL.toString());
                    }
                }
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                if(stage != 5) break; /* "Ld" is followed by data */
            } else if(cmd.toString().equals("N")) {
                // N is accepted only with nothing else at all; any prefix, digit or subcommand
                // returns the empty list.
                if (cmdTmp.length() != 0) return escapes;
                if (param.length() != 0) return escapes;
                if (prefix.length() != 0) return escapes;
                escapes.add(EscapeType.ESC_N.toString());
                escapes.add(text.substring(0, pos + 1));
                escapes.add(prefix.toString());
                escapes.add(param.toString());
                break;
            } else if(cmd.toString().equals("P")) {
                // Plain P, fP and sP forbid a prefix; digits are optional and recorded as the
                // parameter.
                if(cmdTmp.toString().length() == 0) {
                    if(prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_P.toString());
                    }
                } else if(cmdTmp.toString().equals("f")) {
                    if(prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_FP.toString());
                    }
                } else if(cmdTmp.toString().equals("s")) {
                    if(prefix.length() == 0) {
                        escapes.add(EscapeType.ESC_SP.toString());
                    }
                }
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                break;
            } else if(cmd.toString().equals("R")) {
                // R and Q need digits for the data length and accept either no prefix or '*'.
                if (cmdTmp.toString().length() != 0) return escapes;
                if (param.length() <= 0) return escapes;
                if (prefix.toString().length() != 0 && !prefix.toString().equals("*")) return escapes;
                stage = 5;
            } else if(cmd.toString().equals("Q")) {
                if (cmdTmp.toString().length() != 0) return escapes;
                if (param.length() <= 0) return escapes;
                if (prefix.toString().length() != 0 && !prefix.toString().equals("*")) return escapes;
                stage = 5;
            } else if(cmd.toString().equals("T")) {
                // Only fT is recognised under T, with digits and no prefix.
                if(cmdTmp.toString().equals("f")) {
                    if (param.length() > 0) {
                        if (prefix.length() == 0) {
                            escapes.add(EscapeType.ESC_FT.toString());
                        }
                    }
                }
                if(escapes.size() > 0) {
                    escapes.add(text.substring(0, pos + 1));
                    escapes.add(prefix.toString());
                    escapes.add(param.toString());
                }
                break;
            } else if(cmd.toString().equals("H")) {
                if (cmdTmp.toString().length() != 0) return escapes;
                if (param.length() <= 0) return escapes;
                if (!prefix.toString().equals("|")) return escapes;
                stage = 5;
            } else if(cmd.toString().equals("I")) {
                if (cmdTmp.toString().length() != 0) return escapes;
                if (param.length() <= 0) return escapes;
                if (!prefix.toString().equals("|")) return escapes;
                stage = 5;
            } else {
                // An unknown uppercase letter keeps scanning. Further uppercase letters join cmd,
                // making a string of two or more letters that no branch matches. The call then
                // ends empty at the first other char or at the end of text.
                stage = 4;
            }

            if(stage == 5) {
                /* data starts right after the command letter */
                pos++;
                // With no char after the command letter there is no data, and since nothing was
                // added yet the result is empty.
                if(pos >= len) break;
                if (cmd.toString().equals("E")) {
                    // The digits give the data length in chars; e.g. ESC|3Eabc yields data "abc"
                    // and sequence text covering all seven chars. Too little remaining text leaves
                    // the list empty, and a digit run past the int range makes Integer.valueOf
                    // throw NumberFormatException.
                    final int len2 = Integer.valueOf(param.toString());
                    int lenTmp = text.length();
                    if(lenTmp >= pos+len2) {
                        final String data = text.substring(pos, pos+len2);
                        escapes.add(EscapeType.ESC_E.toString());
                        // Unlike the commands without data, the recorded sequence runs through the
                        // end of the data, so splitEscapes skips the data along with the command.
                        escapes.add(text.substring(0, pos+len2));
                        escapes.add(prefix.toString());
                        escapes.add(param.toString());
                        escapes.add(data);
                    }
                } else if (cmd.toString().equals("Q")) {
                    final int len2 = Integer.valueOf(param.toString());
                    int lenTmp = text.length();
                    if(lenTmp >= pos+len2) {
                        final String data = text.substring(pos, pos+len2);
                        escapes.add(EscapeType.ESC_Q.toString());
                        escapes.add(text.substring(0, pos+len2));
                        escapes.add(prefix.toString());
                        escapes.add(param.toString());
                        // The data must read
                        // s<type>n<xpos>o<ypos>p<width>q<height>l<xScale>a<yScale>d<data>. Marker
                        // letters are tested before field text and are accepted only in this
                        // order, so no field before 'd' can contain a marker letter.
                        char t;
                        int s = 0;
                        StringBuilder typeTmp = new StringBuilder();
                        StringBuilder xposTmp = new StringBuilder();
                        StringBuilder yposTmp = new StringBuilder();
                        StringBuilder widthTmp = new StringBuilder();
                        StringBuilder heightTmp = new StringBuilder();
                        StringBuilder xScaleTmp = new StringBuilder();
                        StringBuilder yScaleTmp = new StringBuilder();
                        StringBuilder dataTmp = new StringBuilder();
                        lenTmp = data.length();
                        // Digits "0" give empty data; clearing and breaking here leaves the outer
                        // scan loop, so the call returns empty.
                        if (lenTmp == 0) {
                            escapes.clear();
                            break;
                        }
                        // E.g. s1n0o0p100q50l1a1dHELLO splits into 1, 0, 0, 100, 50, 1, 1 and
                        // HELLO.
                        for (int i = 0; i < lenTmp; i++) {
                            t = data.charAt(i);
                            if (t == 's') {
                                if(s != 0) break;
                                s = 1;
                            } else if (t == 'n') {
                                if(s != 1) break;
                                s = 2;
                            } else if (t == 'o') {
                                if(s != 2) break;
                                s = 3;
                            } else if (t == 'p') {
                                if(s != 3) break;
                                s = 4;
                            } else if (t == 'q') {
                                if(s != 4) break;
                                s = 5;
                            } else if (t == 'l') {
                                if(s != 5) break;
                                s = 6;
                            } else if (t == 'a') {
                                if(s != 6) break;
                                s = 7;
                            } else if (t == 'd') {
                                if(s != 7) break;
                                // Everything after 'd' is taken at once, so the payload may hold
                                // marker letters. The loop then stops at the next char, because
                                // state 8 matches no branch and every marker test fails.
                                dataTmp.append(data.substring(i+1, lenTmp));
                                s = 8;
                            } else if (s == 1) { /* type */
                                typeTmp.append(t);
                            } else if (s == 2) { /* xpos */
                                xposTmp.append(t);
                            } else if (s == 3) { /* ypos */
                                yposTmp.append(t);
                            } else if (s == 4) { /* width */
                                widthTmp.append(t);
                            } else if (s == 5) { /* height */
                                heightTmp.append(t);
                            } else if (s == 6) { /* xScale */
                                xScaleTmp.append(t);
                            } else if (s == 7) { /* yScale */
                                yScaleTmp.append(t);
                            } else { /* incorrect char */
                                break;
                            }
                        }

                        // Every field must be non-empty, so a missing or out-of-order marker,
                        // which stops the loop early, clears the whole list; success gives twelve
                        // entries.
                        if (typeTmp.length() > 0 && xposTmp.length() > 0 && yposTmp.length() > 0 && widthTmp.length() > 0
                                && heightTmp.length() > 0 && xScaleTmp.length() > 0 && yScaleTmp.length() > 0
                                && dataTmp.length() > 0) {
                            escapes.add(typeTmp.toString());
                            escapes.add(xposTmp.toString());
                            escapes.add(yposTmp.toString());
                            escapes.add(widthTmp.toString());
                            escapes.add(heightTmp.toString());
                            escapes.add(xScaleTmp.toString());
                            escapes.add(yScaleTmp.toString());
                            escapes.add(dataTmp.toString());
                        } else {
                            escapes.clear();
                        }
                    }
                } else if (cmd.toString().equals("R")) {
                    final int len2 = Integer.valueOf(param.toString());
                    int lenTmp = text.length();
                    if(lenTmp >= pos+len2) {
                        final String data = text.substring(pos, pos + len2);
                        escapes.add(EscapeType.ESC_R.toString());
                        escapes.add(text.substring(0, pos + len2));
                        escapes.add(prefix.toString());
                        escapes.add(param.toString());
                        // The data must read s<type>h<height>w<wide>a<x>t<y>d<data>e with markers
                        // in this order; the text between 'd' and a final 'e' is the data.
                        char t;
                        int s = 0;
                        StringBuilder typeTmp = new StringBuilder();
                        StringBuilder heightTmp = new StringBuilder();
                        StringBuilder wideTmp = new StringBuilder();
                        StringBuilder xTmp = new StringBuilder();
                        StringBuilder yTmp = new StringBuilder();
                        StringBuilder dataTmp = new StringBuilder();
                        lenTmp = data.length();
                        if (lenTmp == 0) {
                            escapes.clear();
                            break;
                        }
                        for (int i = 0; i < lenTmp; i++) {
                            t = data.charAt(i);
                            if (t == 's') {
                                if (s != 0) break;
                                s = 1;
                            } else if (t == 'h') {
                                if (s != 1) break;
                                s = 2;
                            } else if (t == 'w') {
                                if (s != 2) break;
                                s = 3;
                            } else if (t == 'a') {
                                if (s != 3) break;
                                s = 4;
                            } else if (t == 't') {
                                if (s != 4) break;
                                s = 5;
                            } else if (t == 'd') {
                                if (s != 5) break;
                                s = 6;
                                // Without a trailing 'e' the data stays empty and the check below
                                // clears the list; "de" also gives empty data.
                                if (data.charAt(lenTmp - 1) == 'e') {
                                    dataTmp.append(data.substring(i + 1, lenTmp - 1));
                                }
                            } else if (s == 1) {
                                typeTmp.append(t);
                            } else if (s == 2) {
                                heightTmp.append(t);
                            } else if (s == 3) {
                                wideTmp.append(t);
                            } else if (s == 4) {
                                xTmp.append(t);
                            } else if (s == 5) {
                                yTmp.append(t);
                            } else {
                                break;
                            }
                        }

                        // x must be -1, -2 or -3 and y -11, -12 or -13. E.g. s0h50w2a-2t-12d12345e
                        // gives 0, 50, 2, -2, -12 and 12345, making a ten-entry list.
                        if (typeTmp.length() > 0 && heightTmp.length() > 0 && wideTmp.length() > 0
                                && dataTmp.length() > 0 && (xTmp.toString().equals("-1") || xTmp.toString().equals("-2")
                                || xTmp.toString().equals("-3")) && (yTmp.toString().equals("-11")
                                || yTmp.toString().equals("-12") || yTmp.toString().equals("-13"))) {
                            escapes.add(typeTmp.toString());
                            escapes.add(heightTmp.toString());
                            escapes.add(wideTmp.toString());
                            escapes.add(xTmp.toString());
                            escapes.add(yTmp.toString());
                            escapes.add(dataTmp.toString());
                        } else {
                            escapes.clear();
                        }
                    }
                } else if(cmd.toString().equals("L")) {
                    final int len2 = Integer.valueOf(param.toString());
                    int lenTmp = text.length();
                    if(lenTmp >= pos + len2) {
                        String data = text.substring(pos, pos + len2);
                        escapes.add(EscapeType.ESC_DL.toString());
                        escapes.add(text.substring(0, pos + len2));
                        escapes.add(prefix.toString());
                        escapes.add(param.toString());
                        // parseBarcodeParams appends its fields to this list and clears the whole
                        // list, header included, if the data does not pass its checks.
                        parseBarcodeParams(data, escapes);
                    }
                } else if(cmd.toString().equals("H")) {
                    final int len2 = Integer.valueOf(param.toString());
                    int lenTmp = text.length();
                    if(lenTmp >= pos+len2) {
                        // The data is kept only when the digits give exactly 0xDE chars; any other
                        // length leaves the list empty.
                        if(len2 == 0xDE) {
                            String data = text.substring(pos, pos + len2);
                            escapes.add(EscapeType.ESC_H.toString());
                            escapes.add(text.substring(0, pos + len2));
                            escapes.add(prefix.toString());
                            escapes.add(param.toString());
                            escapes.add(data);
                        }
                    }
                } else if(cmd.toString().equals("I")) {
                    final int len2 = Integer.valueOf(param.toString());
                    int lenTmp = text.length();
                    if(lenTmp >= pos+len2) {
                        String data = text.substring(pos, pos + len2);
                        escapes.add(EscapeType.ESC_I.toString());
                        escapes.add(text.substring(0, pos + len2));
                        escapes.add(prefix.toString());
                        escapes.add(param.toString());
                        escapes.add(data);
                    }
                }
                // Every stage-5 path ends the scan here, whether or not data was recorded.
                break;
            }
            /* continue loop */
            pos++;
        }
        return escapes;
    }

    /**
     * Splits Ld data of the form p<pos1>,<pos2>d<baud>w<wide>s<scale>c<code> and appends the six
     * fields to lst. The list is changed in place, so the caller's header entries are either kept
     * with the fields or removed with them.
     */
    public void parseBarcodeParams(final String params, final List<String> lst)
    {
        final int len = params.length();
        int pos = 0;
        int step = 0;
        char tmp;

        StringBuilder pos1 = new StringBuilder();
        StringBuilder pos2 = new StringBuilder();
        StringBuilder baudrate = new StringBuilder();
        StringBuilder wide = new StringBuilder();
        StringBuilder scale = new StringBuilder();
        StringBuilder code = new StringBuilder();

        // Empty data clears lst, dropping any header the caller already added.
        if (len == 0) {
            lst.clear();
            return;
        }

        while (pos < len) {
            tmp = params.charAt(pos);
            // Each marker is accepted only right after the previous one, and markers are tested
            // before field text, so no field, not even the code, can contain p, a comma, d, w, s
            // or c. Such a char, or any char before the first 'p', stops the scan.
            if (tmp == 'p') {
                if (step != 0) break; /* incorrect position of prefix */
                step = 1;
            } else if (tmp == ',') {
                if (step != 1) break; /* incorrect position of ',' */
                step = 2;
            } else if (tmp == 'd') {
                if (step != 2) break; /* incorrect position of marker */
                step = 3;
            } else if (tmp == 'w') {
                if (step != 3) break; /* incorrect position of marker */
                step = 4;
            } else if (tmp == 's') {
                if (step != 4) break; /* incorrect position of marker */
                step = 5;
            } else if (tmp == 'c') {
                if (step != 5) break; /* incorrect position of marker */
                step = 6;
            } else if(step == 1) { /* position 1 */
                pos1.append(tmp);
            } else if(step == 2) { /* position 2 */
                pos2.append(tmp);
            } else if(step == 3) { /* barcode baud */
                baudrate.append(tmp);
            } else if(step == 4) { /* width */
                wide.append(tmp);
            } else if(step == 5) { /* scale */
                scale.append(tmp);
            } else if(step == 6) { /* code string */
                code.append(tmp);
            } else { /* incorrect char */
                break;
            }
            pos++;
        }
        /* Validate all inputs */
        if (pos1.length() > 0 && pos2.length() > 0 && wide.length() > 0
                && code.length() > 0 && (baudrate.toString().equals("1")
                || baudrate.toString().equals("2")) && (scale.toString().equals("1")
                || scale.toString().equals("2") || scale.toString().equals("3")
                || scale.toString().equals("4"))) {
            // Baud must be 1 or 2 and scale 1 to 4; e.g. p10,20d1w3s2cABC appends 10, 20, 1, 3, 2
            // and ABC.
            lst.add(pos1.toString());
            lst.add(pos2.toString());
            lst.add(baudrate.toString());
            lst.add(wide.toString());
            lst.add(scale.toString());
            lst.add(code.toString());
        } else {
            // Failure clears the caller's whole list, so a rejected barcode leaves no header
            // entries behind.
            lst.clear();
        }
    }

    /**
     * Takes one token from the front of input and returns three strings: the EscapeType name, the
     * consumed text and the unconsumed remainder. Only an empty input returns an empty list.
     */
    public List<String> splitEscapes(final String input) {
        List<String> escapes = new ArrayList<>();
        final int len = input.length();
        int pos = 0;
        StringBuilder tmp = new StringBuilder();
        if(len == 0) return escapes;
        while (pos < len) {
            if(input.charAt(pos) == 0x0D) {
                // Plain text before a control char is returned first, leaving the control char at
                // the head of the remainder for the next call.
                if(tmp.length()>0) {
                    escapes.add(EscapeType.ESC_NORMAL.toString());
                    escapes.add(tmp.toString());
                    escapes.add(input.substring(pos));
                    break;
                }
                escapes.add(EscapeType.ESC_CRLF.toString());
                // Nothing was gathered, so pos is 0. A lone CR needs this check, because
                // charAt(pos + 1) would be out of range.
                if (len == 1) {
                    escapes.add(input);
                    escapes.add("");
                    break;
                }
                // CR followed by LF is one two-char token; a bare CR is a one-char token.
                if(input.charAt(pos+1) == 0x0A) {
                    escapes.add(input.substring(0, 2));
                    escapes.add(input.substring(2));
                    break;
                }
                escapes.add(input.substring(0, 1));
                escapes.add(input.substring(1));
                break;
            } else if(input.charAt(pos) == 0x0A) {
                if(tmp.length()>0) {
                    escapes.add(EscapeType.ESC_NORMAL.toString());
                    escapes.add(tmp.toString());
                    escapes.add(input.substring(pos));
                    break;
                }
                escapes.add(EscapeType.ESC_CRLF.toString());
                escapes.add(input.substring(0, 1));
                escapes.add(input.substring(1));
                break;
            } else if(input.charAt(pos) == 0x1B) {
                if(tmp.length()>0) {
                    escapes.add(EscapeType.ESC_NORMAL.toString());
                    escapes.add(tmp.toString());
                    escapes.add(input.substring(pos));
                    break;
                }
                // The ESC is at index 0, so the whole input goes to parseEscape. Only the type and
                // the sequence are kept, and the remainder starts after the sequence, past any
                // data it carried.
                List<String> lst = parseEscape(input);
                // An empty parse result means an invalid escape, and the fallback below then
                // reports ESC_ERROR.
                if(lst.size() > 2) {
                    escapes.add(lst.get(0));
                    escapes.add(lst.get(1));
                    escapes.add(input.substring(lst.get(1).length()));
                } else {
                    escapes.clear();
                }
                break;
            }
            /* continue loop */
            tmp.append(input.charAt(pos));
            pos++;
        }
        if (escapes.size() == 0) {
            /* Whole input is normal text, or an invalid escape */
            if(tmp.length()>0) {
                escapes.add(EscapeType.ESC_NORMAL.toString());
                // No control char was found, so the whole input is one text token with an empty
                // remainder.
                escapes.add(input);
                escapes.add("");
            } else {
                // Reached only for a failed escape at index 0: the consumed text is empty and the
                // remainder drops the ESC char, so passing the remainder back in moves past it.
                escapes.add(EscapeType.ESC_ERROR.toString());
                escapes.add("");
                escapes.add(input.substring(1));
            }
        }
        return escapes;
    }

    /**
     * This hook, the four List hooks below it and finishBytes return their argument unchanged; a
     * subclass can override any of them to transform a result list.
     */
    public List wrapList(final List list) {
        /* Do any transformations with resulting list (wrap) */
        return list;
    }

    public List unwrapList(final List list) {
        /* Do any transformations with resulting list (unwrap) */
        return list;
    }

    public List trimList(final List list) {
        /* Do any transformations with resulting list (trim) */
        return list;
    }

    public List finishList(final List list) {
        /* Do any transformations with resulting list (finish) */
        return list;
    }

    public List prepareList(final List list) {
        /* Do any transformations with resulting list (prepare) */
        return list;
    }

    public List<byte[]> finishBytes(final List<byte[]> list) {
        /* Do any transformations with resulting list (finish) */
        return list;
    }

    public abstract List<byte[]> renderBytes(final List<byte[]> list);
    public abstract List<byte[]> renderWith(final List<byte[]> list, final String pattern);
    public abstract List<byte[]> renderSpacing(final List<byte[]> list, final int rows);

    /**
     * parseEscape and splitEscapes put these constants' names into their result lists via
     * toString, so renaming a constant changes the strings in those lists.
     */
    public enum EscapeType {
        ESC_ERROR, ESC_NORMAL, ESC_CRLF, ESC_P, ESC_FP, ESC_SP, ESC_B, ESC_TL, ESC_BL, ESC_SL, ESC_LF, ESC_UF, ESC_RF,
        ESC_R, ESC_Q, ESC_DL, ESC_FT, ESC_BC, ESC_UC, ESC_IC, ESC_RC, ESC_RVC, ESC_SC, ESC_1C, ESC_2C, ESC_3C, ESC_4C,
        ESC_HC,ESC_VC, ESC_FC, ESC_CA, ESC_RA, ESC_LA, ESC_N, ESC_TBC, ESC_TPC, ESC_STC, ESC_E, ESC_BB, ESC_H, ESC_I,
        ESC_D
    }

    /**
     * Type argument of renderQrCode and renderBarcode.
     */
    public enum BarType {
        BAR_UPCA, BAR_UPCE, BAR_JAN8, BAR_JAN13, BAR_ITF, BAR_CODABAR, BAR_CODE39,
        BAR_CODE93, BAR_CODE128, BAR_QRCODE,
    }

    /**
     * Alignment argument of renderQrCode and renderBarcode.
     */
    public enum BarAlignment {
        BAR_LEFT, BAR_CENTER, BAR_RIGHT,
    }

    /**
     * Position argument taken by renderBarcode only.
     */
    public enum HriPosition {
        BAR_NONE, BAR_ABOVE, BAR_BELOW,
    }
}
