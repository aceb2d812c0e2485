/*
 * Holds one option row for the speech dialogs' lists: the text shown, a selected flag that click
 * handlers flip to move the highlight, and the typed value read back when the choice is confirmed.
 */
package com.bytedance.read.reader.speech.dialog;

public class ChoiceItem<T> {

    private String content;
    private boolean selected;
    private T value;

    public ChoiceItem(String content, boolean selected, T value) {
        this.content = content;
        this.selected = selected;
        this.value = value;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ItemModel{" +
                "content='" + content + '\'' +
                ", selected=" + selected +
                ", value=" + value +
                '}';
    }
}
