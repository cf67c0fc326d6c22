package com;

/**
 * One entry of the more-apps list: its name, its icon's address and its link.
 */
public class AppLinkItem {
    public String name;
    public String icon;
    public String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
