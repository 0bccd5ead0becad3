/*
 * Pairs any list entry with the name of its section and a flag for the entry that opens that
 * section.
 */
package com.valvodor.mobile.fm.component.ui;

/**
 * 分组列表的一项: 条目和它所属的分组名, showTitle 为真时在条目上方显示分组名.
 */
public class SectionListItem {

    public Object item;
    public String section;
    public boolean showTitle;

    public SectionListItem(Object item, String section) {
        this.item = item;
        this.section = section;
    }
}
