/*
 * A mutable bean that the JSON reader fills through its setters; OutputContent holds a list of
 * these as one receipt's lines. A key missing from the reply leaves its string null and
 * endOfLineFlag false.
 */
package me.torvilix.epos.hardware.adyen.response;

/**
 * One receipt line from the terminal, e.g. {"Text":"key=txRef&name=Ref&value=123",
 * "CharacterStyle":"Bold","EndOfLineFlag":true}. Read with fastjson.
 */
public class OutputText {
    private String characterStyle;
    private String text;
    private boolean endOfLineFlag;

    public String getCharacterStyle() {
        return characterStyle;
    }

    public void setCharacterStyle(String characterStyle) {
        this.characterStyle = characterStyle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEndOfLineFlag() {
        return endOfLineFlag;
    }

    public void setEndOfLineFlag(boolean endOfLineFlag) {
        this.endOfLineFlag = endOfLineFlag;
    }
}
